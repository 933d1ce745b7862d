/*
 * Lets a distributor send a recharge amount to one of their retailers, with the target mobile
 * number preset from the fragment's arguments. On creation it reads the user id, role and token
 * from the local database, encrypts a paging request and posts it to the GetRetailer endpoint. The
 * encrypted reply is decrypted and parsed into DisModel records plus a matching list of labels
 * shown in the spinner, and the spinner is moved toward the preset number. Submitting checks the
 * amount, builds a recharge request, encrypts it and posts it to RechargeRetailer, opening the
 * distributor dashboard on success. The iv and encryptedData fields are shared by encryption, the
 * request envelope and the decrypted reply, so encryptdata must run before each request that reads
 * them.
 */
package com.zenvorix.Fragement;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.DatabaseHandler;
import com.zenvorix.model.DisModel;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher for the amount field and the click listener for the submit button;
 * initview registers both.
 */
public class Recharge_HomeRetailer  extends BaseAppFragments implements TextWatcher,View.OnClickListener{
    EncryptionUtils encryptionUtils;
    /**
     * Initialisation vector for the current request; encryptdata sets a fresh one, and a
     * successful GetRetailer reply overwrites it with the server's iv before decryption.
     */
    String iv;
    /**
     * Ciphertext of the last encrypted request body, read by makeencjson when a request is sent; a
     * successful retailer reply replaces it with the server's data field.
     */
    String encryptedData;
    String decryptedData;
    JSONObject encjson;
    MaterialSpinner spmobile;
    EditText edamount,edremark;
    TextInputLayout t_amount;
    List<String> arrlist;
    Button Submit;
    JSONObject rtjson,disjson;
    String UserId,RoleId,stamount,stremark,stmobile,stpass,token,stkit,stkitlimit;
    DatabaseHandler db;
    /**
     * First page number sent in the retailer list request; the page end is fixed at "50" in
     * makedisjson.
     */
    int startpage = 1;
    ProgressDialog pDialog;
    /**
     * Retailer records in reply order; record i matches label i in arrlist, which the spinner
     * shows, so a selected position maps back to a record.
     */
    List<DisModel> dislist;
    /**
     * Kept as a field so decryptdata can look up the preset mobile number once the list arrives.
     */
    ArrayAdapter aa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recharge_retailer, container, false);
        MainActivity.title.setText("Recharge Retailer");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());

        Bundle bundle = this.getArguments();
        // Target number supplied by the caller; it is sent as MobileNoTo unless the user picks
        // another retailer. The arguments bundle must be set, since getString is called on it
        // directly.
        stmobile= bundle.getString("mobile");

        // Order matters: makedisjson reads UserId, RoleId and token loaded here, encryptdata fills
        // iv and encryptedData from rtjson, and GetDistributor wraps those two fields into the
        // request body.
        getUserId();
        initview(view);
        dislist = new ArrayList<>();
        arrlist = new ArrayList<>();
        makedisjson(startpage);
        encryptdata(rtjson);
        GetDistributor();
        aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,arrlist);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmobile.setAdapter(aa);
        spmobile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 is skipped; any other position indexes dislist directly, replacing
                // the preset number with the chosen retailer's mobile.
                if (position != -1) {
                    stmobile = dislist.get(position).getMobile();
                    Log.e("mobile",stmobile);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    /**
     * Reads the stored session: column 0 user id, 1 role id, 2 password, 7 token, 10 kit limit.
     * Every row overwrites the fields, so the last row wins; with no rows they stay null, and
     * org.json's put with a null value leaves that key out of the request.
     */
    private void getUserId() {
        Cursor cursor = db.getUserId();

        if (cursor != null) {

            cursor.moveToFirst();


            for (int i = 0; i < cursor.getCount(); i++) {


                UserId = cursor.getString(0);
                RoleId = cursor.getString(1);
                stpass = cursor.getString(2);
                token = cursor.getString(7);
                stkitlimit = cursor.getString(10);


                cursor.moveToNext();
            }
            Log.e("user", "nn" + UserId);

            cursor.close();
        }
    }
    private void initview(View view) {
        spmobile = (MaterialSpinner)view.findViewById(R.id.mobilelist);
        edamount = (EditText)view.findViewById(R.id.edamount);
        edremark = (EditText)view.findViewById(R.id.edremark);
        t_amount = (TextInputLayout)view.findViewById(R.id.input_amount);
        Submit = (Button)view.findViewById(R.id.submit);
        edamount.addTextChangedListener(this);
        Submit.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Clears the amount error once the field has non-blank text; whitespace alone keeps the error.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (edamount.getText().toString().trim().length() > 0)
            t_amount.setError(null);
    }

    /**
     * Builds the retailer list request with page bounds as strings, e.g. startpage 1 gives
     * startPage "1" and endPage "50", plus the user id, role id and token.
     */
    private void makedisjson(int startpage) {
        rtjson = new JSONObject();
        try {

            rtjson.put("userId", UserId);
            rtjson.put("startPage", String.valueOf(startpage));
            rtjson.put("endPage", "50");
            rtjson.put("RoleId", RoleId);
            rtjson.put("Token", token);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A blank or whitespace-only amount shows an error and sends nothing; otherwise the untrimmed
     * amount and remark are captured, and the body is built, encrypted and posted. There is no
     * retailer check here, so the target is the preset or last selected number.
     */
    @Override
    public void onClick(View view) {
        if (edamount.getText().toString().trim().length() == 0) {
            t_amount.setError("please enter amount");
            t_amount.requestFocus();
        } else {
            stamount = edamount.getText().toString();
            stremark = edremark.getText().toString();
            makekitjson();
            encryptdata(disjson);
            ADDKit();
        }
    }
    private void makekitjson() {
        disjson = new JSONObject();
        try {

            disjson.put("userId", UserId);
            disjson.put("Amount", stamount);
            disjson.put("MobileNoTo", stmobile);
            disjson.put("Remark", stremark);
            disjson.put("Token", token);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new progress dialog, makes a 16-length salt as the iv and encrypts the JSON text
     * with a 16-length key from getKey. Only the callbacks of the request that follows dismiss the
     * dialog, so each call must be followed by a request.
     */
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY",16), iv);
        Log.e("encryptedData data is", "nn" + iv);
    }

    /**
     * Wraps ciphertext and iv into the envelope {"Text": ..., "Iv": ...} that both endpoints
     * receive as the body.
     */
    private void makeencjson(String encrypteddata, String iv) {
        encjson = new JSONObject();
        try {
            encjson.put("Text", encrypteddata);
            encjson.put("Iv", iv);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the encrypted recharge body built in onClick, rebuilding the envelope from the iv and
     * encryptedData fields that encryptdata has just set.
     */
    private void ADDKit() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.topup-service.example/api/Distributor/RechargeRetailer")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("Api_response", response.toString());
                            {
                                try {

                                    // status is read as a string; org.json's getString also turns
                                    // a numeric 1 into "1", so either form counts as success. A
                                    // missing status or message throws and is handled below.
                                    String successCode = response.getString("status");
                                    String message = response.getString("message");
                                    if (successCode.equals("1")) {
                                        pDialog.dismiss();
                                        showToast(message);
                                        // On a successful recharge the screen is replaced by the
                                        // distributor dashboard.
                                        replaceFragment(getActivity(), new Distributor_Dashboard(), Distributor_Dashboard.class.getSimpleName(), true);

                                    } else {
                                        pDialog.dismiss();

                                        showToast(message);
                                    }
                                } catch (JSONException e1) {
                                    // A reply without status or message only closes the dialog;
                                    // the user sees no message.
                                    pDialog.dismiss();
                                    e1.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            pDialog.dismiss();
                            Log.d("error", "" + anError.getErrorDetail());
                            showToast("Something happen wrong");
                        }
                    });
        } else {
            // The dialog opened by encryptdata is closed here as well, since no request is sent.
            pDialog.dismiss();
            showToast("No internet connection");
        }

    }

    /**
     * Posts the encrypted paging request for the retailer list. On status "1" the reply's iv and
     * data replace the shared fields and are decrypted; any other status shows the server message.
     */
    private void GetDistributor() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.topup-service.example/api/Distributor/GetRetailer")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("Api_response", response.toString());
                            {
                                try {

                                    String successCode = response.getString("status");
                                    String message = response.getString("message");
                                    if (successCode.equals("1")) {
                                        iv = response.getString("iv");
                                        encryptedData = response.getString("data");
                                        decryptdata(iv, encryptedData);


                                    } else {
                                        pDialog.dismiss();

                                        showToast(message);
                                    }
                                } catch (JSONException e1) {
                                    pDialog.dismiss();
                                    e1.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            pDialog.dismiss();
                            Log.d("error", "" + anError);
                            showToast("Something happen wrong");
                        }
                    });
        } else {
            pDialog.dismiss();
            showToast("No internet connection");
        }

    }
    /**
     * Decrypts with the same 16-length key used for requests, closes the progress dialog, fills
     * the spinner and then tries to select the preset number.
     */
    private void decryptdata(String iv, String encryptedData) {
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY",16), iv);
        pDialog.dismiss();

        Log.e("Decrypted data is", "" + decryptedData);

        parsedistributorjson(decryptedData);
        // getPosition gives the index of an adapter item equal to stmobile, or -1 if none matches;
        // after the shift a match at index 2 selects row 3, and no match selects row 0.
        int position = aa.getPosition(stmobile);
        // shifted by one for the spinner's hint row
        final int excPosition=position+1;
        Log.e("position", "n" + aa.getPosition(stmobile));
        spmobile.setSelection(excPosition);

    }
    /**
     * Expects a JSON array of objects with Name, Mobile, Balance, RetailerBalance and Active. A
     * record missing any key stops the loop, earlier records stay, and the adapter is still
     * notified so the spinner shows them.
     */
    private void parsedistributorjson(String jsondata) {
        JSONArray data = null;
        try {

            data = new JSONArray(jsondata);
            Log.e("jsonarray", "ni" + data.toString());
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                DisModel disModel = new DisModel();
                disModel.setName(object.getString("Name"));
                disModel.setMobile(object.getString("Mobile"));
                disModel.setBalance(object.getString("Balance"));
                disModel.setRetailerbalance(object.getString("RetailerBalance"));
                disModel.setStatus(object.getString("Active"));
                // Spinner label, e.g. Mobile "900" and Name "X" give "900 ( X ) ". Each record
                // adds one entry to both lists in the same pass, keeping positions aligned.
                arrlist.add(object.getString("Mobile") + " ( " + object.getString("Name") + " ) ");
                dislist.add(disModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((BaseAdapter) spmobile.getAdapter()).notifyDataSetChanged();
    }
}

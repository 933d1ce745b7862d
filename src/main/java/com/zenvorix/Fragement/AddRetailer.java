/*
 * Collects a new retailer's details from eight input fields, validates them on submit, and posts
 * them in encrypted form to the distributor's add-retailer endpoint. onCreateView first loads the
 * user id, role, password column and token from the local database, then wires the fields, so
 * those values are in place before onClick builds a request. A valid submit runs makedisjson,
 * encryptdata and ADDDistributor in that order. The payload is built as JSON, encrypted with a
 * fresh IV into shared fields, then wrapped as Text and Iv and sent. Typing in any field clears
 * the error on every non-empty field, and a success reply switches to the retailer list.
 */
package com.zenvorix.Fragement;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddRetailer extends BaseAppFragments implements TextWatcher, View.OnClickListener {
    EditText edname, edcmname, edmobile, edemail, edadress, edsecurity, edadhar, edpan;
    TextInputLayout t_email, t_mobile, t_name, t_address, t_security, t_adhar, t_pan, t_compnyname;
    String[] type = {"Proprietorship", "Partnership", "LLP", "Company"};
    String sttype;
    /**
     * Filled from the form in onClick and from the database in getUserId; makedisjson reads all of
     * them, so it must run after both.
     */
    String stname, stmobile, stemail, staddress, stsecurit, stadhar, stpan, UserId,
            stpass, token, RoleId, stcmname;
    DatabaseHandler db;
    Button submit;
    /**
     * adddisjson holds the plain request body; encjson holds the encrypted wrapper that is
     * actually posted.
     */
    JSONObject adddisjson, encjson;
    ProgressDialog pDialog;
    /**
     * Set by encryptdata and read by makeencjson; each submit overwrites them, so encryption and
     * sending must happen in the same click.
     */
    String encryptedData, iv, decryptedData;
    EncryptionUtils encryptionUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addretailer, container, false);
        // The database and encryption helpers are created before getUserId and before any click,
        // since both of those depend on them.
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        // These header views are static fields of MainActivity, so this changes the host
        // activity's shared toolbar rather than this fragment's layout.
        MainActivity.title.setText("Add Retailer");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        getUserId();
        initview(view);

        return view;
    }

    private void initview(View view) {
        t_name = (TextInputLayout) view.findViewById(R.id.input_name);
        t_mobile = (TextInputLayout) view.findViewById(R.id.input_mobile);
        t_email = (TextInputLayout) view.findViewById(R.id.input_email);
        t_address = (TextInputLayout) view.findViewById(R.id.input_address);
        t_security = (TextInputLayout) view.findViewById(R.id.input_securitymoney);
        t_adhar = (TextInputLayout) view.findViewById(R.id.input_adhar);
        t_pan = (TextInputLayout) view.findViewById(R.id.input_pan);
        t_compnyname = (TextInputLayout) view.findViewById(R.id.input_compnyname);
        edname = (EditText) view.findViewById(R.id.edname);
        edcmname = (EditText) view.findViewById(R.id.edcompany_name);
        edmobile = (EditText) view.findViewById(R.id.edmobile);
        edemail = (EditText) view.findViewById(R.id.edemail);
        edadress = (EditText) view.findViewById(R.id.edadress);
        edsecurity = (EditText) view.findViewById(R.id.edsecurity);
        edadhar = (EditText) view.findViewById(R.id.edadhar);
        edpan = (EditText) view.findViewById(R.id.edpan);
        submit = (Button) view.findViewById(R.id.submit);
        // One watcher instance serves all eight fields, so afterTextChanged cannot tell which
        // field changed and rechecks them all.
        edname.addTextChangedListener(this);
        edcmname.addTextChangedListener(this);
        edmobile.addTextChangedListener(this);
        edemail.addTextChangedListener(this);
        edadress.addTextChangedListener(this);
        edsecurity.addTextChangedListener(this);
        edadhar.addTextChangedListener(this);
        edpan.addTextChangedListener(this);
        submit.setOnClickListener(this);


    }

    private void getUserId() {
        Cursor cursor1 = db.getUserId();

        if (cursor1 != null) {
            // Each row overwrites the values, so with several rows the last row wins; with zero
            // rows the loop body never runs and the fields stay null.
            cursor1.moveToFirst();

            for (int i = 0; i < cursor1.getCount(); i++) {
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                stpass = cursor1.getString(2);
                // Column 7 is read as the token; columns 3 to 6 are not used by this screen.
                token = cursor1.getString(7);

                cursor1.moveToNext();
            }

            Log.e("user", "nn" + UserId);

            cursor1.close();
        }


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An error is cleared once its field has any non-whitespace text; errors are only ever set
        // in onClick.
        if((edname.getText().toString().trim().length())>0){
            t_name.setError(null);
        }

        if((edcmname.getText().toString().trim().length())>0){
            t_compnyname.setError(null);
        }

        if((edmobile.getText().toString().trim().length())>0){
            t_mobile.setError(null);
        }

        if((edemail.getText().toString().trim().length())>0){
            t_email.setError(null);
        }

        if((edadress.getText().toString().trim().length())>0){
            t_address.setError(null);
        }

        if((edsecurity.getText().toString().trim().length())>0){
            t_security.setError(null);
        }
        if((edadhar.getText().toString().trim().length())>0){
            t_adhar.setError(null);
        }
        if((edpan.getText().toString().trim().length())>0){
            t_pan.setError(null);
        }
    }



    @Override
    public void onClick(View v) {
        // Checks run in form order and return at the first failure, so one click shows one error
        // and moves focus to that field.
        if ((edname.getText().toString().trim().length()) == 0) {
            t_name.setError("please enter your name");
            t_name.requestFocus();
            return;
        }
        if ((edcmname.getText().toString().trim().length()) == 0) {
            t_compnyname.setError("please enter Company Name");
            t_compnyname.requestFocus();
            return;
        }
        // Only a minimum length of 10 trimmed characters is required, so for example an
        // 11-character entry passes; the content itself isn't checked here.
        if ((edmobile.getText().toString().trim().length()) < 10) {
            t_mobile.setError("please enter Valid Mobile No");
            t_mobile.requestFocus();
            return;
        }
        // The email is matched untrimmed against Android's built-in pattern, so leading or
        // trailing spaces make it fail.
        if (!Patterns.EMAIL_ADDRESS.matcher(edemail.getText().toString()).matches()) {
            t_email.setError("Email address should contains a valid mail_id format !!");
            t_email.requestFocus();
            return;
        }
        if ((edadress.getText().toString().trim().length()) == 0) {
            t_address.setError("please enter Address");
            t_address.requestFocus();
            return;
        }
        if ((edsecurity.getText().toString().trim().length()) == 0) {
            t_security.setError("please enter Security Money");
            t_security.requestFocus();
            return;
        }
        if ((edadhar.getText().toString().trim().length()) == 0) {
            t_adhar.setError("please enter Adhar No.");
            t_adhar.requestFocus();
            return;
        }
        if ((edpan.getText().toString().trim().length()) == 0) {
            t_pan.setError("please enter Pan No.");
            t_pan.requestFocus();
            return;
        }
        {
            // Values are stored untrimmed, exactly as typed, even though validation used trimmed
            // lengths.
            stname = edname.getText().toString();
            stmobile = edmobile.getText().toString();
            stemail = edemail.getText().toString();
            staddress = edadress.getText().toString();
            stsecurit = edsecurity.getText().toString();
            stadhar = edadhar.getText().toString();
            stpan = edpan.getText().toString();
            stcmname = edcmname.getText().toString();

            // Order matters: makedisjson fills adddisjson, encryptdata creates the progress dialog
            // and sets encryptedData and iv, and ADDDistributor reads those.
            makedisjson();
            encryptdata(adddisjson);
            ADDDistributor();

        }

    }


    /**
     * Builds the plain body from the form values and the database values loaded in getUserId; with
     * org.json, putting a null value leaves that key out of the object.
     */
    private void makedisjson() {
        adddisjson = new JSONObject();
        try {
            adddisjson.put("Name", stname);
            adddisjson.put("CompanyName", stcmname);
            adddisjson.put("Mobile", stmobile);
            // Password is the value read from column 2 of the stored user row, not anything
            // entered in the form.
            adddisjson.put("Password", stpass);
            adddisjson.put("Email", stemail);
            adddisjson.put("Address", staddress);
            adddisjson.put("SecurityMoney", stsecurit);
            adddisjson.put("UserId", UserId);
            adddisjson.put("PAN", stpan);
            adddisjson.put("Aadhar", stadhar);
            adddisjson.put("Token", token);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the progress dialog first, which every outcome of ADDDistributor later dismisses,
     * then encrypts the JSON text with a new 16-length salt used as the IV and a 16-length key
     * from getKey.
     */
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(getActivity());

        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData + "/n" + iv);

    }

    /**
     * Wraps the ciphertext and IV under Text and Iv, the body shape sent by ADDDistributor.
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

    private void decryptdata(String iv, String encryptedData) {


        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);

    }


    /**
     * Builds the body from the shared encryptedData and iv, so encryptdata must have run in the
     * same submit; without a connection it dismisses the dialog and sends nothing.
     */
    private void ADDDistributor() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.remitservice.example/api/Distributor/AddRetailer")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                // status is read as a string and only "1" counts as success; a
                                // missing status or message key throws and lands in the
                                // JSONException branch.
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    showToast("user added successfully");
                                    // On success the form is replaced by the retailer list
                                    // fragment.
                                    replaceFragment(getActivity(), new Retailer_List_fragement(), "Profile", true);
                                } else {

                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pDialog.dismiss();
                                showToast("Something happen wrong");
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network and HTTP failures end here; the detail is only logged and
                            // the user sees a generic message.
                            pDialog.dismiss();
                            Log.d("error", "" + anError.getErrorDetail());
                            showToast("Something happen wrong");
                        }
                    });
        } else {
            pDialog.dismiss();

            showToast("No internet connection");
        }
    }

}

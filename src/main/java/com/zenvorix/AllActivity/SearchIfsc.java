/*
 * Lets the user narrow a bank branch by bank, state and city, fetch the matching IFSC rows from a
 * web service, and hand the chosen IFSC code back to the calling activity. Every request follows
 * the same order: a make*json method builds a plain JSON body, encryptdata encrypts it into the
 * shared iv and encryptedData fields, and a get* method wraps those two fields with makeencjson
 * and posts them. When the response status is "1", decryptdata writes decryptedData, and a parse*
 * method fills the list behind one spinner and notifies its adapter. Choosing a state chains into
 * the city request, and the search button chains into the IFSC request.
 */
package com.zenvorix.AllActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppCompactActivity;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.BankIFSCModel;
import com.zenvorix.model.BankModel;
import com.zenvorix.model.DatabaseHandler;
import com.zenvorix.model.StateModel;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request state lives in fields rather than parameters, so each get* call sends whatever iv and
 * encryptedData were written last, whether by encryptdata or by an earlier response.
 */
public class SearchIfsc extends BaseAppCompactActivity implements View.OnClickListener {

    MaterialSpinner bank, state, city, bankdetail;
    Button search, select;

    /**
     * Filled in the same order as state_list, so a state spinner position indexes both lists.
     */
    List<StateModel> list;
    List<String> b_name, state_list, city_list, detail_list;
    /**
     * Kept parallel to detail_list: row i of the bankdetail spinner is ifsc_list.get(i).
     */
    List<BankIFSCModel> ifsc_list;

    //userdata
    String UserId, RoleId, token, name, stmobile;
    //send

    String stbankname, ststate, stcity, stifsc, stamount, stprovider_id, stbenname, staccountno, sttxnmode, stmpin,
            stveri_status, remiter_id;
    /**
     * Value field of the selected state, sent as StateId in the city request.
     */
    String stateid;
    //decrypt
    String iv, encryptedData, decryptedData, value;

    /**
     * Each request body is rebuilt on every call, and encjson is the outer Text/Iv wrapper that is
     * actually posted.
     */
    JSONObject banknamejson, searchifscjson, cityjson, encjson;
    //databse connection
    DatabaseHandler db;

    EncryptionUtils encryptionUtils;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchifsc);
        setUpToolbarByName("Search IFSC");
        db = new DatabaseHandler(this);
        encryptionUtils = new EncryptionUtils(this);
        // Must run before init, because init builds the bank request from UserId and token right
        // away.
        getUserId_2();
        init();
    }

    private void init() {
        b_name = new ArrayList<String>();
        state_list = new ArrayList<String>();
        city_list = new ArrayList<String>();
        list = new ArrayList<StateModel>();
        ifsc_list = new ArrayList<BankIFSCModel>();
        detail_list = new ArrayList<String>();

        bank = (MaterialSpinner) findViewById(R.id.bankname);
        state = (MaterialSpinner) findViewById(R.id.state);
        city = (MaterialSpinner) findViewById(R.id.city);
        bankdetail = (MaterialSpinner) findViewById(R.id.bankdetail);

        search = (Button) findViewById(R.id.search);
        select = (Button) findViewById(R.id.select);

        search.setOnClickListener(this);
        select.setOnClickListener(this);

        //for bank
        makebankjson();
        // Encryption has to come after the JSON is built and before the get call, because getBank
        // reads the iv and encryptedData fields that this call sets.
        encryptdata(banknamejson);
        // getBank and the getState call below send the same encrypted body built from
        // banknamejson, since nothing is re-encrypted between them, and both close the single
        // dialog created by that encryptdata call.
        getBank();
        //for state spinner
        getState();
        //for bank
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, b_name);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each adapter wraps its list object directly, so items that the parse methods add later
        // appear once they call notifyDataSetChanged.
        bank.setAdapter(aa);
        //for state
        ArrayAdapter st = new ArrayAdapter(this, android.R.layout.simple_spinner_item, state_list);
        st.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(st);

        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("iii", i + "id");
                // Position -1 is ignored; any other position indexes list, which lines up with
                // state_list because both are appended together in parsestatejson.
                if (i != -1) {

                    stateid = list.get(i).getId();
                    Log.e("iii", i + "id" + stateid);
                    // Every state choice issues a fresh city request, whose reply replaces the
                    // whole city list.
                    makecityjson();
                    encryptdata(cityjson);
                    getCity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //for city setup
        ArrayAdapter cit = new ArrayAdapter(this, android.R.layout.simple_spinner_item, city_list);
        cit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(cit);
        //for bank detail
        ArrayAdapter detail = new ArrayAdapter(this, android.R.layout.simple_spinner_item, detail_list);
        detail.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankdetail.setAdapter(detail);
        bankdetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("iii", i + "id");
                if (i != -1) {
                    // Records the IFSC of the picked row so the select button can return it;
                    // parseifscjson resets it to null on each new result.
                    stifsc = ifsc_list.get(i).getIfsc();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // getting data from local database
    private void getUserId_2() {

        // Columns 0, 1, 7, 3 and 9 are read for every row, so with several rows the last row's
        // values win. If the cursor is null or empty, the fields stay null and later request
        // bodies carry null user data.
        Cursor c = db.getUserId();
        if (c != null) {
            c.moveToFirst();

            for (int cnt = 0; cnt < c.getCount(); cnt++) {

                UserId = c.getString(0);
                RoleId = c.getString(1);
                token = c.getString(7);
                name = c.getString(3);
                stmobile = c.getString(9);

                c.moveToNext();
            }
            Log.e("user", "nn" + UserId);
            Log.e("name", "nn" + name);
            Log.e("mobile", "nn" + stmobile);
            c.close();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == search) {
            // The checks run in order bank, state, city. The first spinner whose selected text
            // equals the literal in its check gets an error, and no request is sent. For example,
            // with a bank chosen but state still showing "state", only the state error appears.
            if (bank.getSelectedItem().toString().equals("Bank Name")) {
                bank.setError("please select bank name");
            } else if (state.getSelectedItem().toString().equals("state")) {
                state.setError("please select state");
            } else if (city.getSelectedItem().toString().equals("City")) {
                city.setError("please select city");
            } else {
                // The displayed texts themselves, not ids, are what the IFSC search sends.
                stbankname = bank.getSelectedItem().toString();
                ststate = state.getSelectedItem().toString();
                stcity = city.getSelectedItem().toString();
                //for ifsc search
                makesearchifscjson();
                encryptdata(searchifscjson);
                getIfsc();
            }
        }
        if (view == select) {
            // stifsc holds the row last picked in bankdetail since the latest search, or null if none.
            if (stifsc == null) {
                bankdetail.setError("please select bank detail");
            } else {
                Intent intent = new Intent();
                intent.putExtra("ifsc", stifsc);
                // Returns result code 2 with the code under the "ifsc" extra, then closes the
                // screen.
                setResult(2, intent);
                finish();
            }
        }
    }

    /**
     * making bank json
     */
    private void makebankjson() {
        // Only userId and Token; the same encrypted copy of this body is also used for the states
        // request.
        banknamejson = new JSONObject();
        try {
            banknamejson.put("userId", UserId);
            banknamejson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * making search ifsc json
     */
    private void makesearchifscjson() {
        // Sends the bank, state and city texts captured in onClick along with the user id and
        // token.
        searchifscjson = new JSONObject();
        try {
            searchifscjson.put("userId", UserId);
            searchifscjson.put("Bank", stbankname);
            searchifscjson.put("State", ststate);
            searchifscjson.put("City", stcity);
            searchifscjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * making city json
     */
    private void makecityjson() {
        // StateId comes from the stateid set by the state spinner listener just before this call.
        cityjson = new JSONObject();
        try {
            cityjson.put("userId", UserId);
            cityjson.put("StateId", stateid);
            cityjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * encrypt data before send
     *
     * @param operatorjson
     */
    private void encryptdata(JSONObject operatorjson) {
        // Every encryption creates a new progress dialog and replaces pDialog. Later dismiss() calls
        // affect only the newest one.
        pDialog = CommonParams.createProgressDialog(this);
        // A new 16-length salt serves as the iv for each request, and both the iv and the
        // ciphertext are stored in fields that makeencjson reads later.
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
    }

    /**
     * making encrypted json
     *
     * @param encrypteddata
     * @param iv
     */
    private void makeencjson(String encrypteddata, String iv) {
        // The posted body holds only the ciphertext under Text and the iv under Iv.
        encjson = new JSONObject();
        try {
            encjson.put("Text", encrypteddata);
            encjson.put("Iv", iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get bank name from webservice
     */
    private void getBank() {
        // Wraps whatever iv and encryptedData hold right now, so encryptdata must have run just
        // before.
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.remitapp.example/api/MoneyTransfer/GetBanks")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("Api_response", response.toString());
                            try {
                                // If status or message is missing, getString throws, and the catch
                                // below only logs it: no toast is shown and this branch does not
                                // dismiss the dialog.
                                String succesCode = response.getString("status");
                                String Description = response.getString("message");
                                if (succesCode.equals("1")) {
                                    pDialog.dismiss();
                                    // The server's iv and data overwrite the shared fields, which
                                    // is why every new request must be re-encrypted first.
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv, encryptedData);
                                    parsedistributorjson(decryptedData);

                                } else {
                                    pDialog.dismiss();
                                    showToast(Description);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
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
            // With no connection no request is made; the dialog is closed and a toast explains
            // why.
            pDialog.dismiss();
            showToast("No internet connection");
        }
    }

    /**
     * decrypt data
     *
     * @param iv
     * @param encryptedData
     */
    private void decryptdata(String iv, String encryptedData) {
        // Uses the same key derivation as encryptdata together with the iv from the response, and
        // closes the dialog a second time after the success branch already did.
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);
    }

    /**
     * parsing bank json
     *
     * @param decryptedData
     */
    private void parsedistributorjson(String decryptedData) {
        try {
            // Expects a JSON array of objects with Value and Text; only Text reaches the bank
            // spinner. Items are appended without clearing, so each call adds to the list.
            JSONArray jsonArray = new JSONArray(decryptedData);
            Log.e("jsonarray", "ni" + jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                BankModel model = new BankModel();

                model.setId(jobj.getString("Value"));
                model.setBankname(jobj.getString("Text"));
                b_name.add(jobj.getString("Text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        ((BaseAdapter) bank.getAdapter()).notifyDataSetChanged();
    }

    /**
     * get state from webservice
     */
    private void getState() {
        // Runs right after getBank, so it wraps the same iv and ciphertext produced from
        // banknamejson.
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.remitapp.example/api/MoneyTransfer/GetStates")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("state", response.toString());
                            try {
                                String succesCode = response.getString("status");
                                String Description = response.getString("message");
                                // Success has the same shape as in getBank: status "1" with iv and
                                // data holding the encrypted state array.
                                if (succesCode.equals("1")) {
                                    pDialog.dismiss();
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv, encryptedData);
                                    parsestatejson(decryptedData);

                                } else {
                                    pDialog.dismiss();
                                    showToast(Description);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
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
     * parsing state spinner
     *
     * @param decryptedData
     */
    private void parsestatejson(String decryptedData) {
        try {
            // Each object supplies Value as the id kept in list and Text as the label in
            // state_list. Both lists grow in step, so index i refers to the same state in each.
            JSONArray jsonArray = new JSONArray(decryptedData);
            Log.e("jsonarray", "ni" + jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                StateModel model = new StateModel();

                model.setId(jobj.getString("Value"));
                model.setState(jobj.getString("Text"));
                state_list.add(jobj.getString("Text"));
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        ((BaseAdapter) state.getAdapter()).notifyDataSetChanged();
    }

    /**
     * getting city from webservice
     */
    private void getCity() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            // Posts the StateId request encrypted by the state listener, and its reply replaces
            // the city spinner's contents.
            AndroidNetworking.post("https://api.remitapp.example/api/MoneyTransfer/GetCity")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("state", response.toString());
                            try {
                                String succesCode = response.getString("status");
                                String Description = response.getString("message");
                                if (succesCode.equals("1")) {
                                    pDialog.dismiss();
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    // decryptedData is a shared field, so the parse call must
                                    // follow right after decryption, before another response can
                                    // overwrite it.
                                    decryptdata(iv, encryptedData);
                                    parsecityjson(decryptedData);

                                } else {
                                    pDialog.dismiss();
                                    showToast(Description);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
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
     * parsing city json
     *
     * @param decryptedData
     */
    private void parsecityjson(String decryptedData) {
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            Log.e("jsonarray", "ni" + jsonArray.toString());
            // Clearing first makes the list hold only cities of the latest chosen state instead of
            // adding to the previous state's cities.
            city_list.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                city_list.add(jobj.getString("Text"));
            }
            // Moves the spinner back to the first position so a city from an earlier state does
            // not stay selected.
            city.setSelection(0);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        ((BaseAdapter) city.getAdapter()).notifyDataSetChanged();
    }

    /**
     * getting ifsc from webservice
     */
    private void getIfsc() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            // Sends the bank, state and city chosen at search time, encrypted by onClick just
            // before this call.
            AndroidNetworking.post("https://api.remitapp.example/api/MoneyTransfer/SearchIFSC")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("state", response.toString());
                            try {
                                String succesCode = response.getString("status");
                                String Description = response.getString("message");
                                if (succesCode.equals("1")) {
                                    pDialog.dismiss();
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv, encryptedData);
                                    // The decrypted array replaces the bankdetail rows that the
                                    // select button picks from.
                                    parseifscjson(decryptedData);

                                } else {
                                    pDialog.dismiss();
                                    showToast(Description);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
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
     * parsing ifsc json
     *
     * @param decryptedData
     */
    private void parseifscjson(String decryptedData) {
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            Log.e("jsonarray", "ni" + jsonArray.toString());
            // Both parallel lists are cleared together so indexes stay aligned with the spinner
            // rows.
            ifsc_list.clear();
            detail_list.clear();
            // Clearing the earlier pick forces the user to choose a row from the new results
            // before select will return anything.
            stifsc = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                BankIFSCModel model = new BankIFSCModel();
                model.setId(jobj.getString("Id"));
                model.setIfsc(jobj.getString("Name"));
                model.setName(jobj.getString("FullName"));
                // The label puts the Name value in brackets before FullName; for Name "ABC0001"
                // and FullName "Main Road" the row reads "( ABC0001 ) Main Road", while Name alone
                // is kept as the IFSC.
                String detail = "( " + jobj.getString("Name") + " ) " + jobj.getString("FullName");
                ifsc_list.add(model);
                detail_list.add(detail);
            }
            // Resets the spinner to the first position for the new result set.
            bankdetail.setSelection(0);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        ((BaseAdapter) bankdetail.getAdapter()).notifyDataSetChanged();
    }
}

/*
 * Collects a beneficiary's bank account details and registers them with a remote money-transfer
 * service, for the remitter whose id arrives in the launching intent. Every request follows the
 * same chain: a builder fills one plain JSON object, encryptdata encrypts it into the shared
 * encryptedData and iv fields, and a network method wraps that pair as Text/Iv and posts it. A
 * successful reply carries its own iv and data, which overwrite the same fields before decryptdata
 * fills decryptedData for the matching parser. The bank list loads on start. The IFSC comes either
 * from a lookup by account number or from the SearchIfsc screen, and a successful add closes the
 * activity.
 */
package com.zenvorix.AllActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppCompactActivity;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.BankModel;
import com.zenvorix.model.DatabaseHandler;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves three views; onClick tells them apart by comparing the clicked view
 * with the stored button and image fields.
 */
public class AddBenificary extends BaseAppCompactActivity implements View.OnClickListener {
    EditText accno;
    EditText confirmaccno;
    EditText bank_ifsc;
    MaterialSpinner bankname;
    EditText ben_name;
    EditText mobile;
    EditText mpin;
    Button addnow;

    Button getifsc;
    String stbankname;
    String stifsc;
    String stbenname;
    String stmobile;
    String stmpin;
    String stamount;
    String stveri_status;
    String sttxnmode;
    /**
     * Parallel to b_name: index i in both lists comes from the same server row, with list holding
     * the id and the name and b_name holding only the names the spinner shows.
     */
    List<BankModel> list;
    DatabaseHandler db;

    String remiter_id;
    String token;
    String UserId;
    String RoleId;
    String name;
    String staccountno;
    ImageView searchifsc;
    String ben_id;
    String stprovider_id;

    /**
     * Created anew by each encryptdata call and dismissed by the response, error or offline path
     * of the request that follows, so encryptdata must run before every network method.
     */
    ProgressDialog pDialog;
    /**
     * iv and encryptedData hold the outgoing request between encryptdata and makeencjson, then get
     * overwritten by the reply's iv and data before decryption; each new request rebuilds them.
     */
    String iv;
    String encryptedData;
    String value;
    String decryptedData;
    EncryptionUtils encryptionUtils;

    JSONObject banknamejson;
    JSONObject encjson;
    JSONObject addbenjson;
    JSONObject ifscjson;

    List<String> b_name;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_benificary);
        setUpToolbarByName("Add Beneficiary");
        db = new DatabaseHandler(this);
        encryptionUtils = new EncryptionUtils(this);
        // Read once and sent with both the IFSC lookup and the add request; it stays null if the
        // launching intent has no such extra.
        remiter_id = getIntent().getStringExtra("remiter_id");
        // Must run before init, because init at once builds the bank-list request from UserId and
        // token.
        getUserId_2();
        init();
    }

    private void init() {

        list = new ArrayList<BankModel>();
        b_name = new ArrayList<String>();
        accno = findViewById(R.id.edaccno);
        confirmaccno = findViewById(R.id.edcon_accno);
        bank_ifsc = findViewById(R.id.edifsc);
        ben_name = findViewById(R.id.edbenname);
        mobile = findViewById(R.id.edmobileno);
        mpin = findViewById(R.id.edmpin);
        addnow = findViewById(R.id.addnow);
        getifsc = findViewById(R.id.clickifsc);
        searchifsc=findViewById(R.id.search);

        bankname = findViewById(R.id.bankname);

        // These three calls must stay in this order: the builder fills banknamejson, encryptdata
        // turns it into the encryptedData/iv pair and opens the progress dialog, and getBank reads
        // that pair.
        makebankjson();
        encryptdata(banknamejson);
        getBank();




        // The adapter wraps b_name itself, which is still empty here; the bank-list response later
        // appends to the same list and calls notifyDataSetChanged, so the names appear without a
        // new adapter.
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, b_name);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankname.setAdapter(aa);

        getifsc.setOnClickListener(this);
        addnow.setOnClickListener(this);
        searchifsc.setOnClickListener(this);

    }

    private void getUserId_2() {
        // Each loop pass overwrites the same fields, so the last row wins; with an empty cursor
        // the loop runs zero times and all five fields stay null.
        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                // Columns are read by position: 0 user id, 1 role id, 3 name, 7 token, 9 mobile;
                // stmobile is later replaced by the typed mobile number when adding.
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                token = cursor1.getString(7);
                name = cursor1.getString(3);
                stmobile = cursor1.getString(9);
                cursor1.moveToNext();
            }
            Log.e("user", "nn" + UserId);
            Log.e("name", "nn" + name);
            cursor1.close();
        }
    }

    @Override
    public void onClick(View view) {
        // Validation is a chain in which the first failing check marks its field and stops; the
        // IFSC lookup needs only the account pair and a bank, while the add below also needs IFSC,
        // name, mobile and MPIN.
        if (view == getifsc) {
            if (accno.getText().toString().trim().length() == 0){
                accno.setError("please enter Acc No");
            }else if (confirmaccno.getText().toString().trim().length() == 0) {
                confirmaccno.setError("please confirm Acc No");
            }else if(!accno.getText().toString().equals(confirmaccno.getText().toString())) {
                confirmaccno.setError("please confirm Acc No");
            }else if(bankname.getSelectedItem().toString().equals("Bank Name") ){
                bankname.setError("please select bank name");
            }else {
                staccountno = accno.getText().toString();
                stbankname = bankname.getSelectedItem().toString();
                makeifscjson();
                encryptdata(ifscjson);
                getIfscByAcc();
            }
        }
        if (view == addnow) {

            if (accno.getText().toString().trim().length() == 0){
                accno.setError("please enter Acc No");
            }else if (confirmaccno.getText().toString().trim().length() == 0) {
                confirmaccno.setError("please confirm Acc No");
            }else if(!accno.getText().toString().equals(confirmaccno.getText().toString())) {
                confirmaccno.setError("please confirm Acc No");
            }else if(bankname.getSelectedItem().toString().equals("Bank Name") ){
                bankname.setError("please select bank name");
            }else if(bank_ifsc.getText().toString().trim().length() == 0){
                bank_ifsc.setError("please enter ifsc code");
            }else if(ben_name.getText().toString().trim().length() == 0){
                ben_name.setError("please enter beneficiary");
            }else if(mobile.getText().toString().trim().length() < 10){
                mobile.setError("please enter valid mobile no");
            }else if(mpin.getText().toString().trim().length() == 0) {
                mpin.setError("please enter mpin");
            }else {
                staccountno = accno.getText().toString();
                stbankname = bankname.getSelectedItem().toString();
                stifsc = bank_ifsc.getText().toString();
                stbenname = ben_name.getText().toString();
                stmobile = mobile.getText().toString();
                stmpin = mpin.getText().toString();
                makebenificaryjson();
                encryptdata(addbenjson);
                AddBen();
            }
        }
if(view == searchifsc){

    Intent intent = new Intent(AddBenificary.this,SearchIfsc.class);
    // Request code 2 is sent, but onActivityResult tests resultCode instead, so SearchIfsc must
    // return result code 2 for its choice to be used.
    startActivityForResult(intent, 2);
    overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);

}
    }

    /**
     * Values come from onClick just before this call; if a put throws, the error is only printed
     * and the object stays partly filled.
     */
    private void makebenificaryjson() {
        addbenjson = new JSONObject();
        try
        {
            addbenjson.put("userId", UserId);
            addbenjson.put("AccNo", staccountno);
            addbenjson.put("BankName",stbankname);
            addbenjson.put("BankIFSC",stifsc);
            addbenjson.put("Mobile", stmobile);
            addbenjson.put("Name",stbenname);
            addbenjson.put("MPIN",stmpin);
            addbenjson.put("RemitterID",remiter_id);
            addbenjson.put("Token", token);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The lookup sends the account number and bank name and expects the IFSC back.
     */
    private void makeifscjson() {
        ifscjson = new JSONObject();
        try
        {
            ifscjson.put("userId", UserId);
            ifscjson.put("RemitterId", remiter_id);
            ifscjson.put("AccNo", staccountno);
            ifscjson.put("BankName",stbankname);
            ifscjson.put("Token", token);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void makebankjson() {
        banknamejson = new JSONObject();
        try
        {
            banknamejson.put("userId", UserId);
            banknamejson.put("Token", token);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * A fresh 16-length salt serves as the iv for each request, and the key is derived at length
     * 16; results go into fields rather than being returned.
     */
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(AddBenificary.this);
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData);
    }
    /**
     * This two-key wrapper is the only body any request of this screen sends.
     */
    private void makeencjson(String encrypteddata, String iv) {
        encjson = new JSONObject();
        try
        {
            encjson.put("Text", encrypteddata);
            encjson.put("Iv", iv);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Status "1" leads to decryption and parsing; any other status shows the server's message,
     * while transport errors and no connectivity show fixed toasts.
     */
    private void getBank() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking
                    .post("https://api.moneytransfer.example/api/MoneyTransfer/GetBanks")
                    .addJSONObjectBody(encjson) // posting json
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    // The reply's iv replaces the outgoing one, because its data
                                    // can only be decrypted with the iv sent alongside it.
                                    iv =response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv,encryptedData);
                                    parsedistributorjson(decryptedData);

                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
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
     * The key is built the same way as in encryptdata; the result lands in decryptedData, which
     * the caller hands to a parser right after.
     */
    private void decryptdata(String iv,String encryptedData){
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);

        pDialog.dismiss();
        Log.e("Decrypted data is", ""+decryptedData);
    }
    /**
     * Expects an array of objects with Value as id and Text as display name; for example
     * [{"Value":"5","Text":"Some Bank"}] adds "Some Bank" to the spinner and a model with id "5".
     */
    private void parsedistributorjson(String decryptedData) {
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            Log.e("jsonarray","ni"+jsonArray.toString());
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jobj = jsonArray.getJSONObject(i);
                BankModel model = new BankModel();
                model.setId(jobj.getString("Value"));
                model.setBankname(jobj.getString("Text"));
                b_name.add(jobj.getString("Text"));
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((BaseAdapter) bankname.getAdapter()).notifyDataSetChanged();
    }
    private void getIfscByAcc() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking
                    .post("https://api.moneytransfer.example/api/MoneyTransfer/GetIFSCCodeByAC")
                    .addJSONObjectBody(encjson) // posting json
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    iv =response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv,encryptedData);
                                    parseifscjson(decryptedData);

                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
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
     * "Bank" holds a nested object; getString returns its JSON text, which is parsed again to
     * reach BankIFSC.
     */
    private void parseifscjson(String decryptedData) {
        try {
            JSONObject obj = new JSONObject(decryptedData);
            Log.e("obj","n"+obj.toString());
            String alldetail = obj.getString("Bank");
            JSONObject jsobj = new JSONObject(alldetail);
            String ifsc = jsobj.getString("BankIFSC");
            Log.e("jsobj","n"+ifsc.toString());
            // Fills the IFSC field, which the user can still edit before pressing add.
            bank_ifsc.setText(ifsc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * On status "1" the activity finishes, returning to the previous screen; any other outcome
     * keeps the form filled for another try.
     */
    private void AddBen() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking
                    .post("https://api.moneytransfer.example/api/MoneyTransfer/AddBeneficiary")
                    .addJSONObjectBody(encjson) // posting json
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    showToast("Beneficiary added Sucessfully");
                                    finish();

                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("resultcodse","n"+resultCode);
        // Only result code 2 copies the returned "ifsc" extra into the IFSC field; any other
        // result leaves the field as it was.
        if(resultCode==2){
            String message = data.getStringExtra("ifsc");
            bank_ifsc.setText(message);
        }
    }
}

/*
 * Signs a user in by checking the name and password fields, building a JSON request with the
 * credentials and device identifiers, encrypting it and posting it to the login service. The
 * request passes through shared fields: encryptdata fills iv and encryptedData, makeencjson wraps
 * them, senddata posts them and writes the reply's iv and data back into the same fields for
 * decryptdata. The decrypted reply is a full user profile that parsejson stores in the local
 * database before opening MainActivity and closing this screen. A progress dialog opens at
 * encryption and is closed on each ending path of the request.
 */
package com.zenvorix.AllActivity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppCompactActivity;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.DatabaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the login button only and as text watcher for both input fields.
 */
public class Login extends BaseAppCompactActivity implements View.OnClickListener, TextWatcher {
    TextInputLayout input_user;
    TextInputLayout input_password;
    EditText ed_user;
    EditText ed_pass;
    String stuser;
    String stpass;

    TextView forgot_pass;
    TextView register;

    Button login;
    private EncryptionUtils encryptionUtils;
    DatabaseHandler db;
    ProgressDialog pDialog;
    String iv;
    String encryptedData;

    JSONObject encjson;
    JSONObject inputjson;
    String imei;
    String simid;
    String androidkey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        db = new DatabaseHandler(this);
        // The networking library is initialised here, before any request this screen can send.
        AndroidNetworking.initialize(getApplicationContext());
        encryptionUtils = new EncryptionUtils(this);
        init();
    }

    private void init() {
        input_user = (TextInputLayout) findViewById(R.id.input_layout_user);
        input_password = (TextInputLayout) findViewById(R.id.input_layout_pass);
        ed_user = (EditText) findViewById(R.id.input_username);
        ed_pass = (EditText) findViewById(R.id.input_password);
        forgot_pass = (TextView) findViewById(R.id.forgot_pass);
        register = (TextView) findViewById(R.id.register);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
        ed_user.addTextChangedListener(this);
        ed_pass.addTextChangedListener(this);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
        forgot_pass.setTypeface(face);
        register.setTypeface(face);
    }

    @Override
    public void onClick(View v) {
        // Permissions are checked on every tap; without them the tap only asks for them, and the
        // user must tap again after granting.
        if (checkPermissions()) {
            if (ed_user.getText().toString().trim().length() == 0) {
                ed_user.setError("please enter user name");
            } else if (ed_pass.getText().toString().trim().length() == 0) {
                ed_pass.setError("please enter correct password");
            } else {
                stuser = ed_user.getText().toString();
                stpass = ed_pass.getText().toString();
                // Device identifiers are read only after the permission check has passed.
                imei = EncryptionUtils.getIMEI(getApplicationContext());
                simid = EncryptionUtils.getSimID(getApplicationContext());
                encryptdata();
            }
        } else {
            setPermissions();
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
        // Both fields share this watcher, so any edit re-checks both and clears an error as soon
        // as its field is non-empty.
        if (ed_user.getText().length() > 0) {
            ed_user.setError(null);
        }
        if (ed_pass.getText().length() > 0) {
            ed_pass.setError(null);
        }

        // a full 10-digit user name moves focus to the password field
        if (ed_user.getText().length() == 10) {
            ed_user.clearFocus();
            ed_pass.requestFocus();
            ed_pass.setCursorVisible(true);
        }

    }

    /**
     * On status "1" the dialog stays open until decryptdata closes it; a reply missing status or
     * message dismisses it and shows a generic toast.
     */
    private void senddata() {
        makeencjson();
        if (isInternetOn()) {
            AndroidNetworking
                    .post("https://api.moneytransfer.example/api/Login/getUser")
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
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata();
                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                pDialog.dismiss();
                                showToast("Something happen wrong");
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
     * Order matters: dialog, plain request, iv, encryption, then send; because senddata is called
     * from here, one call performs the whole request.
     */
    private void encryptdata() {
        pDialog = CommonParams.createProgressDialog(Login.this);
        makesimplejson();
        iv = encryptionUtils.getSalt(16);
        Log.e("ivval", iv);
        encryptedData = encryptionUtils.getEncryptedData(inputjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData);
        senddata();
    }

    /**
     * Uses the same key derivation as encryptdata with the reply's iv; the dialog closes before
     * parsing because parsing either leaves the screen or shows a toast.
     */
    private void decryptdata() {
        String decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        parsejson(decryptedData);
    }

    private void makeencjson() {
        encjson = new JSONObject();
        try {
            encjson.put("Text", encryptedData);
            encjson.put("Iv", iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AndroidKey is a fixed value, while SimId and IMEI come from onClick.
     */
    private void makesimplejson() {
        inputjson = new JSONObject();
        try {
            inputjson.put("userName", stuser);
            inputjson.put("password", stpass);
            inputjson.put("AndroidKey", "YOUR_ANDROID_KEY");
            inputjson.put("SimId", simid);
            inputjson.put("IMEI", imei);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each getString throws when its key is absent, so a reply missing any of the 29 fields stores
     * nothing, stays on this screen and shows a toast; only a complete read saves the record,
     * opens MainActivity and finishes this activity.
     */
    private void parsejson(String decryptedData) {
        String userid, RoleId, username, password, mobile, email, name, balance,
                distributorid, fosid, address, andoikey, ioskey, simid, imei, imageurl,
                marginrate, devicetype, allowtoedit_info, pin, kitlimit, isonflatmargin,
                circleid, deleted, companyname, active, kitprice, MstDistributorId, Token;
        try {
            JSONObject obj = new JSONObject(decryptedData);
            userid = obj.getString("UserId");
            RoleId = obj.getString("RoleId");
            username = obj.getString("UserName");
            password = obj.getString("Password");
            mobile = obj.getString("Mobile");
            email = obj.getString("Email");
            name = obj.getString("Name");
            balance = obj.getString("Balance");
            distributorid = obj.getString("DistributorId");
            fosid = obj.getString("FOSId");
            address = obj.getString("Address");
            andoikey = obj.getString("AndroidKey");
            ioskey = obj.getString("IOSKey");
            simid = obj.getString("SimId");
            imei = obj.getString("IMEI");
            imageurl = obj.getString("ImageURL");
            marginrate = obj.getString("MarginRate");
            devicetype = obj.getString("DeviceType");
            allowtoedit_info = obj.getString("AllowToEditInfo");
            pin = obj.getString("PIN");
            kitlimit = obj.getString("KitLimit");
            isonflatmargin = obj.getString("IsOnFlatMargin");
            circleid = obj.getString("CircleId");
            deleted = obj.getString("Deleted");
            companyname = obj.getString("CompanyName");
            active = obj.getString("Active");
            kitprice = obj.getString("KitPrice");
            MstDistributorId = obj.getString("MstDistributorId");
            Token = obj.getString("Token");
            db.addUserDetail(userid, RoleId, username, password, mobile, email, name, balance, distributorid, fosid, address,
                    andoikey, ioskey, simid, imei, imageurl, marginrate, devicetype, allowtoedit_info, pin, kitlimit,
                    isonflatmargin, circleid, deleted, companyname, active, kitprice, MstDistributorId, Token);
            sendToNextActivity(MainActivity.class);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
            showToast("Something happen wrong");
        }

    }

}

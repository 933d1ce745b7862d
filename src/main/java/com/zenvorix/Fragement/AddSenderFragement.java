/*
 * Registers a money-transfer sender in two steps on one screen: name and mobile first, then an
 * OTP. The first submit posts the encrypted user id, mobile, name and token; a success reply hides
 * the name and mobile fields and shows the OTP field. The next submit posts the same values plus
 * the OTP to the same endpoint, and success restores the first-step layout. The OTP field's
 * visibility is the state onClick uses to pick the step, and stname and stmobile kept from step
 * one are reused in step two. The screen also shows the wallet balance and links to the add-money
 * screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class AddSenderFragement extends BaseAppFragments implements View.OnClickListener, TextWatcher {

    Button submit;
    TextView addmoneytowallet, blnce;
    TextInputLayout input_sendername, input_mobile, input_otp;
    /**
     * stname and stmobile are captured in step one and survive until the OTP submit, which sends
     * them again.
     */
    String stname, stmobile, stotp, stamount, UserId, token, RoleId, name, mobile, stprovider_id;
    EditText sender_name, mobileno, otp;
    DatabaseHandler db;
    JSONObject senderjson, encjson;
    ProgressDialog pDialog;
    String encryptedData, iv, decryptedData;
    EncryptionUtils encryptionUtils;

    public AddSenderFragement() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.addsender_frag, container, false);
        MainActivity.title.setText("Add Sender");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        getUserId();
        initview(view);
        return view;
    }


    private void initview(View view) {
        blnce = (TextView) view.findViewById(R.id.dasblnc);
        // The balance is read once from MainActivity's static field when the view is built, so
        // later changes show only after the fragment is recreated.
        blnce.setText("\u20B9 " + MainActivity.s_blnce);
        addmoneytowallet = (TextView) view.findViewById(R.id.addmoneytowallet);
        addmoneytowallet.setOnClickListener(this);
        sender_name = (EditText) view.findViewById(R.id.edsender_name);
        mobileno = (EditText) view.findViewById(R.id.edmobile);
        otp = (EditText) view.findViewById(R.id.edotp);
        input_sendername = (TextInputLayout) view.findViewById(R.id.input_sendername);
        input_mobile = (TextInputLayout) view.findViewById(R.id.input_mobile);
        input_otp = (TextInputLayout) view.findViewById(R.id.input_otp);
        submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        sender_name.addTextChangedListener(this);
        mobileno.addTextChangedListener(this);
        otp.addTextChangedListener(this);


    }

    private void getUserId() {
        Cursor cursor1 = db.getUserId();

        if (cursor1 != null) {
            cursor1.moveToFirst();

            // Each row overwrites the values, so the last row wins; columns 0, 1, 3, 7 and 9 are
            // read, and with zero rows all stay null.
            for (int i = 0; i < cursor1.getCount(); i++) {
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                token = cursor1.getString(7);
                name = cursor1.getString(3);
                mobile = cursor1.getString(9);


                cursor1.moveToNext();
            }

            Log.e("user", "nn" + UserId);
            Log.e("name", "nn" + name);
            Log.e("mobile", "nn" + mobile);


            cursor1.close();
        }


    }

    @Override
    public void onClick(View v) {
        // Submit and the add-money link share this listener and are told apart by comparing the
        // view reference.
        if (v == submit) {
            // A hidden OTP field means step one: validate name and mobile, then request the OTP.
            if (input_otp.getVisibility() == View.GONE) {
                if ((sender_name.getText().toString().trim().length()) == 0) {
                    input_sendername.setError("Please enter Sender Name");
                    return;
                }
                // Only length is checked here, at least 10 trimmed characters; for example a
                // 9-character entry stops the submit.
                if ((mobileno.getText().toString().trim().length()) < 10) {
                    mobileno.setError("Please enter Valid Mobile No");
                    return;
                } else {
                    stname = sender_name.getText().toString();
                    stmobile = mobileno.getText().toString();

                    // makedisjson builds the body, encryptdata creates the dialog and sets
                    // encryptedData and iv, and ADDSender reads them.
                    makedisjson(1);
                    encryptdata(senderjson);
                    ADDSender();
                }
            }
            // This is a separate check rather than an else, but the field becomes visible only in
            // the asynchronous response callback, so the same click does not run both steps.
            if (input_otp.getVisibility() == View.VISIBLE) {
                if ((otp.getText().toString().trim().length()) == 0) {
                    input_otp.setError("Please enter OTP");
                    return;
                } else {
                    stotp = otp.getText().toString();

                    // The OTP body reuses stname and stmobile captured during step one, not the
                    // current field text.
                    makeotpjson(1);
                    encryptdata(senderjson);
                    ADDFinalSender();
                }

            }
        }
        if (v == addmoneytowallet) {
            replaceFragment(getActivity(), new AddMoneyWallet_Fragement(), AddMoneyWallet_Fragement.class.getSimpleName(), true);

        }
    }

    /**
     * The startpage argument doesn't change the result; the body holds userId, Mobile, Name and
     * Token, and a null value leaves its key out.
     */
    private void makedisjson(int startpage) {

        senderjson = new JSONObject();
        try {
            senderjson.put("userId", UserId);
            senderjson.put("Mobile", stmobile);
            senderjson.put("Name", stname);
            senderjson.put("Token", token);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keys as makedisjson plus Otp; it replaces senderjson, so encryptdata must follow it
     * before ADDFinalSender runs.
     */
    private void makeotpjson(int startpage) {

        senderjson = new JSONObject();
        try {
            senderjson.put("userId", UserId);
            senderjson.put("Mobile", stmobile);
            senderjson.put("Name", stname);
            senderjson.put("Otp", stotp);
            senderjson.put("Token", token);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the progress dialog that every outcome of ADDSender and ADDFinalSender dismisses,
     * then encrypts the JSON text with a new 16-length salt as IV and a 16-length key from getKey.
     */
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(getActivity());

        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData + "/n" + iv);

    }

    /**
     * Wraps the ciphertext and IV under Text and Iv, the body both requests send.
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
     * Reads the shared encryptedData and iv, so encryptdata must have run in the same click;
     * without a connection it dismisses the dialog and sends nothing.
     */
    private void ADDSender() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.remitservice.example/api/MoneyTransfer/AddRemitter")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                // Only the string "1" counts as success; a missing status or
                                // message key throws and lands in the JSONException branch.
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    // Switching visibility is what moves onClick to step two on
                                    // the next submit; the entered name and mobile text stay in
                                    // their fields.
                                    input_sendername.setVisibility(View.GONE);
                                    input_mobile.setVisibility(View.GONE);
                                    input_otp.setVisibility(View.VISIBLE);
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An error is cleared once its field has any non-whitespace text; errors are only set in
        // onClick.
        if ((sender_name.getText().toString().trim().length()) > 0) {
            input_sendername.setError(null);
        }

        if ((mobileno.getText().toString().trim().length()) > 0) {
            input_mobile.setError(null);
        }

        if ((otp.getText().toString().trim().length()) > 0) {
            input_otp.setError(null);
        }
    }


    /**
     * Posts to the same endpoint as ADDSender, differing only in the body built by makeotpjson.
     */
    private void ADDFinalSender() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.remitservice.example/api/MoneyTransfer/AddRemitter")
                    .addJSONObjectBody(encjson)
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
                                    // Success returns the screen to step one, so the next submit
                                    // starts a new sender; the fields still hold the previous text
                                    // and OTP.
                                    input_sendername.setVisibility(View.VISIBLE);
                                    input_mobile.setVisibility(View.VISIBLE);
                                    input_otp.setVisibility(View.GONE);
                                    showToast("Sender Added Sucessfully");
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
                            // Network and HTTP failures leave the OTP step showing, so the user
                            // can retry with the same or a new OTP.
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

}

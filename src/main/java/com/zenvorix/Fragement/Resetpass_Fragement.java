/*
 * Lets the signed-in user change their password. The reset button checks the three form fields. It
 * then puts the user id and token from the local database, together with the old, new and
 * confirmed passwords, into one JSON object, encrypts it with a fresh 16-character IV and posts it
 * as a Text/Iv pair. The steps pass data through fields: makeoperatorjson fills resetjson,
 * encryptdata fills encryptedData and iv and opens pDialog, and ResetPassword reads all three, so
 * they must run in that order. The success, failure, error and offline branches each dismiss the
 * dialog, and a status of "1" also stores the new password in MainActivity.stpass.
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

public class Resetpass_Fragement extends BaseAppFragments implements TextWatcher, View.OnClickListener
{
    /**
     * Values shared between the steps of one reset. UserId and token come from the local database,
     * the three passwords come from the form, and encryptedData and iv hold the last encryption
     * result for ResetPassword to send.
     */
    String UserId, token, decryptedData, encryptedData, iv, stold, stnew, stconfirm;

    EditText edold, ednew, edconfirm;
    TextInputLayout t_old, t_new, t_confirm;
    Button reset;
    DatabaseHandler db;
    EncryptionUtils encryptionUtils;
    ProgressDialog pDialog;
    JSONObject encjson, resetjson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the shared title bar, networking, db and encryptionUtils before initview and
        // getUserId run, because getUserId queries db and every later click needs encryptionUtils.
        View view = inflater.inflate(R.layout.reset_password, container, false);
        MainActivity.title.setText("Reset Password");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);

        AndroidNetworking.initialize(getActivity());
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        initview(view);
        getUserId();
        return view;
    }

    /**
     * The fragment is both the text watcher for all three fields and the click listener for the
     * button, so taps on the button arrive in onClick below.
     */
    private void initview(View view) {
        t_old = (TextInputLayout) view.findViewById(R.id.input_old);
        t_new = (TextInputLayout) view.findViewById(R.id.input_newpass);
        t_confirm = (TextInputLayout) view.findViewById(R.id.input_confirmpass);
        edold = (EditText) view.findViewById(R.id.edoldpass);
        ednew = (EditText) view.findViewById(R.id.ednewpass);
        edconfirm = (EditText) view.findViewById(R.id.edconfirmpass);
        reset = (Button) view.findViewById(R.id.reset_pass);

        edold.addTextChangedListener(this);
        ednew.addTextChangedListener(this);
        edconfirm.addTextChangedListener(this);
        reset.setOnClickListener(this);
    }

    /**
     * Copies columns 0, 2 and 7 of each cursor row into UserId, stold and token, so with several
     * rows the last row wins. With no rows or a null cursor the fields stay null. The stold read
     * here is overwritten by the typed old password in onClick before any request is sent.
     */
    private void getUserId() {
        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                UserId = cursor1.getString(0);
                stold = cursor1.getString(2);
                token = cursor1.getString(7);
                cursor1.moveToNext();
            }
            Log.e("user", "nn" + UserId);
            cursor1.close();
        }
    }

    /**
     * All three TextWatcher callbacks are empty, so nothing here clears the errors that onClick
     * sets on the layouts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure. Each field must be non-blank after
        // trimming. New and confirm must then match exactly without trimming, so "abc " against
        // "abc" fails the last check.
        if (edold.getText().toString().trim().length() == 0) {
            t_old.setError("please enter old password");
            t_old.requestFocus();
        } else if (ednew.getText().toString().trim().length() == 0) {
            t_new.setError("please enter new password");
            t_new.requestFocus();
        } else if (edconfirm.getText().toString().trim().length() == 0) {
            t_confirm.setError("please enter confirm password");
            t_confirm.requestFocus();
        } else if (!ednew.getText().toString().equals(edconfirm.getText().toString())) {
            t_confirm.setError("please enter same password");
            t_confirm.requestFocus();
        } else {
            // The values are copied untrimmed, so leading or trailing spaces are sent as typed.
            stold = edold.getText().toString();
            stnew = ednew.getText().toString();
            stconfirm = edconfirm.getText().toString();

            // Order matters: encryptdata reads the resetjson that makeoperatorjson builds, and
            // ResetPassword sends the encryptedData and iv that encryptdata leaves in fields.
            makeoperatorjson();
            encryptdata(resetjson);
            ResetPassword();
        }

    }

    /**
     * These key names are what the request carries. A failed put is only printed, so a partly
     * filled object would still be encrypted.
     */
    private void makeoperatorjson() {
        resetjson = new JSONObject();
        try {
            resetjson.put("userId", UserId);
            resetjson.put("password", stnew);
            resetjson.put("confirmpwd", stconfirm);
            resetjson.put("oldpwd", stold);
            resetjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void encryptdata(JSONObject operatorjson) {
        // The progress dialog is opened here, so every path after this call has to dismiss it. A
        // new 16-character salt serves as the IV for each request and is sent alongside the
        // ciphertext.
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData + "/n" + iv);
    }

    /**
     * Wraps the ciphertext and IV into the request body under the keys Text and Iv.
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

    private void ResetPassword() {
        // Builds the body from the fields set by encryptdata. With no connection it dismisses the
        // dialog opened there and shows a toast without sending anything.
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.service.example/api/Common/resetPassword")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                // Both keys must be in the reply. Only a status of "1" counts as
                                // success, and the server's message is shown either way.
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    // Only on success is the new password written to
                                    // MainActivity.stpass.
                                    MainActivity.stpass = stnew;
                                    showToast(message);
                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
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

    private void decryptdata(String iv, String encryptedData) {
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);
    }
}

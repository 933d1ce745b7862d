/*
 * Shows the stored user's profile in editable fields and sends edits to the server in encrypted
 * form. getUserId fills the fields and the UserId and token fields from the local database. Any
 * edit clears the error on the required name, email and address fields. A valid tap on update runs
 * makeresultjson, then encryptdata, then updateprofile; each reads state the step before it left
 * in fields. A reply with status "1" writes the new values back into the local database.
 */
package com.zenvorix.Fragement;

import android.app.DatePickerDialog;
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

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Fragement extends BaseAppFragments implements TextWatcher, View.OnClickListener {

    EditText edname, edcomname, edemail, edaddress;
    /**
     * UserId and token come only from the database in getUserId and are sent unchanged with each
     * update, while iv and encryptedData are written by encryptdata and read by updateprofile.
     */
    String stname, stcomname, stemail, stadress, UserId, token, decryptedData, encryptedData, iv;
    TextInputLayout t_name, t_compname, t_email, t_address;
    Button update;
    Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener fromdate, todate;
    DatabaseHandler db;
    JSONObject profilejson, encjson;
    ProgressDialog pDialog;
    EncryptionUtils encryptionUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile, container, false);
        // title, back and backicon are static views on MainActivity, so the host activity must
        // have set them before this fragment builds its view.
        MainActivity.title.setText("Profile");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        AndroidNetworking.initialize(getActivity());
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        initview(view);
        // Must follow initview, because getUserId writes into the EditTexts that initview looks
        // up; called earlier they would still be null.
        getUserId();
        return view;
    }

    private void getUserId() {
        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            // Each row overwrites the same fields, so with several rows the last row's values win,
            // and with no rows every field stays null.
            for (int i = 0; i < cursor1.getCount(); i++) {
                // Fixed column positions 0 and 3 to 7, so a change in the column order of the
                // cursor returned by getUserId would put values into the wrong fields.
                UserId = cursor1.getString(0);
                stname = cursor1.getString(3);
                stcomname = cursor1.getString(4);
                stemail = cursor1.getString(5);
                stadress = cursor1.getString(6);
                token = cursor1.getString(7);
                cursor1.moveToNext();
            }
            Log.e("user", "nn" + stname);
            edname.setText(stname);
            edcomname.setText(stcomname);
            edemail.setText(stemail);
            edaddress.setText(stadress);
            cursor1.close();
        }
    }

    private void initview(View view) {
        t_name = (TextInputLayout) view.findViewById(R.id.input_name);
        t_compname = (TextInputLayout) view.findViewById(R.id.input_compnyname);
        t_email = (TextInputLayout) view.findViewById(R.id.input_email);
        t_address = (TextInputLayout) view.findViewById(R.id.input_address);

        edname = (EditText) view.findViewById(R.id.edname);
        edcomname = (EditText) view.findViewById(R.id.edcompany_name);
        edemail = (EditText) view.findViewById(R.id.edemail);
        edaddress = (EditText) view.findViewById(R.id.edadress);

        update = (Button) view.findViewById(R.id.update_profile);

        // All four fields share this one watcher, so any keystroke rechecks every required field.
        edname.addTextChangedListener(this);
        edcomname.addTextChangedListener(this);
        edemail.addTextChangedListener(this);
        edaddress.addTextChangedListener(this);

        update.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only clears errors, which onClick sets; the company name has no check because it is not
        // required.
        if (edname.getText().toString().trim().length() > 0) {
            t_name.setError(null);
        }
        if (edemail.getText().toString().trim().length() > 0) {
            t_email.setError(null);
        }
        if (edaddress.getText().toString().trim().length() > 0) {
            t_address.setError(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in the order name, email, address, so only the first empty field gets an
        // error and focus; whitespace-only text counts as empty, e.g. a name of "  " is flagged
        // even when the email is also empty.
        if (edname.getText().toString().trim().length() == 0) {
            t_name.setError("please enter name");
            t_name.requestFocus();
        } else if (edemail.getText().toString().trim().length() == 0) {
            t_email.setError("please enter email");
            t_email.requestFocus();
        } else if (edaddress.getText().toString().trim().length() == 0) {
            t_address.setError("please enter address");
            t_address.requestFocus();
        } else {
            // The saved strings keep their surrounding spaces, because trim is used only for the
            // checks.
            stname = edname.getText().toString();
            stcomname = edcomname.getText().toString();
            stemail = edemail.getText().toString();
            stemail = edemail.getText().toString();
            stadress = edaddress.getText().toString();
            // The order matters: encryptdata needs profilejson and creates pDialog, and
            // updateprofile needs encryptedData, iv and pDialog.
            makeresultjson();
            encryptdata(profilejson);
            updateprofile();
        }

    }

    private void makeresultjson() {
        profilejson = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a missing UserId or token leaves that
            // key out of the payload.
            profilejson.put("userid", UserId);
            profilejson.put("name", stname);
            profilejson.put("email", stemail);
            profilejson.put("address", stadress);
            profilejson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Shows the progress dialog and encrypts the JSON payload with a fresh random IV.
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(getActivity());
        // The IV is kept in a field because makeencjson sends it next to the cipher text, which
        // the receiver needs in order to decrypt it.
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData);
    }

    private void makeencjson(String encrypteddata, String iv) {
        encjson = new JSONObject();
        try {
            // The request body carries only the cipher text under "Text" and its IV under "Iv";
            // the plain profile is never sent.
            encjson.put("Text", encrypteddata);
            encjson.put("Iv", iv);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateprofile() {
        makeencjson(encryptedData,iv);
        // When offline, the else branch dismisses the dialog that encryptdata already opened, so
        // it does not stay on screen.
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.service-host.example/api/Common/UpdateProfile")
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
                                // status is compared as the string "1"; any other value shows the
                                // server's message and leaves local data untouched.
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    showToast(message);
                                    // Saves the current field text rather than the strings sent,
                                    // so text edited while the request was running is what gets
                                    // stored.
                                    db.updateprofile(edname.getText().toString(), edemail.getText().toString(), edaddress.getText().toString(), UserId);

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
                            // Network or HTTP failures show a generic toast; the detail goes only
                            // to the log.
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

    private void decryptdata(String iv, String encryptedData) {
        // Uses the same key derivation and the given IV as encryptdata, and dismisses pDialog, so
        // a dialog must already exist.
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);
    }
}

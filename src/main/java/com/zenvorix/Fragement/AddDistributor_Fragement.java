/*
 * Collects a new distributor's details from a form, checks them in a fixed order, and posts them
 * to the server as an encrypted request. When the view is created, the stored user id, role,
 * password and token are read from the local database. A submit click validates the fields, builds
 * a plain JSON payload, encrypts it, wraps the ciphertext and IV in a second JSON object and posts
 * that. The progress dialog opened during encryption is dismissed on each exit of the request
 * path. Edits to the watched fields clear the error on any field that is now non-empty.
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
import android.widget.ArrayAdapter;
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

import fr.ganfra.materialspinner.MaterialSpinner;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDistributor_Fragement extends BaseAppFragments implements TextWatcher, View.OnClickListener {
    TextInputLayout t_name, t_cm_name, t_mobile, t_email, t_address, t_kit_limit, t_adhar, t_pan;
    MaterialSpinner spintype;
    EditText edname, ed_cmname, edmobile, edemail, edadress, edkit_limit, edadhar, edpan;
    Button submit;
    EncryptionUtils encryptionUtils;
    DatabaseHandler db;
    String encryptedData;
    String decryptedData;
    String iv;
    /**
     * adddisjson holds the plain payload; encjson is the envelope that is actually sent.
     */
    JSONObject encjson, adddisjson;
    String UserId, RoleId, token;
    /**
     * Company types shown in the spinner; the chosen label is sent unchanged as Companytype.
     */
    String[] type = {
            "Proprietorship",
            "Partnership",
            "LLP",
            "Company"
    };
    ProgressDialog pDialog;
    /**
     * Values captured at submit time; stpass comes from the database, not from the form.
     */
    String stname, stcmname, stmobile, stemail, staddress, stkitlimit, sttype, stadhar, stpan, stpass;

    public AddDistributor_Fragement() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.add_distributor, container, false);
        // The handler must exist before getUserId runs, since that method reads from it.
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        MainActivity.title.setText("Add Distributor");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        getUserId();
        initview(view);
        return view;
    }

    private void initview(View view) {
        t_name = (TextInputLayout) view.findViewById(R.id.input_name);
        t_cm_name = (TextInputLayout) view.findViewById(R.id.input_compnyname);
        t_mobile = (TextInputLayout) view.findViewById(R.id.input_mobile);
        t_email = (TextInputLayout) view.findViewById(R.id.input_email);
        t_address = (TextInputLayout) view.findViewById(R.id.input_address);
        t_kit_limit = (TextInputLayout) view.findViewById(R.id.input_kitlimit);
        t_adhar = (TextInputLayout) view.findViewById(R.id.input_adhar);
        t_pan = (TextInputLayout) view.findViewById(R.id.input_pan);

        spintype = (MaterialSpinner) view.findViewById(R.id.companytype);

        edname = (EditText) view.findViewById(R.id.edname);
        ed_cmname = (EditText) view.findViewById(R.id.edcompany_name);
        edmobile = (EditText) view.findViewById(R.id.edmobile);
        edemail = (EditText) view.findViewById(R.id.edemail);
        edadress = (EditText) view.findViewById(R.id.edadress);
        edkit_limit = (EditText) view.findViewById(R.id.edkitlimit);
        edadhar = (EditText) view.findViewById(R.id.edadhar);
        edpan = (EditText) view.findViewById(R.id.edpan);

        submit = (Button) view.findViewById(R.id.submit);

        // Aadhar and PAN get no watcher, so their errors are cleared only when one of these six
        // fields changes.
        edname.addTextChangedListener(this);
        ed_cmname.addTextChangedListener(this);
        edmobile.addTextChangedListener(this);
        edemail.addTextChangedListener(this);
        edadress.addTextChangedListener(this);
        edkit_limit.addTextChangedListener(this);


        submit.setOnClickListener(this);

        ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, type);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spintype.setAdapter(aa);

    }


    /**
     * Copies session values from the cursor: column 0 is the user id, 1 the role, 2 the password
     * and 7 the token. Every row is walked, so with several rows the last one wins. With no rows
     * or a null cursor the fields stay null.
     */
    private void getUserId() {


        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                stpass = cursor1.getString(2);
                token = cursor1.getString(7);

                cursor1.moveToNext();
            }
            cursor1.close();
        }
    }


    /**
     * Checks fields top to bottom and stops at the first failure, showing its error and focusing
     * it, so only one error appears per click. The mobile check only needs at least 10 characters
     * after trimming, so 9 digits fail and 12 pass. The email check matches the untrimmed text, so
     * a trailing space fails it.
     */
    @Override
    public void onClick(View v) {

        if (edname.getText().toString().trim().length() == 0) {

            t_name.setError("please enter your name");
            t_name.requestFocus();
        } else if (ed_cmname.getText().toString().trim().length() == 0) {

            t_cm_name.setError("please enter Company name");
            t_cm_name.requestFocus();
        } else if (edmobile.getText().toString().trim().length() < 10) {
            t_mobile.setError("please enter Valid Mobile No");
            t_mobile.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edemail.getText().toString()).matches()) {
            t_email.setError("Email address should contains a valid mail_id format !!");
            t_email.requestFocus();

        } else if (edadress.getText().toString().trim().length() == 0) {
            t_address.setError("please enter Address");
            t_address.requestFocus();
        } else if (edkit_limit.getText().toString().trim().length() == 0) {
            t_kit_limit.setError("please enter Kit Limit");
            t_kit_limit.requestFocus();
        } else if (edadhar.getText().toString().trim().length() == 0) {
            t_adhar.setError("please enter Adhar No.");
            t_adhar.requestFocus();
        } else if (edpan.getText().toString().trim().length() == 0) {
            t_pan.setError("please enter Pan No.");
            t_pan.requestFocus();
        } else {
            // Values are stored untrimmed; trimming was used only for validation.
            stname = edname.getText().toString();
            stcmname = ed_cmname.getText().toString();
            stmobile = edmobile.getText().toString();
            stemail = edemail.getText().toString();
            staddress = edadress.getText().toString();
            stkitlimit = edkit_limit.getText().toString();
            sttype = spintype.getSelectedItem().toString();
            stadhar = edadhar.getText().toString();
            stpan = edpan.getText().toString();

            // Order matters: the payload must exist before encryption, and encryption sets the IV,
            // ciphertext and progress dialog that ADDDistributor uses.
            makedisjson();
            encryptdata(adddisjson);
            ADDDistributor();
        }
    }


    /**
     * Builds the plain request body from the captured form values and the session values read in
     * getUserId. org.json drops a key whose value is null, so if no user row was found, UserId,
     * Password and Token are absent rather than empty.
     */
    private void makedisjson() {
        adddisjson = new JSONObject();
        try {
            adddisjson.put("Name", stname);
            adddisjson.put("CompanyName", stcmname);
            adddisjson.put("Mobile", stmobile);
            adddisjson.put("Password", stpass);
            adddisjson.put("Email", stemail);
            adddisjson.put("Address", staddress);
            adddisjson.put("KitLimit", stkitlimit);
            adddisjson.put("UserId", UserId);
            adddisjson.put("PAN", stpan);
            adddisjson.put("Companytype", sttype);
            adddisjson.put("Aadhar", stadhar);
            adddisjson.put("Token", token);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //encrypt data
    private void encryptdata(JSONObject adddisjson) {
        // The dialog is opened here rather than in ADDDistributor, and each branch of that method
        // dismisses it.
        pDialog = CommonParams.createProgressDialog(getActivity());

        // The value from getSalt(16) serves as the IV and is sent with the ciphertext in
        // makeencjson, so the receiver gets both.
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(adddisjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData + "/n" + iv);

    }

    //encryptjson
    private void makeencjson(String encrypteddata, String iv) {
        // The envelope carries the ciphertext under Text and the IV under Iv.
        encjson = new JSONObject();


        try {
            encjson.put("Text", encrypteddata);
            encjson.put("Iv", iv);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //decrypt data
    private void decryptdata(String iv, String encryptedData) {
        // Passes the same key arguments as encryptdata, and dismisses the progress dialog
        // afterwards.
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);

    }


    //api call to add a distributor
    private void ADDDistributor() {
        // The envelope is rebuilt from the current encryptedData and iv on each call, so it
        // reflects the latest encryption.
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.wallet-service.example/api/MstDistributor/AddDistributor")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                // getString throws JSONException if status or message is missing,
                                // which reaches the catch below and shows a generic toast.
                                String successCode = response.getString("status");
                                String message = response.getString("message");


                                // getString also turns a numeric status into text, so both 1 and
                                // "1" match here.
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    showToast("user added successfully");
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
            // No request is sent, but the dialog opened in encryptdata still has to be closed.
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

    /**
     * Runs after any watched field changes and rechecks every field, not just the edited one. For
     * example, typing in the name field also clears a stale PAN error if PAN already has text.
     */
    @Override
    public void afterTextChanged(Editable s) {


        if (edname.getText().toString().trim().length() > 0) {
            t_name.setError(null);

        }

        if (ed_cmname.getText().toString().trim().length() > 0) {
            t_cm_name.setError(null);

        }
        if (edmobile.getText().toString().trim().length() > 0) {
            t_mobile.setError(null);

        }
        if (edemail.getText().toString().trim().length() > 0) {
            t_email.setError(null);

        }
        if (edadress.getText().toString().trim().length() > 0) {
            t_address.setError(null);

        }
        if (edkit_limit.getText().toString().trim().length() > 0) {
            t_kit_limit.setError(null);

        }
        if (edadhar.getText().toString().trim().length() > 0) {
            t_adhar.setError(null);

        }
        if (edpan.getText().toString().trim().length() > 0) {
            t_pan.setError(null);

        }
    }
}

/*
 * Sends a distributor recharge from a mobile number, an amount and an optional remark. Submit
 * checks the inputs, builds plain JSON from them plus the stored user id and token, encrypts it
 * with a fresh IV, wraps the cipher text and IV as Text and Iv, and posts it. The reply's message
 * is shown whatever the status.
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

/**
 * Acts as the text watcher for the mobile and amount fields and as the click listener for the
 * single submit button.
 */
public class Recharge_Distributor_Fragement  extends BaseAppFragments implements TextWatcher,View.OnClickListener {
    DatabaseHandler db;
    /**
     * Filled from the stored user row, and from the inputs once submit passes validation.
     */
    String UserId,RoleId,token,stmobile,stamount,stremark,stpass,stkit,stkitlimit;
    EditText edmobile,edamount,edremark;
    TextInputLayout t_amount,t_mobile;
    Button Submit;
    EncryptionUtils encryptionUtils;
    String encryptedData, iv,decryptedData;
    JSONObject encjson,disjson;
    ProgressDialog pDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.recharger_distributor,container,false);
        MainActivity.title.setText("Recharge Distributor");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        db=new DatabaseHandler(getActivity());
        encryptionUtils=new EncryptionUtils(getActivity());
        getUserId();
        initview(view);
        return view;

    }

    /**
     * With several rows the loop keeps the last row's values, and with none the fields stay null.
     * Column 7 is the token sent with the request.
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
            cursor.close();
        }
    }

    private void initview(View view) {
        edmobile=(EditText)view.findViewById(R.id.edmobile);
        edamount=(EditText)view.findViewById(R.id.edamount);
        edremark=(EditText)view.findViewById(R.id.edremark);
        t_mobile=(TextInputLayout)view.findViewById(R.id.input_mobile);
        t_amount=(TextInputLayout)view.findViewById(R.id.input_amount);
        Submit=(Button)view.findViewById(R.id.submit);
        edmobile.addTextChangedListener(this);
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
     * Clears each field's error once it has text. The remark field has no watcher and is never
     * required.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (edmobile.getText().toString().trim().length()>0){
            t_mobile.setError(null);
        }
        if (edamount.getText().toString().trim().length()>0){
            t_amount.setError(null);
        }
    }

    /**
     * The checks run in order. A trimmed mobile shorter than 10 characters fails first; for
     * example, 98765 gives the mobile error. Next, an empty amount fails. Only when both pass are
     * the values saved, and the request is then built, encrypted and sent in that order.
     */
    @Override
    public void onClick(View view) {
        if (edmobile.getText().toString().trim().length()<10){
            t_mobile.setError("please enter valid mobile no");
            t_mobile.requestFocus();
        }else if (edamount.getText().toString().trim().length()==0){
            t_amount.setError("please enter amount");
            t_amount.requestFocus();
        }else {
            stmobile=edmobile.getText().toString();
            stamount=edamount.getText().toString();
            stremark=edremark.getText().toString();
            makekitjson();
            encryptdata(disjson);
            ADDKit();
        }
    }

    /**
     * Builds the body with the field names the endpoint reads. The amount and remark are sent as
     * text, exactly as typed.
     */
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
     * Creates the progress dialog and encrypts the body with a new 16-character IV. ADDKit reads
     * encryptedData and iv, so it must run after this.
     */
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData + "/n" + iv);
    }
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
     * Posts the wrapped request, and both success and failure show the server's message. A reply
     * without status or message still closes the dialog but shows nothing.
     */
    private void ADDKit() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.rechargeportal.example/api/MstDistributor/RechargeDistributor")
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
                                    showToast(message);

                                } else {
                                    pDialog.dismiss();
                                    showToast(message);

                                }

                            } catch (JSONException e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            pDialog.dismiss();
                            Log.d("error", "" + error);
                            showToast("Something happen wrong");

                        }
                    });

        } else {
            pDialog.dismiss();
            showToast("No internet connection");

        }

    }
}

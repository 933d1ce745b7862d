/*
 * Presents a form that sends kits to a mobile number. It loads the signed-in user's id, token and
 * kit limit from DatabaseHandler, shows the limit, and validates input on submit. The submit path
 * runs makekitjson, then encryptdata, which also opens the progress dialog, then ADDKit. ADDKit
 * wraps the ciphertext and IV and posts them, and each of its outcomes dismisses the dialog and
 * shows a toast.
 */
package com.zenvorix.Fragement;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class KitTransfer_Fragement extends BaseAppFragments implements TextWatcher,View.OnClickListener {
    EditText mobileno,kits,perkitprice,remark,kitavailable;
    TextInputLayout t_mobile,t_kit;
    String stcmname,stmobile,stkit,stremark,stkitlimit,UserId,RoleId,stpass;
    Button submit;
    DatabaseHandler db;
    EncryptionUtils encryptionUtils;
    ProgressDialog pDialog;
    /**
     * iv and encryptedData are written by encryptdata and read by ADDKit; token is loaded in
     * getUserId and sent in kitjson.
     */
    String iv,encryptedData,token;
    JSONObject encjson,kitjson;
    String decryptedData;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kittransfer, container, false);
        MainActivity.title.setText("Kit Transfer");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        db=new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        // getUserId must run before initiview, because initiview copies stkitlimit into the
        // available-kits field.
        getUserId();
        initiview(view);

        return view;
    }
    private void initiview(View view)
    {
        mobileno=(EditText) view.findViewById(R.id.edmobile);
        kits=(EditText) view.findViewById(R.id.edkit);
        perkitprice=(EditText) view.findViewById(R.id.edkitprice);
        remark=(EditText) view.findViewById(R.id.edremark);
        kitavailable=(EditText) view.findViewById(R.id.edkitavailable);
        t_mobile=(TextInputLayout) view.findViewById(R.id.input_mobile);
        t_kit=(TextInputLayout) view.findViewById(R.id.input_kit);
        submit=(Button) view.findViewById(R.id.submit);
        mobileno.addTextChangedListener(this);
        kits.addTextChangedListener(this);
        submit.setOnClickListener(this);
        kitavailable.setText(stkitlimit);
    }
    // Reads the stored user row: id, role, password, token and kit limit
    private void getUserId()
    {
        // The loop overwrites the fields on every row, so with several rows the last one wins.
        // Columns are read by position (0, 1, 2, 7 and 10), which ties this code to the table's
        // column order.
        Cursor c1=db.getUserId();
        if(c1!=null )
        {
            c1.moveToFirst();
            for(int i=0;i<c1.getCount();i++)
            {
                UserId=c1.getString(0);
                RoleId=c1.getString(1);
                stpass= c1.getString(2);
                token= c1.getString(7);
                stkitlimit= c1.getString(10);
                c1.moveToNext();
            }
            // Only whether a token exists is logged, not its value.
            Log.e("user", "token loaded: " + (token != null));
            c1.close();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)  {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both fields share this watcher, so every edit rechecks both and clears the error on
        // whichever one now has content.
        if (mobileno.getText().toString().trim().length() > 0) {
            t_mobile.setError(null);
        }
        if (kits.getText().toString().trim().length() > 0) {
            t_kit.setError(null);
        }

    }

    @Override
    public void onClick(View view) {
        if(view==submit)
        {
            // The trimmed length must be at least 10. For example, "9876543" (7 characters) sets
            // the error, while a 10-character entry passes to the kit check.
            if (mobileno.getText().toString().trim().length() < 10) {
                t_mobile.setError("please enter valid mobile no");
                t_mobile.requestFocus();
            }
            else  if (kits.getText().toString().trim().length() == 0) {
                t_kit.setError("please enter kits value");
                t_kit.requestFocus();
            }
            else
            {
                stmobile=mobileno.getText().toString();
                stkit= kits.getText().toString();
                stremark= remark.getText().toString();
                // Each step reads a field the previous one set: kitjson for encryptdata, then
                // encryptedData and iv for ADDKit.
                makekitjson();
                encryptdata(kitjson);
                ADDKit();
            }
        }

    }
    private void makekitjson()
    {
        kitjson = new JSONObject();
        try
        {
            kitjson.put("userId", UserId);
            kitjson.put("Kits", stkit);
            kitjson.put("MobileTo", stmobile);
            kitjson.put("Remarks", stremark);
            kitjson.put("Token", token);
        } catch (Exception e)
        { e.printStackTrace(); }
    }
    private void encryptdata(JSONObject operatorjson)
    {
        // The dialog is created here and dismissed on every path in ADDKit, so encryptdata must
        // run before ADDKit for pDialog to be set.
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv= encryptionUtils.getSalt(16);
        // Uses a fresh 16-character IV per submit with the same getKey derivation; the IV travels
        // alongside the ciphertext.
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(),encryptionUtils.getKey("YOUR_ENCRYPTION_KEY",16), iv);
        Log.e("encryptedData data is","nn"+encryptedData+ "/n"+iv);
    }
    private void makeencjson(String encrypteddata,String iv)
    {
        encjson = new JSONObject();
        try
        {
            encjson.put("Text", encrypteddata);
            encjson.put("Iv", iv);
        } catch (Exception e)
        { e.printStackTrace(); }
    }
    private void ADDKit()
    {
        makeencjson(encryptedData,iv);
        // Even with no connection, the dialog opened in encryptdata is dismissed before the toast.
        if(isInternetOn())
        {
            AndroidNetworking.post("https://api.payservice.example/api/Common/AddKits")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response",response.toString());
                            try
                            {
                                String successCode=response.getString("status");
                                String message=response.getString("message");
                                // Both branches dismiss the dialog and show the server's message;
                                // the status only decides which branch, not the outcome on screen.
                                if(successCode.equals("1"))
                                {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                                else
                                {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            }
                            catch (JSONException e1)
                            {
                                // A reply without status or message dismisses the dialog but shows
                                // no toast.
                                pDialog.dismiss();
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
        }
        else
        {
            pDialog.dismiss();
            showToast("No internet connection");
        }
    }

}

/*
 * Shows one beneficiary's details passed in through the launching intent and lets the user
 * activate or deactivate it, verify it, send money to it, or open the add-beneficiary screen. The
 * user id, role, name, mobile and token are read once from the local database; together with the
 * remitter and beneficiary ids they go into every request body. Each server action follows the
 * same sequence: a builder method fills a JSONObject, encryptdata turns it into the shared
 * ciphertext and IV fields and creates the progress dialog, and a request method wraps those
 * fields in a Text/Iv envelope and POSTs it with AndroidNetworking. A reply whose status is "1"
 * counts as success and updates the screen; any other status shows the server's message.
 */
package com.zenvorix.AllActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.Fragement.History_Fragement;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppCompactActivity;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.DatabaseHandler;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.json.JSONException;
import org.json.JSONObject;

public class Remiter_Detail extends BaseAppCompactActivity implements View.OnClickListener {
    /**
     * onClick compares views by identity, so each button must be the instance init gets from
     * findViewById.
     */
    Button zenvorix, active, deactive, verify, addbenifeciry;
    TextView ben_name, bank_ifsc, ben_account, enable_imps, enable_neft, status, veri_status;
    CardView cardView;
    /**
     * remiter_id and ben_id come from the intent and go into every request body; value decides
     * whether the detail card is shown.
     */
    String value, remiter_id, ben_id;
    /**
     * The st* detail fields are copied from the intent only when value is not "No"; sttxnmode and
     * stamount are set by the transfer dialog just before makeamountjson reads them.
     */
    String stname, staccount, stifsc, stenableimps, stenableneft, ststatus, stveri_status,
            sttxnmode, stamount;
    DatabaseHandler db;
    /**
     * Filled by getUserId_2; if the user table has no rows they stay null, and JSONObject.put with
     * a null value leaves that key out of the request body.
     */
    String UserId, RoleId, name, mobile, token;
    EncryptionUtils encryptionUtils;
    ProgressDialog pDialog;
    /**
     * encryptedData and iv are written by encryptdata and read by makeencjson, so one request's
     * ciphertext and IV sit here between those two calls.
     */
    String encryptedData, iv, decryptedData;
    /**
     * Each request body is rebuilt from scratch on every click, so no keys carry over from an
     * earlier request.
     */
    JSONObject statechangejson, verifyjson, encjson, amountjson;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remiterdetail);
        setUpToolbarByName("ZenvoRix");
        // db must exist before getUserId_2 queries it, and the encryption helper must exist before
        // any button press encrypts a body.
        db = new DatabaseHandler(Remiter_Detail.this);
        encryptionUtils = new EncryptionUtils(Remiter_Detail.this);
        getUserId_2();
        init();
    }
    private void getUserId_2() {
        // Every row overwrites the same fields, so after the loop they hold the last row's values;
        // columns 0, 1, 3, 7 and 9 are read by position, so they follow the table's column order,
        // and with zero rows the loop body never runs.
        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            cursor1.moveToFirst();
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
    private void init() {
        cardView = (CardView) findViewById(R.id.card_view);
        verify = (Button) findViewById(R.id.verify);
        zenvorix = (Button) findViewById(R.id.zenvorix);
        active = (Button) findViewById(R.id.active);
        deactive = (Button) findViewById(R.id.deactivate);
        addbenifeciry = (Button) findViewById(R.id.addbenifecery);
        ben_name = (TextView) findViewById(R.id.benificery_name);
        ben_account = (TextView) findViewById(R.id.benificery_account);
        bank_ifsc = (TextView) findViewById(R.id.bank_ifsc);
        enable_imps = (TextView) findViewById(R.id.enabled_imps);
        enable_neft = (TextView) findViewById(R.id.enabled_neft);
        status = (TextView) findViewById(R.id.status);
        veri_status = (TextView) findViewById(R.id.veri_status);
        Intent i = getIntent();
        // value is compared with equals, so the intent must carry it; "No" hides the card, and any
        // other value shows it and reads the remaining extras.
        value = i.getStringExtra("value");
        remiter_id = i.getStringExtra("remiter_id");
        ben_id = i.getStringExtra("ben_id");
        if(value.equals("No")){
            cardView.setVisibility(View.GONE);
        }
        else {
            cardView.setVisibility(View.VISIBLE);
            stname = i.getStringExtra("b_name");
            staccount = i.getStringExtra("b_acc");
            stifsc = i.getStringExtra("b_ifsc");
            stenableimps = i.getStringExtra("enable_imps");
            stenableneft = i.getStringExtra("enable_neft");
            ststatus = i.getStringExtra("status");
            stveri_status = i.getStringExtra("veri_status");
            ben_name.setText(stname);
            ben_account.setText(staccount);
            bank_ifsc.setText(stifsc);
            enable_imps.setText(stenableimps);
            enable_neft.setText(stenableneft);
            status.setText(ststatus);
            veri_status.setText(stveri_status);
            // Only the exact text "V" hides Verify; any other verification status leaves the
            // button visible.
            if(stveri_status.equals("V")){
                verify.setVisibility(View.GONE);
            }
            // Exactly one of Activate and Deactivate is shown: the exact text "ACTIVE" offers
            // deactivation, and anything else, for example "Active", offers activation.
            if(ststatus.equals("ACTIVE")){
                deactive.setVisibility(View.VISIBLE);
                active.setVisibility(View.GONE);
            }
            else {
                deactive.setVisibility(View.GONE);
                active.setVisibility(View.VISIBLE);
            }
        }
        verify.setOnClickListener(this);
        zenvorix.setOnClickListener(this);
        active.setOnClickListener(this);
        deactive.setOnClickListener(this);
        addbenifeciry.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if (view == addbenifeciry){
            Intent intent = new Intent(Remiter_Detail.this,AddBenificary.class);
            intent.putExtra("remiter_id",remiter_id);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        }
        if (view == active){
            // Order matters: the body is built first, then encryptdata stores its ciphertext and
            // IV and creates pDialog, and only then does ChangeState wrap and send it. Calling
            // ChangeState first would send the previous click's data or reach a null dialog.
            makestatejson("Active");
            encryptdata(statechangejson);
            ChangeState("Active");
        }
        if (view == deactive){
            makestatejson("Deactive");
            encryptdata(statechangejson);
            ChangeState("Deactive");
        }
        if (view == verify){
            makeverifyjson();
            encryptdata(verifyjson);
            Verify();
        }
        if(view == zenvorix){
            showChangeLangDialog();
        }
    }
    /**
     * state is "Active" or "Deactive" from onClick; it is sent as ActionName, and ChangeState uses
     * the same word to choose its screen update.
     */
    private void makestatejson(String state) {
        statechangejson = new JSONObject();
        try {
            statechangejson.put("userId", UserId);
            statechangejson.put("RemitterId", remiter_id);
            statechangejson.put("BeneId", ben_id);
            statechangejson.put("ActionName",state);
            statechangejson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The keys differ from the state-change body (RemitterID and Id versus RemitterId and BeneId);
     * renaming one changes what that endpoint receives.
     */
    private void makeverifyjson() {
        verifyjson = new JSONObject();
        try {
            verifyjson.put("userId", UserId);
            verifyjson.put("RemitterID", remiter_id);
            verifyjson.put("Id", ben_id);
            verifyjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Encrypts the request body with a fresh IV; the result is sent by the following API call
    private void encryptdata(JSONObject operatorjson) {
        // pDialog is created here rather than in the request methods, so every request depends on
        // encryptdata having run first; the branches for a parsed status, a network error and no
        // connection each dismiss it.
        pDialog = CommonParams.createProgressDialog(Remiter_Detail.this);
        // A new 16-character IV is drawn for each call, and makeencjson sends it unencrypted
        // beside the ciphertext; only the IV changes between requests, because the key comes from
        // the same getKey call every time.
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
    }
    /**
     * The envelope looks like {"Text": "<ciphertext>", "Iv": "<iv>"} and is the only body all
     * three endpoints receive.
     */
    private void makeencjson(String encrypteddata,String iv) {
        encjson = new JSONObject();
        try {
            encjson.put("Text", encrypteddata);
            encjson.put("Iv", iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * state is final so the anonymous listener can read it when the reply arrives.
     */
    private void ChangeState(final String state) {
        makeencjson(encryptedData,iv);
        // When isInternetOn reports no connection, nothing is sent; the dialog is dismissed and a
        // toast is shown instead.
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.moneyapp.example/api/MoneyTransfer/BeneStateChange")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                // getString throws JSONException if status or message is missing,
                                // so such a reply goes to the catch block, which only prints the
                                // stack trace.
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                // Only the string "1" is success; a reply such as
                                // {"status":"0","message":"Invalid"} shows "Invalid".
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    if(state.equals("Active")){
                                        showToast("Activate Sucessfully");
                                        // The label becomes "Active" here, not the "ACTIVE" form
                                        // init checks, and the button swap follows init's rule:
                                        // the button for the state just reached is hidden.
                                        status.setText("Active");
                                        active.setVisibility(View.GONE);
                                        deactive.setVisibility(View.VISIBLE);
                                    }
                                    if(state.equals("Deactive")){
                                        status.setText("Deactive");
                                        showToast("Deactivate Sucessfully");
                                        active.setVisibility(View.VISIBLE);
                                        deactive.setVisibility(View.GONE);
                                    }

                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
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
    /**
     * Uses the same envelope and status handling as ChangeState; on success it only shows a toast
     * and leaves the labels and the Verify button unchanged.
     */
    private void Verify() {
        makeencjson(encryptedData,iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.moneyapp.example/api/MoneyTransfer/VerifyBeneficiary")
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
                                    showToast("Verified Sucessfully");
                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError error) {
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

    public void showChangeLangDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.zenvorix_dialog, null);
        dialogBuilder.setView(dialogView);
        final EditText amount = (EditText) dialogView.findViewById(R.id.edamount);
        final MaterialSpinner spin = (MaterialSpinner) dialogView.findViewById(R.id.txnmode);
        // The text of the chosen item is sent unchanged as TxnMode, for example "NEFT".
        final String country[] = {"IMPS", "NEFT"};
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, country);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(aa);
        dialogBuilder.setTitle("ZenvoRix");
        // Because the dialog is not cancelable, the back key and outside touches keep it open; it
        // closes only through Cancel or a valid Submit.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage("Money Transfer");
        final DialogInterface.OnClickListener submit = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only emptiness is checked: "   " is rejected, but any non-blank text such as
                // "abc" passes, and the untrimmed text is what gets sent.
                if (amount.getText().toString().trim().length() == 0) {
                    amount.setError("please enter amount");
                } else if(spin.getSelectedItem().toString().equals("Txn Mode")){
                    spin.setError("please select Txn Mode");
                }
                else {
                    // Both fields must be set before makeamountjson reads them; the dialog closes
                    // right after the request is queued, before any reply arrives.
                    sttxnmode = spin.getSelectedItem().toString();
                    stamount = amount.getText().toString();
                    makeamountjson();
                    encryptdata(amountjson);
                    ZenvoRix();
                    dialog.dismiss();
                }
            }
        };
        // The listener is set on the shown button below, so that a field error keeps the dialog open.
        dialogBuilder.setPositiveButton("Submit", null);
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        final AlertDialog b = dialogBuilder.create();
        // show must come first, because AlertDialog creates its buttons when shown, and getButton
        // returns null before that.
        b.show();
        b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Routing the click through submit with BUTTON_POSITIVE reuses its validation; the
                // dialog closes only when submit calls dismiss.
                submit.onClick(b, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }
    private void makeamountjson() {
        amountjson = new JSONObject();
        try {
            amountjson.put("userId", UserId);
            amountjson.put("RemitterID", remiter_id);
            amountjson.put("BeneficiaryID", ben_id);
            // The amount is sent as the text typed, so an entry of 500 goes out as the string
            // "500", not a number.
            amountjson.put("TotalAmount", stamount);
            amountjson.put("TxnMode", sttxnmode);
            amountjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the transfer body built by makeamountjson; on success it replaces the current content
     * with a new History_Fragement through replaceFragment.
     */
    private void ZenvoRix() {
        makeencjson(encryptedData,iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.moneyapp.example/api/MoneyTransfer/MakeDMT")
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
                                    showToast("Money Transfer Sucessfully");
                                    // Swapping in the history fragment happens only on status "1";
                                    // on a failed transfer the user stays on this screen with the
                                    // server's message.
                                    replaceFragment(Remiter_Detail.this, new History_Fragement(),
                                            History_Fragement.class.getSimpleName(), true);
                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError error) {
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

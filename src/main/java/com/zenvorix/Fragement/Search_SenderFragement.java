/*
 * Builds a Send Money search screen: it inflates the search layout, sets the shared MainActivity
 * title bar, loads the signed-in user's id, role, token, name and mobile from the local database,
 * and binds the sender list view. The request helpers rely on fields they share and must run in
 * order. makedisjson fills senderjson. encryptdata opens pDialog and turns senderjson into
 * encryptedData and iv. SearchSender wraps those into encjson and posts it. On status "1",
 * decryptdata decrypts the reply's data with the reply's iv into decryptedData and closes the
 * dialog. parsedistributorjson reads a JSON array of records into DisModel objects.
 */
package com.zenvorix.Fragement;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.DatabaseHandler;
import com.zenvorix.model.DisModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_SenderFragement extends BaseAppFragments{

    EasyRecyclerView recyclerview;
    DatabaseHandler db;
    /**
     * The request helpers pass state through these fields. encryptedData and iv first hold the
     * outgoing ciphertext and then the server's reply, and decryptedData holds the plain reply.
     */
    String UserId,RoleId,decryptedData,encryptedData,iv,token,name,mobile,stamount,stprovider_id;
    /**
     * Created in encryptdata and dismissed on every outcome of SearchSender, so it is null until
     * encryptdata has run.
     */
    ProgressDialog pDialog;
    JSONObject senderjson,encjson;
    EncryptionUtils encryptionUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_sender, container, false);

        // MainActivity's title and back controls are static views shared across fragments, so each
        // fragment sets them again when its view is created.
        MainActivity.title.setText("Send Money");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);

        // db must exist before getUserId runs, because getUserId reads the session from it.
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        getUserId();
        initview(view);
        return view;
    }

    private void initview(View view) {
        recyclerview = (EasyRecyclerView) view.findViewById(R.id.sender_list);
    }

    private void getUserId(){
        Cursor cursor1 = db.getUserId();
        if(cursor1 != null){
            cursor1.moveToFirst();
            // Each row overwrites the fields, so with several rows the last one wins. With zero
            // rows the loop body never runs and the fields keep their earlier values, which are
            // null on first creation.
            for(int i=0;i<cursor1.getCount();i++){
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                // Values are read by column position (0 id, 1 role, 3 name, 7 token, 9 mobile), so
                // reordering the table's columns silently changes what lands in each field.
                token = cursor1.getString(7);
                name = cursor1.getString(3);
                mobile = cursor1.getString(9);
                cursor1.moveToNext();
            }
            Log.e("user","nn"+UserId);
            Log.e("name","nn"+name);
            Log.e("mobile","nn"+mobile);
            cursor1.close();
        }
    }

    /**
     * The body carries the session's userId and Token, so getUserId must have run first. Android's
     * JSONObject.put drops a key whose value is null instead of storing it.
     */
    private void makedisjson(int startpage){
        senderjson = new JSONObject();
        try {
            senderjson.put("userId",UserId);
            senderjson.put("Mobile","");
            senderjson.put("Token",token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is opened here so that every later outcome of SearchSender has one to dismiss.
     * getSalt(16) makes a fresh IV for each request, and the same getKey(..., 16) derivation is
     * used again in decryptdata.
     */
    private void encryptdata(JSONObject operatorjson){
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is","nn"+encryptedData + "/n" + iv);
    }

    /**
     * The server receives the ciphertext under Text and its IV under Iv and needs both to decrypt,
     * so the two must come from the same encryptdata call.
     */
    private void makeencjson(String encrypteddata,String iv){
        encjson = new JSONObject();
        try {
            encjson.put("Text",encrypteddata);
            encjson.put("Iv",iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypts with the IV that came back in the reply, not the one that was sent. Dismissing here
     * ends the progress dialog opened in encryptdata.
     */
    private void decryptdata(String iv,String encryptedData){
        decryptedData = encryptionUtils.getDecryptedData(encryptedData,encryptionUtils.getKey("YOUR_ENCRYPTION_KEY",16),iv);
        pDialog.dismiss();
    }

    /**
     * pDialog is used on every path, so encryptdata must have run first. Only status "1" carries
     * iv and data; any other status shows the server's message. A JSONException closes the dialog
     * and shows an error.
     */
    private void SearchSender(){
        // Reads encryptedData and iv as encryptdata left them, so calling this without encryptdata
        // first sends stale or null values.
        makeencjson(encryptedData,iv);
        if(isInternetOn()){
            AndroidNetworking.post("https://api.remitservice.example/api/MoneyTransfer/SearchRemitter")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response",response.toString());
                            String successCode;
                            try {
                                // getString throws JSONException when status or message is
                                // missing, which sends control to the catch below. message is read
                                // even on success.
                                successCode = response.getString("status");
                                String message = response.getString("message");
                                if(successCode.equals("1")){
                                    // The reply's iv and data overwrite the request's fields
                                    // before decryption.
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv,encryptedData);
                                }else{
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
                            Log.d("error",""+anError);
                            showToast("Something happen wrong");
                        }
                    });
        }else{
            pDialog.dismiss();
            showToast("No internet connection");
        }
    }

    /**
     * Expects the plain reply to be a top-level JSON array. A missing key in any entry throws, and
     * the catch then stops processing the remaining entries. An empty array produces no models.
     */
    private void parsedistributorjson(String decryptedData){
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            Log.e("jsonarray","ni" + jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DisModel model = new DisModel();
                model.setName(jsonObject.getString("Name"));
                model.setMobile(jsonObject.getString("Mobile"));
                model.setBalance(jsonObject.getString("Balance"));
                model.setRetailerbalance(jsonObject.getString("RetailerBalance"));
                model.setStatus(jsonObject.getString("Active"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

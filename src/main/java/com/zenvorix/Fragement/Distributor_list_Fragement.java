/*
 * Shows the distributor list for the logged-in user and lets it be filtered by name, mobile or
 * both. On creation it reads the user's id, role and token from the local database and builds a
 * first-page request. That request is encrypted with a fresh IV and posted as ciphertext plus IV.
 * On status "1", the returned IV and data are decrypted and parsed into DisModel rows on a new
 * adapter. The fields iv, encryptedData, encjson and pDialog are shared by these steps, so
 * encryptdata must run before GetDistributor or GetSearchData reads them. The initial load and
 * every search post to the same API path and differ only in the filter keys of the payload.
 */
package com.zenvorix.Fragement;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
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
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.zenvorix.Adapter.Mdistributor_Adapter;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.DatabaseHandler;
import com.zenvorix.model.DisModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks from both the add button and the search button, which are told apart by reference
 * in onClick.
 */
public class Distributor_list_Fragement extends BaseAppFragments implements View.OnClickListener{

    DatabaseHandler db;
    ProgressDialog pDialog;
    EncryptionUtils encryptionUtils;
    FloatingActionButton fab;

    Mdistributor_Adapter adapter;
    EasyRecyclerView dslist;

    /**
     * These hold the latest request's IV and ciphertext until a successful response replaces them
     * with its own iv and data.
     */
    String iv, encryptedData, decryptedData;
    /**
     * Set by getUserId from the last cursor row, and left null when the cursor has no rows.
     * org.json's put with a null value then leaves that key out of the payload.
     */
    String UserId, RoleId, mobile, name, token;
    JSONObject encjson, disjson, namejson, mobilejson, bothjson;
    List<DisModel> dislist;

    EditText edname, edmobile;
    Button search;
    String  stprovider_id, stamount;

    /**
     * Sent as startPage by every request builder, with endPage fixed at "20".
     */
    int startpage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mdistributor, container, false);
        MainActivity.title.setText("Distributor List");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        // getUserId must run before makedisjson copies its values. initview must run before a
        // response arrives, because decryptdata sets the adapter on dslist.
        getUserId();
        initview(view);
        // makedisjson fills disjson, encryptdata turns it into iv and encryptedData and creates
        // the dialog, and GetDistributor wraps those values and posts them.
        makedisjson(startpage);
        encryptdata(disjson);
        GetDistributor();

        return view;

    }

    private void initview(View view) {
        dslist = (EasyRecyclerView) view.findViewById(R.id.disributorlist);
        dslist.setLayoutManager(new LinearLayoutManager(getActivity()));
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        edname = (EditText) view.findViewById(R.id.sname);
        edmobile = (EditText) view.findViewById(R.id.smobile);
        search = (Button)view.findViewById(R.id.search);
        // Both buttons use this fragment as their listener.
        search.setOnClickListener(this);

    }

    /**
     * Reads columns 0, 1, 7, 3 and 9 from each row in turn, so the last row's values remain. An
     * empty cursor leaves every field unset.
     */
    private void getUserId() {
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

    /**
     * The page number goes in as a string, so 1 becomes "1". The parameter shadows the field.
     */
    private void makedisjson(int startpage) {

        disjson = new JSONObject();
        try {
            disjson.put("userId", UserId);
            disjson.put("startPage", String.valueOf(startpage));
            disjson.put("endPage", "20");
            disjson.put("RoleId", RoleId);
            disjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the dialog that the following send later dismisses, and takes a new IV from
     * getSalt(16). It then encrypts the JSON text under the key returned by getKey with length 16.
     */
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
    }


    private void makeencjson(String encrypteddata, String iv ){
        // This is rebuilt from the values passed in on every send, so it must run after
        // encryptdata has set them.
        encjson = new JSONObject();
        try {
            encjson.put("Text",encrypteddata );
            encjson.put("Iv",iv );


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Decrypts with the same key derivation and the IV the server returned. A new list and adapter
     * replace the old ones, so each result set replaces the previous rows.
     */
    private void decryptdata(String iv, String encryptedData) {
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);
        dislist = new ArrayList<>();
        adapter =new Mdistributor_Adapter(getActivity());
        dslist.setAdapter(adapter);
        parsedistributorjson(decryptedData);
    }

    /**
     * Wraps the current iv and encryptedData and posts them at MEDIUM priority. With no
     * connection, nothing is sent and the dialog is closed.
     */
    private void GetDistributor () {
        makeencjson(encryptedData, iv );
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.payments.example/api/MstDistributor/GetDistributor")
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
                                    // The response's IV replaces the one sent, because the
                                    // returned data must be decrypted with its own IV.
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv, encryptedData);
                                } else {
                                    // Any status other than "1" shows the server's message as
                                    // sent.
                                    pDialog.dismiss();
                                    showToast(message);
                                }

                            } catch (JSONException e) {
                                // A missing status, message, iv or data key lands here. This path
                                // only prints the stack trace, so the dialog and the list stay as
                                // they were.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network and HTTP failures close the dialog and show a generic
                            // message.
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
     * Expects a JSON array of objects with Name, Mobile, Balance, RetailerBalance and Active.
     * getString converts numbers and booleans to text, so true becomes "true".
     */
    private void parsedistributorjson(String decryptedData) {
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            Log.e("jsonarray", "ni" + jsonArray.toString());
            // A missing key or a non-object element throws before addAll runs, so the new adapter
            // shows no rows at all, not even those parsed before the error.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DisModel model = new DisModel();
                model.setName(jsonObject.getString("Name"));
                model.setMobile(jsonObject.getString("Mobile"));
                model.setBalance(jsonObject.getString("Balance"));
                model.setRetailerbalance(jsonObject.getString("RetailerBalance"));
                model.setStatus(jsonObject.getString("Active"));
                dislist.add(model);
            }
            // All parsed rows are added in one call, then the adapter redraws once.
            adapter.addAll(dislist);
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onClick(View v) {
        if (v == fab) {

            // Replaces this fragment with AddDistributor_Fragement under the tag "Add
            // Distributor", with true as the last argument.
            AddDistributor_Fragement distributor = new AddDistributor_Fragement();
            replaceFragment(getActivity(), distributor, "Add Distributor", true);

        }

        // Lengths are checked after trimming, and the trimmed mobile is sent. Only an exactly
        // 10-character mobile triggers a mobile search. Any other mobile, unless it is empty with
        // a name, shows the invalid-detail message.
        if (v == search) {

            // Mobile-only search, for example an empty name with a ten-character mobile.
            if (edname.getText().toString().trim().length() == 0 && edmobile.getText().toString().trim().length()==10) {
                makemobilejson(startpage);
                encryptdata(mobilejson);
                GetSearchData("https://api.payments.example/api/MstDistributor/GetDistributor");
            }

            // Name-only search, which runs only when the mobile is empty. A name with a
            // five-character mobile gets the message below instead.
            if (edname.getText().toString().trim().length() > 0 && edmobile.getText().toString().trim().length() == 0) {
                makenamejson(startpage);
                encryptdata(namejson);
                GetSearchData("https://api.payments.example/api/MstDistributor/GetDistributor");
            }

            // Runs when both filters are present. Every search branch posts to the same path with
            // the same page values.
            if (edname.getText().toString().trim().length() > 0 && edmobile.getText().toString().trim().length() == 10) {
                makebothjson(startpage);
                encryptdata(bothjson);
                GetSearchData("https://api.payments.example/api/MstDistributor/GetDistributor");
            }

            // This covers every case that none of the searches above takes.
            if (edmobile.getText().toString().trim().length() != 10 && (edname.getText().toString().trim().length() == 0 || edmobile.getText().toString().trim().length() > 0)) {

                showToast("please enter valid detail");
            }
        }
    }

    /**
     * Adds Name, taken as typed without trimming, to the base fields of makedisjson.
     */
    private void makenamejson(int startpage) {
        namejson = new JSONObject();
        try {
            namejson.put("userId", UserId);
            namejson.put("startPage", String.valueOf(startpage));
            namejson.put("endPage", "20");
            namejson.put("RoleId", RoleId);
            namejson.put("Name", edname.getText().toString());
            namejson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the trimmed Mobile, the same value whose length of 10 selected this branch.
     */
    private void makemobilejson(int startpage) {
        mobilejson = new JSONObject();
        try {
            mobilejson.put("userId", UserId);
            mobilejson.put("startPage", String.valueOf(startpage));
            mobilejson.put("endPage", "20");
            mobilejson.put("RoleId", RoleId);
            mobilejson.put("Token", token);
            mobilejson.put("Mobile", edmobile.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries both filters together: the trimmed Mobile and the untrimmed Name.
     */
    private void makebothjson(int startpage) {
        bothjson = new JSONObject();
        try {
            bothjson.put("userId", UserId);
            bothjson.put("startPage", String.valueOf(startpage));
            bothjson.put("endPage", "20");
            bothjson.put("RoleId", RoleId);
            bothjson.put("Token", token);
            bothjson.put("Mobile", edmobile.getText().toString().trim());
            bothjson.put("Name", edname.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the response like GetDistributor, but onClick passes the path in. It depends on
     * encryptdata having just set iv, encryptedData and pDialog.
     */
    private void GetSearchData(String url) {
        makeencjson(encryptedData, iv );
        if (isInternetOn()) {
            AndroidNetworking.post(url)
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
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv, encryptedData);
                                } else {
                                        pDialog.dismiss();
                                    showToast(message);
                                }

                            } catch (JSONException e) {
                                // Here too a missing key only prints the stack trace, leaving the
                                // dialog and list unchanged.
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
}

/*
 * Loads a list of accounts for the logged-in user, shows the user's own balance, and lets the list
 * be filtered by name, mobile or both. onCreateView reads the user's id, role and token from the
 * local database and builds a first-page request. It encrypts that request with a fresh IV and
 * posts the ciphertext and IV as a JSON body. On status "1", the IV and data in the response are
 * decrypted and parsed into DisModel rows on a new adapter. The fields iv, encryptedData, encjson
 * and pDialog are shared by these steps, so encryptdata must run before GetDistributor or
 * GetSearchData reads them and closes the dialog.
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
import android.widget.TextView;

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
 * One onClick serves both the add button and the search button, and tells them apart by comparing
 * the clicked view with the stored references.
 */
public class Distributor_Dashboard extends BaseAppFragments implements View.OnClickListener{

    DatabaseHandler db;
    ProgressDialog pDialog;
    EncryptionUtils encryptionUtils;
    FloatingActionButton fab;

    Mdistributor_Adapter adapter;
    EasyRecyclerView dslist;

    /**
     * These hold the request's IV and ciphertext until a successful response overwrites them with
     * the response's own iv and data, which decryptdata then uses.
     */
    String iv, encryptedData, decryptedData;
    /**
     * getUserId fills these from the last row of the user cursor, and they stay null when there is
     * no row. On Android, org.json's put with a null value leaves that key out of the request.
     */
    String UserId, RoleId, mobile, name, token;
    JSONObject encjson, disjson, namejson, mobilejson, bothjson;
    List<DisModel> dislist;

    EditText edname, edmobile;
    Button search;
    /**
     * getdetail fills s_blnce from column 2 of the detail row, and initview shows it in myblnce.
     */
    String stprovider_id, s_blnce;
    TextView myblnce;
    /**
     * Passed as startPage to every request builder, while endPage is fixed at "20".
     */
    int startpage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mdistributor, container, false);
        MainActivity.title.setText("Dashboard");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());

        // getUserId must come first because makedisjson copies UserId, RoleId and token. initview
        // must also come before any response arrives, because decryptdata attaches its adapter to
        // dslist.
        getUserId();
        initview(view);

        // makedisjson fills disjson, encryptdata turns it into iv and encryptedData and creates
        // the dialog, and GetDistributor wraps those two values and posts them.
        makedisjson(startpage);
        encryptdata(disjson);
        GetDistributor();

        return view;

    }

    private void initview(View view) {
        dslist = (EasyRecyclerView) view.findViewById(R.id.disributorlist);
        myblnce = (TextView) view.findViewById(R.id.myblnce);
        // getdetail has to set s_blnce before the label text is built. With no detail row, s_blnce
        // stays null and the label reads the rupee sign followed by "null".
        getdetail();
        myblnce.setText("\u20B9" + " " + s_blnce);
        dslist.setLayoutManager(new LinearLayoutManager(getActivity()));
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        edname = (EditText) view.findViewById(R.id.sname);
        edmobile = (EditText) view.findViewById(R.id.smobile);
        search = (Button)view.findViewById(R.id.search);
        search.setOnClickListener(this);
    }



    /**
     * Walks every row and copies columns 0, 1, 7, 3 and 9 each time, so with several rows the last
     * row's values win. An empty cursor runs the loop zero times.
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
     * Follows the same last-row-wins walk as getUserId, keeping only column 2.
     */
    private void getdetail() {
        Cursor cursor1 = db.getuserdeatil();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                s_blnce = cursor1.getString(2);
                cursor1.moveToNext();
            }
            cursor1.close();
        }
    }

    /**
     * startPage is sent as a string, so 1 becomes "1". The parameter shadows the field, so the
     * caller picks the page.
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
     * Creates the progress dialog that each outcome of the following send dismisses. It draws a
     * new IV with getSalt(16), then encrypts the JSON text under the key from getKey with length
     * 16.
     */
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
    }

    //Wrap the encrypted text and iv as the request body
    private void makeencjson(String encrypteddata, String iv ){
        // This is rebuilt on every send from whatever iv and encryptedData hold at that moment, so
        // it must follow encryptdata.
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
     * Uses the same key derivation as encryptdata, with the IV returned by the server. A fresh
     * list and adapter replace the old ones, so each response replaces the rows on screen rather
     * than adding to them.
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
     * The initial load posts to a different API path from the one the search requests use. When
     * isInternetOn is false, nothing is sent and the dialog created by encryptdata is closed.
     */
    private void GetDistributor () {
        makeencjson(encryptedData, iv );
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.payments.example/api/Distributor/GetRetailer")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("Api_response", response.toString());

                            try {
                                // status is compared as a string, and getString turns a numeric 1
                                // into "1". Both keys are required even on success; if one is
                                // missing the code lands in the catch below, which closes the
                                // dialog and says something went wrong.
                                String successCode = response.getString("status");
                                String message = response.getString("message");

                                if (successCode.equals("1")) {
                                    // The server's IV replaces the request IV in the shared field,
                                    // because the returned data has to be decrypted with its own
                                    // IV.
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv, encryptedData);
                                } else {
                                    // Any status other than "1" shows the server's message text
                                    // unchanged.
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
                            // Network and HTTP failures arrive here. The dialog is closed so the
                            // screen does not stay blocked.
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
     * Expects the decrypted text to be a JSON array of objects, and a non-array text throws at
     * once. getString turns non-string values into text, so a boolean true in Active becomes
     * "true".
     */
    private void parsedistributorjson(String decryptedData) {
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            Log.e("jsonarray", "ni" + jsonArray.toString());
            // A missing key or a non-object element throws before addAll runs. The freshly
            // attached adapter then stays empty, even for rows that were already parsed.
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
            // Rows go to the adapter in one batch after the loop, followed by a single redraw.
            adapter.addAll(dislist);
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onClick(View v) {
        // Replaces this fragment with AddRetailer, passing "Add Distributor" as the tag and true
        // as the last argument.
        if (v == fab) {

            AddRetailer retailer = new AddRetailer();
            replaceFragment(getActivity(), retailer, "Add Distributor", true);

        }

        // The checks use trimmed lengths and the payloads send the trimmed mobile, but the name
        // as typed, so "  Ram " passes and is sent with its spaces. A mobile counts only at exactly
        // 10 characters. Any other mobile, unless it is empty with a name, shows the
        // invalid-detail message.
        if (v == search) {

            // Mobile-only search, for example an empty name with a ten-character mobile.
            if (edname.getText().toString().trim().length() == 0 && edmobile.getText().toString().trim().length()==10) {
                makemobilejson(startpage);
                encryptdata(mobilejson);
                GetSearchData("https://api.payments.example/api/MstDistributor/GetDistributor");
            }

            // Name-only search. A name with a five-character mobile skips this block and reaches
            // the message below.
            if (edname.getText().toString().trim().length() > 0 && edmobile.getText().toString().trim().length() == 0) {
                makenamejson(startpage);
                encryptdata(namejson);
                GetSearchData("https://api.payments.example/api/MstDistributor/GetDistributor");
            }

            // Runs when both filters are given. All three searches post to the same path with the
            // same page values.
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
     * Adds Name, read at click time and sent untrimmed, to the base fields of makedisjson.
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
     * Adds the trimmed Mobile to the base fields, which is the value whose length of 10 chose this
     * branch.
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
     * Carries both filters in one payload along with the base user fields.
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
     * Sends and handles the response the same way as GetDistributor, but onClick supplies the
     * path. It relies on encryptdata having just set iv, encryptedData and pDialog.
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
}

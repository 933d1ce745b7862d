/*
 * Lists retailers for the signed-in user and searches them by name, by mobile number or by both.
 * On creation it reads the user id, role and token from the local database, builds a page request,
 * encrypts it and posts it. A status "1" reply carries an iv and encrypted data, which are
 * decrypted into a JSON array and shown through Mdistributor_Adapter. Searches follow the same
 * encrypt, post and decrypt path to a different endpoint. The steps share fields: encryptdata sets
 * iv, encryptedData and pDialog, the posting methods read them and then overwrite them with the
 * reply, and decryptdata installs a new adapter, so each result set replaces the one before it.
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

public class Retailer_List_fragement extends BaseAppFragments implements View.OnClickListener
{
    /**
     * User values come from the local database. iv and encryptedData hold first the outgoing
     * request's values and then the reply's values.
     */
    String name, mobile, UserId, RoleId, decryptedData, encryptedData, iv, stamount, stprovider_id, token;
    FloatingActionButton fab;
    EasyRecyclerView dslist;

    DatabaseHandler db;
    EncryptionUtils encryptionUtils;
    ProgressDialog pDialog;
    List<DisModel> dislist;
    Mdistributor_Adapter adapter;
    JSONObject disjson, encjson, namejson, mobilejson, bothjson;

    EditText edname, edmobile;
    Button search;
    /**
     * Never changed, so every request sends startPage as "1".
     */
    int startpage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getUserId must run before makedisjson, because the JSON reads UserId, RoleId and token.
        // initview must run before the request, because decryptdata sets the adapter on dslist.
        View view = inflater.inflate(R.layout.mdistributor, container, false);
        MainActivity.title.setText("Retailer List");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);

        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        getUserId();
        initview(view);
        makedisjson(startpage);
        Log.e("disjson", "f" + disjson.toString());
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
        search = (Button) view.findViewById(R.id.search);
        search.setOnClickListener(this);
    }

    /**
     * Copies columns 0, 1, 7, 3 and 9 of each row into UserId, RoleId, token, name and mobile, so
     * with several rows the last row wins. With a null cursor all of them stay null.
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
     * The first load asks for endPage "50", while every search below asks for "20". Both send the
     * page numbers as strings.
     */
    private void makedisjson(int startpage) {
        disjson = new JSONObject();
        try {
            disjson.put("userId", UserId);
            disjson.put("startPage", String.valueOf(startpage));
            disjson.put("endPage", "50");
            disjson.put("RoleId", RoleId);
            disjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void encryptdata(JSONObject operatorjson) {
        // Opens the progress dialog that the posting methods dismiss, and makes a fresh
        // 16-character IV for each request.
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

    /**
     * Runs only after a status "1" reply. Each call creates a new list and a new adapter and sets
     * them on the recycler view before parsing, so a search result replaces the earlier list
     * instead of being appended to it.
     */
    private void decryptdata(String iv, String encryptedData) {
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);
        dislist = new ArrayList<DisModel>();
        adapter = new Mdistributor_Adapter(getActivity());
        dslist.setAdapter(adapter);
        Retailer_List_fragement.this.parsedistributorjson(decryptedData);
    }

    private void GetDistributor() {
        // Builds the body from the fields set by encryptdata. With no connection the dialog is
        // dismissed and nothing is sent.
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.service.example/api/Distributor/GetRetailer")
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
                                    // The reply's iv and data overwrite the request fields, which
                                    // are no longer needed once the request has been sent.
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv, encryptedData);
                                } else {
                                    // On any status other than "1" the list is left as it was and
                                    // the server's message is shown.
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

    /**
     * Expects the decrypted text to be a JSON array of objects, each with Name, Mobile, Balance,
     * RetailerBalance and Active read as strings. Text that is not an array, or a missing key,
     * throws JSONException into the catch. Because addAll runs after the loop, rows parsed before
     * such a failure never reach the adapter.
     */
    private void parsedistributorjson(String decryptedData) {
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            Log.e("jsonarray", "ni" + jsonArray.toString());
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
            adapter.addAll(dislist);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The floating button opens the add-retailer screen, and the search button chooses a
        // request shape from the two fields.
        if (v == fab) {
            replaceFragment(getActivity(), new AddRetailer(), "Add Retailer", true);
        }
        if (v == search) {
            // A mobile-only search needs a blank name and exactly 10 characters in the mobile
            // field after trimming.
            if (edname.getText().toString().trim().length() == 0 && edmobile.getText().toString().trim().length() == 10) {
                makemobilejson(startpage);
                Log.e("mobilejson", mobilejson.toString());
                encryptdata(mobilejson);
                GetSearchData("https://api.service.example/api/MstDistributor/GetDistributor");
            }
            // A name-only search needs a non-blank name and a blank mobile field.
            if (edname.getText().toString().trim().length() > 0 && edmobile.getText().toString().trim().length() == 0) {
                makenamejson(startpage);
                Log.e("namejson", namejson.toString());
                encryptdata(namejson);
                GetSearchData("https://api.service.example/api/MstDistributor/GetDistributor");
            }
            // A combined search needs a non-blank name and a 10-character mobile number. At most
            // one of the three branches above can match a single tap.
            if (edname.getText().toString().trim().length() > 0 && edmobile.getText().toString().trim().length() == 10) {
                makebothjson(startpage);
                Log.e("both", bothjson.toString());
                encryptdata(bothjson);
                GetSearchData("https://api.service.example/api/MstDistributor/GetDistributor");
            }
            // The toast appears exactly when no search was sent. Name "ab" with mobile "98765"
            // sends nothing and shows it. Name "ab" with an empty mobile searches by name and
            // skips it. Two blank fields also show it.
            if (edmobile.getText().toString().trim().length() != 10 && (edname.getText().toString().trim().length() == 0 || edmobile.getText().toString().trim().length() > 0)) {
                showToast("please enter valid detail");
            }
        }
    }

    /**
     * The name is sent untrimmed, while the mobile in the other builders is trimmed.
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
     * Follows the same flow as GetDistributor but posts to the given url. The reply has the same
     * status, iv and data shape, and on success goes through decryptdata, which replaces the whole
     * list.
     */
    private void GetSearchData(String url) {
        makeencjson(encryptedData, iv);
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

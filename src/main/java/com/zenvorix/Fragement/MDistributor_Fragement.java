/*
 * Shows a list of distributors fetched from a remote service, with a search by name, mobile number
 * or both. On creation it reads the user's id, role, token and balance from the local database,
 * builds a JSON request, encrypts it with a fresh IV and posts the ciphertext and IV as the
 * request body. A successful response carries its own IV and encrypted payload, which are
 * decrypted and parsed into list rows. The encryption step stores its output in shared fields that
 * the posting methods read, so it must run right before each request. It also creates the progress
 * dialog that the later callbacks dismiss.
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
 * The fields hold the state of the latest request: the JSON bodies, the last ciphertext and IV,
 * the list and its adapter. Each new request or response overwrites them.
 */
public class MDistributor_Fragement extends BaseAppFragments implements View.OnClickListener {
    String UserId, RoleId, decryptedData,name,mobile;
    DatabaseHandler db;
    JSONObject disjson,namejson,mobilejson,bothjson;
    JSONObject encjson;
    String encryptedData, iv;
    EncryptionUtils encryptionUtils;
    EasyRecyclerView dslist;
    List<DisModel> dislist;
    Mdistributor_Adapter adapter;
    ProgressDialog pDialog;
    /**
     * Sent as the startPage value of every request body, while endPage is fixed at "20" in all
     * four request builders.
     */
    int startpage = 1;
    String s_blnce,token;
    TextView myblnce;
    FloatingActionButton fab;
    String stprovider_id;
    EditText edname,edmobile;
    Button search;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mdistributor, container, false);
        // The host activity exposes its title and back controls as static fields, so this screen
        // sets them directly.
        MainActivity.title.setText("Dashboard");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        // getUserId must run before makedisjson, because the request reads UserId, RoleId and
        // token. encryptdata must then run before GetDistributor, because GetDistributor wraps the
        // encryptedData and iv fields that encryptdata sets.
        getUserId();
        initview(view);
        makedisjson(startpage);
        encryptdata(disjson);
        GetDistributor();
        return view;
    }
    private void initview(View view) {
        dslist=view.findViewById(R.id.disributorlist);
        dslist.setLayoutManager(new LinearLayoutManager(getActivity()));
        myblnce = view.findViewById(R.id.myblnce);
        // getdetail fills s_blnce before the text is set, so a stored balance of 500 is shown as
        // "₹ 500".
        getdetail();
        myblnce.setText("\u20B9" + " " + s_blnce);
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        edname=view.findViewById(R.id.sname);
        edmobile=view.findViewById(R.id.smobile);
        search=view.findViewById(R.id.search);
        search.setOnClickListener(this);
    }
    private void getdetail() {
        Cursor cursor1 = db.getuserdeatil();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            // Every row is visited and each one overwrites s_blnce, so the last row's column 2
            // wins. An empty cursor leaves the field unchanged.
            for (int i = 0; i < cursor1.getCount(); i++) {
                s_blnce = cursor1.getString(2);
                cursor1.moveToNext();
            }
            cursor1.close();
        }
    }
    private void getUserId() {
        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            // As in getdetail, the last row wins. Columns 0, 1, 3, 7 and 9 are read into UserId,
            // RoleId, name, token and mobile.
            for (int i = 0; i < cursor1.getCount(); i++) {
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                token=cursor1.getString(7);
                name=cursor1.getString(3);
                mobile=cursor1.getString(9);
                cursor1.moveToNext();
            }
            Log.e("user", "nn" + UserId);
            Log.e("name", "nn" + name);
            Log.e("mobile", "nn" + mobile);
            cursor1.close();
        }
    }
    /**
     * Values are stored as strings, so startpage 1 gives "startPage":"1". An exception from put is
     * only printed, which leaves disjson partly filled.
     */
    private void makedisjson(int startpage) {
        disjson=new JSONObject();
        try{
            disjson.put("userId",UserId);
            disjson.put("startPage",String.valueOf(startpage));
            disjson.put("endPage","20");
            disjson.put("RoleId",RoleId);
            disjson.put("Token",token);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // Encrypts the request body with a fresh IV and prepares the progress dialog.
    private void encryptdata(JSONObject operatorjson) {
        pDialog=CommonParams.createProgressDialog(getActivity());
        // Each call makes a new 16-character IV. The same key, derived with length 16, is used
        // again in decryptdata, so the two calls must stay in step.
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData + "/n" + iv);
    }
    /**
     * Produces the body {"Text": ciphertext, "Iv": iv}, which is the only body that either request
     * method posts.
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
     * After decrypting, a new list and a new adapter replace the previous ones. Each successful
     * response, whether from the first load or a search, therefore replaces the shown rows rather
     * than adding to them.
     */
    private void decryptdata(String iv, String encryptedData) {
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", ""+decryptedData);
        dislist=new ArrayList<>();
        adapter=new Mdistributor_Adapter(getActivity());
        dslist.setAdapter(adapter);
        parsedistributorjson(decryptedData);
    }
    private void GetDistributor() {
        makeencjson(encryptedData, iv);
        // When offline, the dialog made by encryptdata is dismissed and no request is sent.
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.fintech.example/api/MstDistributor/GetDistributor")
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
                                // The status is compared as the string "1", and any other value
                                // shows the server's message instead. The response's iv and data
                                // overwrite the shared request fields. A later request recomputes
                                // them through encryptdata before it reads them.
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
                            Log.d("error", ""+anError);
                            showToast("Something happen wrong");
                        }
                    });
        } else {
            pDialog.dismiss();
            showToast("No internet connection");
        }
    }
    /**
     * The decrypted text must be a top-level JSON array whose elements each have Name, Mobile,
     * Balance, RetailerBalance and Active. For example, if the third of five elements lacks
     * Balance, getString throws and the loop stops before addAll, so the adapter receives no rows
     * at all.
     */
    private void parsedistributorjson(String decryptedData) {
        try {
            JSONArray jsonArray=new JSONArray(decryptedData);
            Log.e("jsonarray","ni"+jsonArray.toString());
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                DisModel disModel=new DisModel();
                disModel.setName(jsonObject.getString("Name"));
                disModel.setMobile(jsonObject.getString("Mobile"));
                disModel.setBalance(jsonObject.getString("Balance"));
                disModel.setRetailerbalance(jsonObject.getString("RetailerBalance"));
                // The Active value is stored as the row's status text.
                disModel.setStatus(jsonObject.getString("Active"));
                dislist.add(disModel);
            }
            // The rows are handed over only after the whole array has parsed, so a partial list is
            // never shown.
            adapter.addAll(dislist);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // The add screen replaces this one through the base class helper.
        if (v==fab){
            replaceFragment(getActivity(),new AddDistributor_Fragement(),"Add Distributor",true);
        }
        // The checks are mutually exclusive, so at most one request is sent per click. The mobile
        // number must be exactly 10 characters after trimming. Any other mobile, unless it is empty
        // with a name, shows the invalid-detail message.
        if (v==search){
            // The trimmed lengths are worked out again in each check. An empty name with mobile
            // "9876543210" takes this branch. Name "abc" with mobile "12345" sends nothing and
            // only shows the warning, because the mobile is neither empty nor 10 characters. Both
            // fields empty also reach the warning, through the empty-name test.
            if (edname.getText().toString().trim().length()==0&&edmobile.getText().toString().trim().length()==10){
                makemobilejson(startpage);
                encryptdata(mobilejson);
                GetSearchData("https://api.fintech.example/api/MstDistributor/GetDistributor");
            }if (edname.getText().toString().trim().length()>0&&edmobile.getText().toString().trim().length()==0){
                makenamejson(startpage);
                encryptdata(namejson);
                GetSearchData("https://api.fintech.example/api/MstDistributor/GetDistributor");
            }if (edname.getText().toString().trim().length()>0&&edmobile.getText().toString().trim().length()==10){
                makebothjson(startpage);
                encryptdata(bothjson);
                GetSearchData("https://api.fintech.example/api/MstDistributor/GetDistributor");
            }if (edmobile.getText().toString().trim().length()!=10&&(edname.getText().toString().trim().length()==0||edmobile.getText().toString().trim().length()>0)){
                showToast("please enter valid detail");
            }
        }
    }
    /**
     * The name is sent exactly as typed, untrimmed, unlike the mobile in the other builders, so "
     * abc " keeps its spaces in the body.
     */
    private void makenamejson(int startpage){
        namejson=new JSONObject();
        try {
            namejson.put("userId",UserId);
            namejson.put("startPage",String.valueOf(startpage));
            namejson.put("endPage","20");
            namejson.put("RoleId",RoleId);
            namejson.put("Name",edname.getText().toString());
            namejson.put("Token",token);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The mobile is trimmed here to match the length check in onClick.
     */
    private void makemobilejson(int startpage){
        mobilejson=new JSONObject();
        try {
            mobilejson.put("userId",UserId);
            mobilejson.put("startPage",String.valueOf(startpage));
            mobilejson.put("endPage","20");
            mobilejson.put("RoleId",RoleId);
            mobilejson.put("Token",token);
            mobilejson.put("Mobile",edmobile.getText().toString().trim());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Carries both filters together with the same paging, role and token fields as the other
     * bodies.
     */
    private void makebothjson(int startpage){
        bothjson=new JSONObject();
        try {
            bothjson.put("userId",UserId);
            bothjson.put("startPage",String.valueOf(startpage));
            bothjson.put("endPage","20");
            bothjson.put("RoleId",RoleId);
            bothjson.put("Token",token);
            bothjson.put("Mobile",edmobile.getText().toString().trim());
            bothjson.put("Name",edname.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Works like GetDistributor except that the URL is passed in. Every search branch passes the
     * same endpoint as the first load, so the requests differ only in whether Name or Mobile
     * appears inside the encrypted body.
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
                                    // The search results replace the current list through
                                    // decryptdata.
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

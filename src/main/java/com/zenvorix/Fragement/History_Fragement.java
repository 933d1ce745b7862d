/*
 * Shows the user's transactions for a date range and optional mobile number, and can ask for a
 * statistics report by mail. Every request takes one path: a JSON body is built from the form plus
 * the stored user id and token, encryptdata encrypts it with a fresh IV and opens a progress
 * dialog, and showResult or sendstatics wraps ciphertext and IV as Text and Iv and posts it. A
 * history reply carries its own encrypted data and IV, which decryptdata opens before
 * parseresultjson fills the list and adapter. A static handler repeats the history request every
 * 20 seconds, starting one second after the view is built, until onDestroyView removes it.
 */
package com.zenvorix.Fragement;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.zenvorix.Adapter.Mdhistory_Adapter;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.DatabaseHandler;
import com.zenvorix.model.MDhistoryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History_Fragement extends BaseAppFragments implements TextWatcher,View.OnClickListener {

    TextInputLayout t_from,t_to,t_mobile;
    EditText edfrom,edto,edmobile;
    Button showresult,statics;
    EasyRecyclerView recyclerView;
    ProgressDialog pDialog;
    private Mdhistory_Adapter adapter;
  /**
   * Static, like handler, so it is shared by every instance of this fragment; each initview
   * replaces it with a runnable bound to the newest views.
   */
  public static Runnable historyrunabel;
    /**
     * encryptedData and iv hold the outgoing ciphertext and IV between encryptdata and the post,
     * and are then overwritten with the server's reply before decryption.
     */
    String encryptedData,decryptedData,iv,stfromdate,sttodate,stmobile;
    String UserId,token,RoleId;
    private List<MDhistoryModel> list;
    JSONObject resultjson,staticjson,encjson;
    DatabaseHandler db;
    EncryptionUtils encryptionUtils;
    /**
     * One calendar serves both date pickers, so picking a from date also moves the day the to-date
     * dialog opens on, and the other way round.
     */
    Calendar myCalendar = Calendar.getInstance();
    private boolean loadMoreData=true;
    int startpage=1;
    public static final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.history, container, false);
        MainActivity.title.setText("Current Transaction");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        AndroidNetworking.initialize(getActivity());
        db=new DatabaseHandler(getActivity());
        encryptionUtils=new EncryptionUtils(getActivity());
        list = new ArrayList<>();

        getUserId();
        initview(view);


        return view;


    }
    private void getUserId() {
        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            // Walks every row of the stored user table, so with several rows the last one wins;
            // with none, UserId, RoleId and token stay null and JSONObject.put later leaves those
            // keys out of the request.
            for (int i = 0; i < cursor1.getCount(); i++) {
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                // Columns are read by position, so 0, 1 and 7 must keep their meaning in the query
                // behind getUserId.
                token = cursor1.getString(7);
                cursor1.moveToNext();
            }
            Log.e("user", "nn"+RoleId);
            cursor1.close();}


    }

    private void initview(View view) {

        t_from=(TextInputLayout)view.findViewById(R.id.input_startdate);
        t_to=(TextInputLayout)view.findViewById(R.id.input_enddate);
        t_mobile=(TextInputLayout)view.findViewById(R.id.input_mobile);
        edfrom=(EditText)view.findViewById(R.id.edsatartdate);
        edto=(EditText)view.findViewById(R.id.edenddate);
        edmobile=(EditText)view.findViewById(R.id.edmobile);
        showresult=(Button) view.findViewById(R.id.ShowResult);
        statics=(Button) view.findViewById(R.id.statics);
        recyclerView = (EasyRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Mdhistory_Adapter(getActivity());
        recyclerView.setAdapter(adapter);

        // The pattern yyy still prints the full year, because SimpleDateFormat treats the letter
        // count as a minimum width; both fields start at today so the first timed load covers
        // today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
        final String currentDateandTime = sdf.format(new Date());
        edfrom.setText(currentDateandTime);
        edto.setText(currentDateandTime);

        edfrom.addTextChangedListener(this);
        edto.addTextChangedListener(this);
        showresult.setOnClickListener(this);
        statics.setOnClickListener(this);

        // No code in this class makes these visible again, so the list shown is the one the timed
        // refresh fetches for the dates set above.
        t_from.setVisibility(View.GONE);
        t_to.setVisibility(View.GONE);
        showresult.setVisibility(View.GONE);
        statics.setVisibility(View.GONE);

        edfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("click", "click");
                // The dialog opens on the day held in the shared calendar; fromdate is assigned by
                // poldatepicker further down in initview, before any click can arrive.
                new DatePickerDialog(getActivity(), fromdate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }


        });
        poldatepicker();
        edto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), todate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        datepicker();


        // Reloads the history every 20 seconds
        historyrunabel = new Runnable() {
            public void run() {
                // Rescheduling comes first, so the next run is already queued even if this run's
                // request fails or throws.
                handler.postDelayed(this, 20000);
                stfromdate = edfrom.getText().toString();
                sttodate = edto.getText().toString();
                stmobile = edmobile.getText().toString();
                // Each run starts from an empty list and a new adapter, so the reply replaces what
                // was shown instead of adding to it.
                startpage = 1;
                list.clear();
                adapter = new Mdhistory_Adapter(getActivity());
                recyclerView.setAdapter(adapter);
                makeresultjson(startpage);
                encryptdata(resultjson);
                showResult();
                Log.e("batsman", "20sec");
            }
        };
        // The first run waits one second; later runs are spaced by the reschedule inside the
        // runnable.
        handler.postDelayed(historyrunabel, 1000);

    }
    private void datepicker() {


        todate = new DatePickerDialog.OnDateSetListener() {


            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker counts monthOfYear from zero just as Calendar.MONTH does, so it is
                // set directly; the MM pattern then prints month 0 as 01.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

    }

    private void updateLabel() {
        String myFormat = "yyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edto.setText(sdf.format(myCalendar.getTime()));
    }


    DatePickerDialog.OnDateSetListener todate,fromdate;
    private void poldatepicker() {


        fromdate = new DatePickerDialog.OnDateSetListener() {


            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Same as todate, but the result goes into the from field.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                polupdateLabel();
            }

        };

    }

    private void polupdateLabel() {


        String myFormat = "yyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edfrom.setText(sdf.format(myCalendar.getTime()));
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clears an error set by onClick once its field holds non-blank text; one watcher serves
        // both fields, so each edit re-checks both.
        if (edfrom.getText().toString().trim().length() > 0) {
            t_from.setError(null);
        }
        if (edto.getText().toString().trim().length() > 0) {
            t_to.setError(null);
        }


    }

    @Override
    public void onClick(View v) {
        if (v == showresult) {

            // A blank date stops the request and marks the first empty field; only when both hold
            // text is the form copied and sent.
            if (edfrom.getText().toString().trim().length() == 0) {
                t_from.setError("please enter from date");
                t_from.requestFocus();
            } else if (edto.getText().toString().trim().length() == 0) {
                t_to.setError("please enter To date");
                t_to.requestFocus();
            } else {
                // The same reset-and-send sequence as the timed runnable, started by hand.
                stfromdate = edfrom.getText().toString();
                sttodate = edto.getText().toString();
                stmobile = edmobile.getText().toString();
                startpage = 1;
                list.clear();
                adapter = new Mdhistory_Adapter(getActivity());
                recyclerView.setAdapter(adapter);
                makeresultjson(startpage);
                encryptdata(resultjson);
                showResult();
            }
        }
        // The statistics path checks the same fields but leaves the list and adapter alone, since
        // its reply only yields a message.
        if (v == statics) {
            if (edfrom.getText().toString().trim().length() == 0) {
                t_from.setError("please enter from date");
                t_from.requestFocus();
            } else if (edto.getText().toString().trim().length() == 0) {
                t_to.setError("please enter To date");
                t_to.requestFocus();
            } else {
                stfromdate = edfrom.getText().toString();
                sttodate = edto.getText().toString();
                stmobile = edmobile.getText().toString();
                // Build, encrypt and send must run in this order: sendstatics reads the
                // encryptedData and iv set by encryptdata and dismisses the dialog it opened.
                makestaticsjson();
                encryptdata(staticjson);
                sendstatics();
            }
        }
    }

    /**
     * Same body as the history request, without the page window.
     */
    private void makestaticsjson() {
        staticjson=new JSONObject();
        try {
            staticjson.put("userId",UserId);
            staticjson.put("endDate",sttodate);
            staticjson.put("mobileNo",stmobile);
            staticjson.put("startDate",stfromdate);
            staticjson.put("Token",token);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the history request from the copied form fields and the stored credentials; keys
     * whose value is null are dropped by JSONObject.put.
     */
    private void makeresultjson(int startpage) {
        resultjson=new JSONObject();
        try {
            resultjson.put("userId",UserId);
            resultjson.put("endDate",sttodate);
            resultjson.put("mobileNo",stmobile);
            resultjson.put("startDate",stfromdate);
            // The page window is fixed at rows 1 to 10, sent as strings.
            resultjson.put("startPage","1");
            resultjson.put("endPage","10");
            resultjson.put("Token",token);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void encryptdata(JSONObject operatorjson) {

        // a dialog still up from an earlier request (the 20-second refresh does not wait) closes first
        if (pDialog != null) pDialog.dismiss();
        pDialog= CommonParams.createProgressDialog(getActivity());
        // A new IV comes from getSalt(16) for every request and travels beside the ciphertext in
        // the Iv field.
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16),iv);
        Log.e("encryptedData data is","nn"+encryptedData+"/n"+iv);
    }
    /**
     * Wraps ciphertext and IV into the envelope both endpoints receive; a failed put is only
     * printed, leaving that field out.
     */
    private void makeencjson(String encrypteddata,String iv) {
        encjson=new JSONObject();
        try {
            encjson.put("Text",encrypteddata);
            encjson.put("Iv",iv);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void  sendstatics(){
        makeencjson(encryptedData,iv);

        if(isInternetOn())
        {
            AndroidNetworking.post("https://api.payservice.example/api/Reseller/SendStatistics")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                String successCode = response.getString("status");
                                 String  message = response.getString("message");
                                // Status 1 means the report was accepted and a fixed message is
                                // shown; any other status shows the server's own message.
                                if(successCode.equals("1")){
                                    pDialog.dismiss();
                                    showToast("Statistics report has mailed at your your registerd mail id.");
                                }
                                else {
                                    pDialog.dismiss();
                                    showToast(message);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network or HTTP failures close the dialog and show a generic toast;
                            // nothing here retries the request.
                            pDialog.dismiss();
                            Log.d("error", "" + anError);
                            showToast("Something happen wrong");
                        }
                    });
        }
        else {
            // Without a connection nothing is sent, but the dialog opened in encryptdata still has
            // to be closed.
            pDialog.dismiss();
            showToast("No internet connection");

        }

    }
    private void showResult(){
        makeencjson(encryptedData,iv);
        if(isInternetOn())
        {
            AndroidNetworking.post("https://api.payservice.example/api/Reseller/History")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response",response.toString());
                            try {
                                String successCode = response.getString("status");
                                String  message = response.getString("message");
                                // On status 1 the reply's iv and data replace the outgoing values
                                // and go to decryptdata, which closes the dialog; any other status
                                // closes it here and shows the server's message.
                                if(successCode.equals("1")){
                                   iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv,encryptedData);

                                }
                                else {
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
                            Log.d("error", "" + anError.getErrorDetail());
                            showToast("Something happen wrong");
                        }
                    });
        }
        else {
            pDialog.dismiss();
            showToast("No internet connection");

        }

    }

    /**
     * Decrypts with the same key derivation as encryptdata but the IV the server sent; the dialog
     * closes before parsing, so a parse failure leaves no spinner open.
     */
    private void decryptdata(String iv,String encryptedData) {
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16),iv);
        pDialog.dismiss();
        Log.e("Decrypted data is","" + decryptedData);
        parseresultjson(decryptedData);
    }
    private void parseresultjson(String decryptedData) {
        try {
             JSONArray jsonArray=new JSONArray(decryptedData);
            // An empty array shows a toast; the loop then does nothing and the adapter receives an
            // empty list.
            if(jsonArray.length()==0){
                loadMoreData=false;
                showToast("No History Found");
            }else {
                loadMoreData=true;
            }
            Log.e("Decrypted data is",""+decryptedData);
            for(int i = 0; i<jsonArray.length(); i++){
                MDhistoryModel model = new MDhistoryModel();
                // Every key read here is required: getString throws on a missing one, which ends
                // the whole parse before any row reaches the adapter.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String rowno = jsonObject.getString("RowNum");
                String ItemType = jsonObject.getString("ItemType");
                String Item = jsonObject.getString("Item");
                String RechargeDate = jsonObject.getString("RechargeDate");
                String Reference = jsonObject.getString("Reference");
                String OpBal = jsonObject.getString("OpBal");
                String Debit = jsonObject.getString("Debit");
                String Credit = jsonObject.getString("Credit");
                String Remark = jsonObject.getString("Remark");

                // Item holds a JSON object encoded as a string, so it is parsed a second time to
                // reach amount, parties, operator and status.
                JSONObject obj=new JSONObject(Item);
                String  Amount = obj.getString("Amount");
                String  UserTo = obj.getString("UserTo");
                String  UserFrom = obj.getString("UserFrom");
                String   Operator = obj.getString("Operator");
                String   OperatorTxnId = obj.getString("OperatorTxnId");
                String   Status = obj.getString("Status");
                String   RechargeStatus = obj.getString("RechargeStatus");

                model.setRowno(rowno);
                model.setItemType(ItemType);
                model.setRechargeDate(RechargeDate);
                model.setReference(Reference);
                model.setOpBal(OpBal);
                model.setDebit(Debit);
                model.setCredit(Credit);
                model.setRemark(Remark);

                model.setAmount(Amount);
                model.setUserTo(UserTo);
                model.setUserFrom(UserFrom);
                model.setOperator(Operator);
                model.setOperatortxnId(OperatorTxnId);
                model.setStatus(Status);
                model.setRechargeStatus(RechargeStatus);

                list.add(model);


            }
            // The whole list goes to the adapter at once; since both were reset before the
            // request, the screen shows only this reply's rows.
            adapter.addAll(list);
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the 20-second refresh ends with the screen
        handler.removeCallbacks(historyrunabel);
    }
}

/*
 * Shows a user's current transaction history, fetched from a remote service and refreshed every 20
 * seconds while the view exists. Each history request reads the date and mobile fields and builds
 * a JSON query. The query is encrypted with encryptionUtils, and the ciphertext and iv are wrapped
 * in a second JSON body and posted. A reply with status "1" carries an encrypted array, which is
 * decrypted, parsed into MDhistoryModel rows and handed to the adapter. A second request asks for
 * a statistics report and is answered only with a toast. The shared fields resultjson, staticjson,
 * encryptedData, iv and pDialog carry data between steps, so the build, encrypt and send calls
 * must run in that order.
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

/**
 * Registered as the text watcher for both date fields and as the click listener for both buttons,
 * so afterTextChanged and onClick check which view fired.
 */
public class MdCurrentTransaction extends BaseAppFragments implements TextWatcher, View.OnClickListener {

    TextInputLayout t_from,t_to,t_mobile;
    EditText edfrom,edto,edmobile;
    Button showresult,statics;
    ProgressDialog pDialog;
    /**
     * Shared by both date pickers, so each dialog opens on the last date picked in either one,
     * starting from today.
     */
    Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener fromdate,todate;
    EncryptionUtils encryptionUtils;
    /**
     * Filled by getUserId from the local database before any request is built, and sent as userId
     * in every query alongside token.
     */
    String RoleId,UserId;
    private List<MDhistoryModel> list;
    EasyRecyclerView recyclerView;
    DatabaseHandler db;
    private Mdhistory_Adapter adapter;
    String token;
    int startpage = 1;
    JSONObject resultjson,encjson,staticjson;
    /**
     * Hold the latest request inputs and the latest ciphertext and iv; a successful history reply
     * overwrites iv and encryptedData with the server's values.
     */
    String stfromdate,sttodate,stmobile,iv,encryptedData,decryptedData;
    private boolean loadMoreData = true;
    /**
     * Static, so every instance shares one handler and the most recently stored runnable;
     * onDestroyView removes whichever runnable is stored there.
     */
    public static final Handler handler = new Handler();
    public static Runnable historyrunabel;

    public MdCurrentTransaction() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.history, container, false);
        MainActivity.title.setText("Current Transaction");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        AndroidNetworking.initialize(getActivity());
        db = new DatabaseHandler(getActivity());
        encryptionUtils =new EncryptionUtils(getActivity());
        list = new ArrayList<>();
        // Must run before initview, because initview schedules the first request, and that request
        // reads UserId and token.
        getUserId();
        initview(view);
        return view;
    }

    private void initview(View view) {
        t_from = (TextInputLayout)view.findViewById(R.id.input_startdate);
        t_to = (TextInputLayout)view.findViewById(R.id.input_enddate);
        t_mobile = (TextInputLayout)view.findViewById(R.id.input_mobile);
        edfrom = (EditText)view.findViewById(R.id.edsatartdate);
        edto = (EditText)view.findViewById(R.id.edenddate);
        edmobile = (EditText)view.findViewById(R.id.edmobile);
        showresult = (Button)view.findViewById(R.id.ShowResult);
        statics = (Button)view.findViewById(R.id.statics);
        recyclerView = (EasyRecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Mdhistory_Adapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Both dates start as today's date, so the automatic refresh queries today's transactions
        // unless another date is picked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
        edfrom.setText(sdf.format(new Date()));
        edto.setText(sdf.format(new Date()));
        edfrom.addTextChangedListener(this);
        edto.addTextChangedListener(this);
        showresult.setOnClickListener(this);
        statics.setOnClickListener(this);
        // With the date inputs and both buttons hidden, the timed refresh is the path that sends
        // requests for as long as they stay hidden.
        t_from.setVisibility(View.GONE);
        t_to.setVisibility(View.GONE);
        showresult.setVisibility(View.GONE);
        statics.setVisibility(View.GONE);
        edfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("click","click");
                // Opens on myCalendar's date; the fromdate listener is assigned by poldatepicker
                // just below, before any click can reach this handler.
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
        // Refreshes the history every 20 seconds
        historyrunabel = new Runnable() {
            @Override
            public void run() {
                // Posting the next run first keeps a steady 20-second cadence, since the request
                // below returns at once and its answer arrives later.
                handler.postDelayed(this, 20000);
                stfromdate = edfrom.getText().toString();
                sttodate = edto.getText().toString();
                stmobile = edmobile.getText().toString();
                startpage = 1;
                // Clearing list and installing a new adapter makes each refresh replace the shown
                // rows instead of appending to them.
                list.clear();
                adapter = new Mdhistory_Adapter(getActivity());
                recyclerView.setAdapter(adapter);
                makeresultjson(startpage);
                encryptdata(resultjson);
                showResult();
                Log.e("batsman", "20sec");
            }
        };
        // The first load happens one second after the view is built; after that, each run
        // schedules the next.
        handler.postDelayed(historyrunabel, 1000);
    }
    /**
     * Reads columns 0, 1 and 7 from every row, so with several rows the last row's values win;
     * with a null cursor or no rows the three fields stay null.
     */
    private void getUserId() {
        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                token = cursor1.getString(7);
                cursor1.moveToNext();
            }
            Log.e("user", "nn"+RoleId);
            cursor1.close();
        }
    }
    /**
     * The to-date listener writes the picked day into the shared myCalendar, then shows it in edto
     * through updateLabel.
     */
    private void datepicker() {
        todate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view2, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

    }

    private void updateLabel() {
        String myFormat = "yyy-MM-dd";
        // Locale.US gives ASCII digits whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edto.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * The from-date counterpart of datepicker; it writes into the same myCalendar and fills edfrom
     * through polupdateLabel.
     */
    private void poldatepicker() {
        fromdate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view2, int year, int monthOfYear,
                                  int dayOfMonth) {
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
        // Clears an error set by onClick once a field has non-blank text; a field that turns blank
        // gets no new error until the next click.
        if (edfrom.getText().toString().trim().length() > 0) {
            t_from.setError(null);
        }
        if (edto.getText().toString().trim().length() > 0) {
            t_to.setError(null);
        }
    }

    @Override
    public void onClick(View v) {
        // The from date is checked first, so when both fields are blank only the from field shows
        // an error.
        if(v==showresult){
            if (edfrom.getText().toString().trim().length() == 0) {
                t_from.setError("please enter from date");
                t_from.requestFocus();
            } else if (edto.getText().toString().trim().length() == 0) {
                t_to.setError("please enter To date");
                t_to.requestFocus();
            }
            else {
                // Runs the same sequence as the timed refresh, on demand, once both dates pass the
                // blank check.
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
        if(v==statics){
            if (edfrom.getText().toString().trim().length() == 0) {
                t_from.setError("please enter from date");
                t_from.requestFocus();
            } else if (edto.getText().toString().trim().length() == 0) {
                t_to.setError("please enter To date");
                t_to.requestFocus();
            }else {
                stfromdate = edfrom.getText().toString();
                sttodate = edto.getText().toString();
                stmobile = edmobile.getText().toString();
                // The statistics request leaves the list and adapter untouched; only a toast
                // reports the result.
                makestaticsjson();
                encryptdata(staticjson);
                sendstatics();
            }
        }
    }

    /**
     * Carries the same fields as the history query, without the page range.
     */
    private void makestaticsjson() {
        staticjson = new JSONObject();
        try {
            staticjson.put("userId",UserId);
            staticjson.put("endDate",sttodate);
            staticjson.put("mobileNo",stmobile);
            staticjson.put("startDate",stfromdate);
            staticjson.put("Token",token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the history query from the st* fields; the page range sent is always "1" to "10",
     * whatever value is passed in.
     */
    private void makeresultjson(int startpage) {
        resultjson = new JSONObject();
        try {
            resultjson.put("userId",UserId);
            resultjson.put("endDate",sttodate);
            resultjson.put("mobileNo",stmobile);
            resultjson.put("startDate",stfromdate);
            resultjson.put("startPage","1");
            resultjson.put("endPage","10");
            resultjson.put("Token",token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void encryptdata(JSONObject operatorjson) {
        // The progress dialog is created here, so every caller has to encrypt before sending. The
        // response handlers hide this dialog.
        // a dialog still up from an earlier request (the 20-second refresh does not wait) closes first
        if (pDialog != null) pDialog.dismiss();
        pDialog = CommonParams.createProgressDialog(getActivity());
        // A new iv comes from getSalt(16) on every call, and decryptdata derives its key with the
        // same getKey arguments, so requests and replies both depend on getKey giving the same key
        // for those arguments.
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData+"/n"+iv);
    }

    /**
     * Stores the ciphertext and iv under Text and Iv; both send methods call this first, reading
     * the fields that encryptdata has just set.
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

    private void sendstatics() {
        makeencjson(encryptedData, iv);
        // Without a connection, the dialog opened by encryptdata is closed here, because no
        // response handler will run.
        if (isInternetOn()){
            AndroidNetworking.post("https://api.paymentapp.example/api/Reseller/SendStatistics").addJSONObjectBody(encjson).setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("Api_response", response.toString());
                    try {
                        String successCode = response.getString("status");
                        String message = response.getString("message");
                        // Only status "1" counts as success; any other value shows the server's
                        // own message.
                        if (successCode.equals("1")) {
                            pDialog.dismiss();
                            showToast("Statistics report has mailed at your your registerd mail id.");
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
        }else {
            pDialog.dismiss();
            showToast("No internet connection");
        }
    }

    private void showResult() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            // The posted body is the Text/Iv wrapper, never the plain query.
            AndroidNetworking.post("https://api.paymentapp.example/api/MstDistributor/HistorySerach").addJSONObjectBody(encjson).setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("Api_response", response.toString());
                    try {
                        String successCode = response.getString("status");
                        String message = response.getString("message");
                        if (successCode.equals("1")) {
                            // On success, the reply's iv and data replace the request's values
                            // before decrypting, and the dialog stays up until decryptdata closes
                            // it.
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
                    Log.d("error", "" + anError.getErrorDetail());
                    showToast("Something happen wrong");
                }
            });
        } else {
            pDialog.dismiss();
            showToast("No internet connection");
        }
    }

    /**
     * Decrypts with the iv sent back by the server, not the one generated for the request.
     */
    private void decryptdata(String iv, String encryptedData) {
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);
        parseresultjson(decryptedData);
    }

    /**
     * Expects the decrypted text to be a JSON array of rows; any other text throws JSONException,
     * which is only printed, so the list cleared before the request stays empty.
     */
    private void parseresultjson(String decryptedData) {
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            // An empty array shows "No History Found" and leaves the view empty.
            if (jsonArray.length() == 0) {
                loadMoreData = false;
                showToast("No History Found");
            } else {
                loadMoreData = true;
            }

            Log.e("Decrypted data is", "" + decryptedData);
            // Every key is read with getString, so a row missing any of them throws and ends
            // parsing before adapter.addAll, and no row of that response is shown.
            for (int i = 0; i < jsonArray.length(); i++) {

                MDhistoryModel model = new MDhistoryModel();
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
                // "Item" holds a nested JSON object with the transaction details
                JSONObject obj = new JSONObject(Item);
                String Amount = obj.getString("Amount");
                String UserTo = obj.getString("UserTo");
                String UserFrom = obj.getString("UserFrom");
                String Operator = obj.getString("Operator");
                String OperatorTxnId = obj.getString("OperatorTxnId");
                String Status = obj.getString("Status");
                String RechargeStatus = obj.getString("RechargeStatus");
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

            // Because list was cleared and the adapter replaced before this request, addAll shows
            // exactly this response's rows.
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

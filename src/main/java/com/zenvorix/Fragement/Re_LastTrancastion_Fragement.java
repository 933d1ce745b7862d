/*
 * Shows a reseller's transaction history for a date range and optional mobile number, and can ask
 * for an emailed statistics report with the same filters. Each request builds a plain JSON body,
 * encrypts it with a fresh 16-character IV, wraps the cipher text and IV as Text and Iv, and posts
 * it. A history reply is decrypted with its own iv and parsed into rows for the recycler adapter.
 * Show Result starts a repeating task on a static handler that reloads page 1, and scrolling to
 * the end fetches the next page with the same filters. The fields encryptedData, iv, resultjson
 * and pDialog carry data between steps, so each request must be built, then encrypted, then sent,
 * in that order.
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
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenvorix.Adapter.OldTransactionAdapter;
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
 * Acts as the text watcher for both date fields and as the click listener for both buttons, and
 * tells the buttons apart by comparing the clicked view.
 */
public class Re_LastTrancastion_Fragement extends BaseAppFragments implements TextWatcher, View.OnClickListener {
    DatabaseHandler db;
    /**
     * UserId, RoleId and token come from the stored user row. The st fields hold the filters read
     * on the last send, so later pages reuse them.
     */
    String UserId, RoleId, token, stfromdate, sttodate, stmobile;
    TextInputLayout t_from, t_to, t_mobile;
    EditText edfrom, edto, edmobile;
    Button showresult, statics;
    DatePickerDialog.OnDateSetListener todate, fromdate;
    /**
     * One calendar serves both date pickers, so after a from-date is picked the to-date dialog
     * opens on that same day, and the other way round.
     */
    Calendar myCalendar = Calendar.getInstance();
    EasyRecyclerView recyclerView;
    private OldTransactionAdapter adapter;
    private RecyclerArrayAdapter.OnLoadMoreListener loadMore;
    private List<MDhistoryModel> list;
    /**
     * Set from the size of the last page parsed. It becomes false after an empty page, which makes
     * the load-more listener pause instead of asking for more.
     */
    private boolean loadMoreData = true;
    /**
     * The 1-based page index sent as startPage. It is reset to 1 on each refresh and goes up by
     * one on each load-more.
     */
    int startpage = 1;
    EncryptionUtils encryptionUtils;
    /**
     * Hold the cipher text and IV of the request being sent. showResult overwrites them with the
     * reply's data and iv before decrypting.
     */
    String encryptedData, iv, decryptedData;
    JSONObject resultjson, encjson, staticjson;
    /**
     * Progress dialog for the current request. encryptdata replaces it, and response, error and
     * offline branches dismiss it.
     */
    ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history, container, false);
        MainActivity.title.setText("Transaction History");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        AndroidNetworking.initialize(getActivity());
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        list = new ArrayList<>();
        // Must run before any request is built, because every request body reads UserId and token.
        getUserId();
        initview(view);
        return view;
    }

    private void initview(View view) {
        t_from = (TextInputLayout) view.findViewById(R.id.input_startdate);
        t_to = (TextInputLayout) view.findViewById(R.id.input_enddate);
        t_mobile = (TextInputLayout) view.findViewById(R.id.input_mobile);
        edfrom = (EditText) view.findViewById(R.id.edsatartdate);
        edto = (EditText) view.findViewById(R.id.edenddate);
        edmobile = (EditText) view.findViewById(R.id.edmobile);
        showresult = (Button) view.findViewById(R.id.ShowResult);
        statics = (Button) view.findViewById(R.id.statics);
        recyclerView = (EasyRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OldTransactionAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        edfrom.addTextChangedListener(this);
        edto.addTextChangedListener(this);
        showresult.setOnClickListener(this);
        statics.setOnClickListener(this);
        // Both date fields start at today's date, in the same pattern the pickers write, so Show
        // Result works without picking dates. The watchers are already attached, so these writes
        // also clear any field error.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
        edfrom.setText(sdf.format(new Date()));
        edto.setText(sdf.format(new Date()));
        edfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("click", "click");
                // Opens on myCalendar's current date, which is the date last picked in either
                // field.
                new DatePickerDialog(getActivity(), fromdate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Creates fromdate after the click handler is attached. The listener is read only when the
        // field is tapped, so it exists by then.
        poldatepicker();
        edto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), todate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        datepicker();

        // The listener is kept in loadMore so the refresh task can attach the same one to each new
        // adapter it creates.
        adapter.setMore(R.layout.view_more, loadMore = new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pages only while the last page had rows and the device is online; otherwise
                // loading is paused. Example: after pages 1 and 2 the next call sends startPage 3,
                // with the filters saved at the last reload.
                if (loadMoreData && isInternetOn()) {
                    startpage++;
                    makeresultjson(startpage);
                    encryptdata(resultjson);
                    showResult();
                } else {
                    adapter.pauseMore();
                }
            }
        });



    }

    /**
     * Reads the stored user rows. With several rows the loop keeps the last row's values, and with
     * none the fields stay null. Columns 0, 1 and 7 give the user id, role id and token.
     */
    private void getUserId() {
        Cursor cursor = db.getUserId();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                UserId = cursor.getString(0);
                RoleId = cursor.getString(1);
                token = cursor.getString(7);
                cursor.moveToNext();
            }
            Log.e("user", "nn" + RoleId);
            cursor.close();
        }
    }

    /**
     * Builds the to-date listener, which moves the shared calendar to the picked day and writes
     * that day into the to field.
     */
    private void datepicker() {
        todate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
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
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edto.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Same as datepicker, but the picked day is written into the from field.
     */
    private void poldatepicker() {
        fromdate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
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

    /**
     * Shared by both date fields. Each change clears the error on any field that now has text, so
     * an error stays only while its field is empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (edfrom.getText().toString().trim().length() > 0) {
            t_from.setError(null);
        }
        if (edto.getText().toString().trim().length() > 0) {
            t_to.setError(null);
        }
    }

    /**
     * Both buttons need a non-empty from date and then a non-empty to date. The first empty field
     * gets the error and focus, and nothing is sent.
     */
    @Override
    public void onClick(View v) {
        if (v == showresult) {
            if (edfrom.getText().toString().trim().length() == 0) {
                t_from.setError("please enter from date");
                t_from.requestFocus();

            } else if (edto.getText().toString().trim().length() == 0) {
                t_to.setError("please enter To date");
                t_to.requestFocus();

            } else {
                // Removing the earlier task first keeps a single refresh loop, even when Show
                // Result is tapped again.
                handler.removeCallbacks(historyrunabel);
                historyrunabel = new Runnable() {
                    public void run() {
                        // reload the first page every 20 seconds
                        handler.postDelayed(this, 20000);
                        // The filters are read from the fields on every run, so edits take effect
                        // at the next reload without another tap.
                        stfromdate = edfrom.getText().toString();
                        sttodate = edto.getText().toString();
                        stmobile = edmobile.getText().toString();
                        startpage = 1;
                        list.clear();
                        // A fresh adapter on each reload drops the rows of earlier pages, and
                        // reusing loadMore keeps paging working on it.
                        adapter = new OldTransactionAdapter(getActivity());
                        adapter.setMore(R.layout.view_more, loadMore);
                        recyclerView.setAdapter(adapter);
                        makeresultjson(startpage);
                        encryptdata(resultjson);
                        showResult();
                        Log.e("batsman", "20sec");
                    }
                };
                // The first load comes after one second, and later loads come every 20 seconds
                // from the repost at the top of run.
                handler.postDelayed(historyrunabel, 1000);

            }
        }
        if (v == statics) {
            if (edfrom.getText().toString().trim().length() == 0) {
                t_from.setError("please enter from date");
                t_from.requestFocus();

            } else if (edto.getText().toString().trim().length() == 0) {
                t_to.setError("please enter To date");
                t_to.requestFocus();

            } else {
                // Statistics are sent once, with the same filters but without the paging fields.
                stfromdate = edfrom.getText().toString();
                sttodate = edto.getText().toString();
                stmobile = edmobile.getText().toString();
                makestaticsjson();
                encryptdata(staticjson);
                sendstatics();

            }
        }

    }

    /**
     * Static, so the handler and the refresh task are shared by every instance of this screen.
     * onDestroyView removes the task.
     */
    public static final Handler handler = new Handler();
    public static Runnable historyrunabel;

    private void makestaticsjson() {
        staticjson = new JSONObject();
        try {
            staticjson.put("userId", UserId);
            staticjson.put("endDate", sttodate);
            staticjson.put("mobileNo", stmobile);
            staticjson.put("startDate", stfromdate);
            staticjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startPage is sent as the page index in text form, and endPage is always sent as 200.
     */
    private void makeresultjson(int startpage) {
        resultjson = new JSONObject();
        try {
            resultjson.put("userId", UserId);
            resultjson.put("endDate", sttodate);
            resultjson.put("mobileNo", stmobile);
            resultjson.put("startDate", stfromdate);
            resultjson.put("startPage", String.valueOf(startpage));
            resultjson.put("endPage", "200");
            resultjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares a request. It replaces the progress dialog, then encrypts the JSON with a new
     * 16-character IV from getSalt and a 16-length key from getKey. The result waits in
     * encryptedData and iv until the sender reads it.
     */
    private void encryptdata(JSONObject operatorjson) {
        // a dialog still up from an earlier request (the 20-second refresh does not wait) closes first
        if (pDialog != null) pDialog.dismiss();
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData + "/n" + iv);
    }

    /**
     * Wraps the cipher text and IV into the outer body that both endpoints here receive.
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
     * Posts the encrypted statistics request. Status 1 shows a fixed confirmation and any other
     * status shows the server's message. A reply missing status or message is only logged, and the
     * dialog stays open.
     */
    private void sendstatics() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.rechargeportal.example/api/Reseller/SendStatistics")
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

    /**
     * Sends the encrypted history request. Status 1 means the reply carries its own iv and data,
     * which are decrypted and parsed; any other status shows the server's message.
     */
    private void showResult() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.rechargeportal.example/api/Reseller/History")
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
                                    // These overwrite the request's values in the shared fields,
                                    // and the next encryptdata call replaces them again.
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
                        public void onError(ANError error) {
                            // handle error
                            pDialog.dismiss();
                            Log.d("error", "" + error.getErrorDetail());
                            showToast("Something happen wrong");

                        }
                    });

        } else {
            pDialog.dismiss();
            showToast("No internet connection");

        }

    }

    /**
     * Decrypts with the same key derivation as the request and the reply's IV, closes the dialog,
     * then parses the plain text.
     */
    private void decryptdata(String iv, String encrypteddata) {
        decryptedData = encryptionUtils.getDecryptedData(encrypteddata, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);
        parseresultjson(decryptedData);
    }

    /**
     * Expects the decrypted text to be a JSON array of rows. Each row has an Item field that is
     * itself a JSON object written as a string.
     */
    private void parseresultjson(String decryptedData) {


        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            // the adapter already holds earlier pages, so only this page is added
            list.clear();
            // An empty page stops paging, and a page with any rows allows the next load-more.
            if (jsonArray.length() == 0) {
                loadMoreData = false;
            } else {
                loadMoreData = true;
            }
            Log.e("Decrypted data is", "" + decryptedData);
            // A missing key in any row jumps to the catch, so none of that page's rows reach the
            // adapter.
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

                // Item is parsed again as its own object to get the amount, both users, the
                // operator and the two status fields.
                JSONObject obj = new JSONObject(Item);
                String Amount = obj.getString("Amount");
                String UserTo = obj.getString("UserTo");
                String UserFrom = obj.getString("UserFrom");
                String Operator = obj.getString("Operator");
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
                model.setStatus(Status);
                model.setRechargeStatus(RechargeStatus);
                list.add(model);
            }

            // Appends to what the adapter already shows. A fresh adapter made by the refresh task
            // starts empty, so page 1 begins the list.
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

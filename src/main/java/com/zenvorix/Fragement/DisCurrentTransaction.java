/*
 * Shows the user's transaction history for a date range and an optional mobile number, and reloads
 * it on a timer. onCreateView reads the user id, role and token from the local database. initview
 * then wires up the date fields, pickers and buttons, and schedules a runnable that searches again
 * every 20 seconds. Each search builds a request JSON, encrypts it with a fresh IV into shared
 * fields, wraps the text and IV in a second JSON and posts it. The reply is decrypted and parsed
 * into MDhistoryModel rows for the adapter. The statistics action takes the same encrypt-and-post
 * path but only reports the outcome in a toast.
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

public class DisCurrentTransaction extends BaseAppFragments implements TextWatcher,View.OnClickListener {

    EasyRecyclerView recyclerView;
    EditText edfrom, edto, edmobile;
    Button showresult, statics;
    String UserId, token, RoleId;
    private Mdhistory_Adapter adapter;
    private List<MDhistoryModel> list;
    DatabaseHandler db;
    String stfromdate, sttodate, stmobile;
    TextInputLayout t_from, t_to, t_mobile;
    /**
     * One calendar is shared by both pickers, so after a from date is picked, the to-date dialog
     * opens on that same day, and the reverse.
     */
    Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener fromdate;
    DatePickerDialog.OnDateSetListener todate;
    JSONObject staticjson, encjson;
    ProgressDialog pDialog;
    EncryptionUtils encryptionUtils;
    /**
     * These hold the outgoing ciphertext and IV until the request is sent; a successful history
     * reply then overwrites them with the server's own data and IV.
     */
    String encryptedData, iv;
    String decryptedData;
    private boolean loadMoreData = true;
    /**
     * Reset to 1 before every search.
     */
    int startpage = 1;
    /**
     * Built by makeresultjson and read by encryptdata, so it must be rebuilt before each history
     * request.
     */
    JSONObject resultjson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history, container, false);
        MainActivity.title.setText("Current Transaction");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        // The networking library is initialized here, before the timed runnable can post its first
        // request.
        AndroidNetworking.initialize(getActivity());
        db = new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        list = new ArrayList<>();
        // UserId and token must be loaded before any request JSON is built, because both are
        // copied into every body.
        getUserId();
        initview(view);
        return view;

    }

    private void initview(View view) {

        t_from = view.findViewById(R.id.input_startdate);
        t_to = view.findViewById(R.id.input_enddate);
        t_mobile = view.findViewById(R.id.input_mobile);
        edfrom = view.findViewById(R.id.edsatartdate);
        edto = view.findViewById(R.id.edenddate);
        edmobile = view.findViewById(R.id.edmobile);
        showresult = view.findViewById(R.id.ShowResult);
        statics = view.findViewById(R.id.statics);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Mdhistory_Adapter(getActivity());
        recyclerView.setAdapter(adapter);

        // With the "yyy" year pattern SimpleDateFormat still prints the full year, so both fields
        // start as today's date in year-month-day form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
        String date = sdf.format(new Date());
        edfrom.setText(date);
        edto.setText(date);

        // One watcher serves both date fields and clears their error hints once they have text.
        edfrom.addTextChangedListener(this);
        edto.addTextChangedListener(this);
        showresult.setOnClickListener(this);
        statics.setOnClickListener(this);
        // The date inputs and both buttons are hidden, so on this screen searches come from the
        // timed runnable.
        t_from.setVisibility(View.GONE);
        t_to.setVisibility(View.GONE);
        showresult.setVisibility(View.GONE);
        statics.setVisibility(View.GONE);

        edfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("click", "click");
                // The fromdate listener is read when the click happens, so assigning it later
                // through poldatepicker still takes effect before any click can open this dialog.
                new DatePickerDialog(getActivity(), fromdate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        poldatepicker();
        edto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), todate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        datepicker();
        // Reloads the transaction history every 20 seconds
        historyrunabel = new Runnable() {
            public void run() {
                // The next run is queued first, so the 20-second cycle continues even if a later
                // step in this run throws.
                handler.postDelayed(this, 20000);
                stfromdate = edfrom.getText().toString();
                sttodate = edto.getText().toString();
                stmobile = edmobile.getText().toString();
                startpage = 1;
                // The list is cleared and the adapter replaced because parseresultjson appends the
                // whole list to the adapter; without this, each cycle would show the old rows
                // again.
                list.clear();
                adapter = new Mdhistory_Adapter(getActivity());
                recyclerView.setAdapter(adapter);
                // The order matters: makeresultjson fills resultjson, encryptdata opens the dialog
                // and sets encryptedData and iv, and showResult sends those fields.
                makeresultjson(startpage);
                encryptdata(resultjson);
                showResult();
                Log.e("batsman", "20sec");
            }
        };
        // The first search runs one second after the view is set up.
        handler.postDelayed(historyrunabel, 1000);
    }

    /**
     * The handler is static and shared, so onDestroyView removes the runnable; otherwise it would
     * keep reposting itself after the screen is gone.
     */
    public static final Handler handler = new Handler();
    public static Runnable historyrunabel;

    /**
     * Reads column 0 as the user id, column 1 as the role and column 7 as the token. If the cursor
     * has several rows, the last one wins; if it has none, the loop does not run and all three
     * stay null.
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
     * Creates the to-date listener, which writes the picked day into the shared calendar and then
     * into edto.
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
        // With this pattern a picked day becomes a four-digit year, a two-digit month and a
        // two-digit day joined by dashes, the same form as the initial text.
        String myFormat = "yyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edto.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * The from-date counterpart of datepicker; its label goes to edfrom.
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
     * Both fields are checked on every change, because the one watcher cannot tell from the
     * Editable alone which field changed.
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

    @Override
    public void onClick(View v) {

        // The from date is checked before the to date, so only the first empty field gets an
        // error. The mobile number may be empty and is sent as an empty string.
        if (v == showresult) {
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
                startpage = 1;
                // This clears old rows the same way the timed runnable does, so a manual search
                // replaces the list instead of adding to it.
                list.clear();
                adapter = new Mdhistory_Adapter(getActivity());
                recyclerView.setAdapter(adapter);
                makeresultjson(startpage);
                encryptdata(resultjson);
                showResult();
            }
        }
        // The statistics path leaves the list and adapter alone, because its reply only produces a
        // toast.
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
                makestaticsjson();
                encryptdata(staticjson);
                sendstatics();

            }
        }

    }

    /**
     * Uses the same keys as the history request but without the paging bounds.
     */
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
     * The paging bounds go out as the strings "1" and "10".
     */
    private void makeresultjson(int startpage) {
        resultjson = new JSONObject();
        try {
            resultjson.put("userId", UserId);
            resultjson.put("endDate", sttodate);
            resultjson.put("mobileNo", stmobile);
            resultjson.put("startDate", stfromdate);
            resultjson.put("startPage", "1");
            resultjson.put("endPage", "10");
            resultjson.put("Token", token);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This must run after the request JSON is built and before sendstatics or showResult, which
     * read encryptedData and iv. The progress dialog it opens is closed by whichever callback ends
     * the request.
     */
    private void encryptdata(JSONObject operatorjson) {
        // a dialog still up from an earlier request (the 20-second refresh does not wait) closes first
        if (pDialog != null) pDialog.dismiss();
        pDialog = CommonParams.createProgressDialog(getActivity());
        // A new 16-character salt serves as the IV for each request, so the same body encrypts to
        // different text each time.
        iv = encryptionUtils.getSalt(16);
        // The key comes from getKey with length 16, and decryptdata derives it the same way.
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData + "/n" + iv);
    }

    /**
     * The server receives only this wrapper: the ciphertext under "Text" and the IV under "Iv".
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
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.payments.example/api/Reseller/SendStatistics")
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
                                // Status is compared as the string "1"; any other value shows the
                                // server's message instead.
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
                            // A network or HTTP failure closes the dialog and shows a generic
                            // toast.
                            pDialog.dismiss();
                            Log.d("error", "" + anError);
                            showToast("Something happen wrong");
                        }
                    });
        } else {
            // With no connection nothing is sent, but the dialog that encryptdata opened still has
            // to be closed here.
            pDialog.dismiss();
            showToast("No internet connection");
        }
    }

    /**
     * Posts the encrypted search. On success the reply carries its own IV and ciphertext, which
     * are decrypted and parsed; any other status only shows the message.
     */
    private void showResult() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.payments.example/api/Distributor/HistorySerach")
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
                                    // The reply's IV must be used for decryption, not the IV that
                                    // was generated for the request.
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

    private void decryptdata(String iv, String encryptedData) {
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        // The dialog is closed before parsing, so a parse failure does not leave it on screen.
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);
        parseresultjson(decryptedData);
    }

    private void parseresultjson(String decryptedData) {
        try {
            // The decrypted text must be a JSON array of history rows.
            JSONArray jsonArray = new JSONArray(decryptedData);
            // An empty array shows "No History Found", and the loop below adds nothing.
            if (jsonArray.length() == 0) {
                loadMoreData = false;
                showToast("No History Found");
            } else {
                loadMoreData = true;
            }
            Log.e("Decrypted data is", "" + decryptedData);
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

                // Item is itself JSON text inside the row, so it is parsed a second time to read
                // amount, parties, operator and status.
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
            // The list was cleared before this search, so it holds only this reply's rows when
            // they are added to the fresh adapter.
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

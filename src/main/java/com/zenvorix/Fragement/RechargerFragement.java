/*
 * Runs a recharge screen for five service kinds (mobile, DTH, gas, electricity, data card), where
 * each tile sets recharge_type and reloads the operator list for a type code from the local
 * database. On creation it reads the user id and token, then loads operators from a cached file
 * or, if none exists, from an encrypted request whose decrypted reply is cached and parsed into
 * the database. Submitting checks the fields for the current recharge_type, then builds a JSON
 * body, encrypts it into the shared encryptedData and iv fields, and posts it; makeencjson reads
 * those fields, so encryption must come first. Plan browsing chains three dialogs (operator, a
 * fixed circle list, then plans fetched per category), and choosing a plan fills the amount field.
 * The fields encryptedData, iv, decryptedData, pDialog and recyclerView are reused and overwritten
 * by every request and dialog.
 */
package com.zenvorix.Fragement;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.Utils.FileOperations;
import com.zenvorix.model.Circle;
import com.zenvorix.model.DatabaseHandler;
import com.zenvorix.model.Operator_Model;
import com.zenvorix.model.PlanModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargerFragement extends BaseAppFragments implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Serves the user id and token, stores parsed operators and answers operator lookups by type;
     * it is created in onCreateView before anything reads it.
     */
    DatabaseHandler db;

    public RechargerFragement() {
        // Required empty public constructor
    }

    TextInputLayout t_mobile, t_amount;
    EditText ed_mobile, ed_amount, operator;
    RadioGroup mobile_type;
    ImageView contact;
    RadioButton prepaid, postpaid;
    Button recharge;
    /**
     * Filled by getUserId and placed in the operator and recharge request bodies; both stay null
     * if the user table returned no row.
     */
    String UserId, token;
    RelativeLayout rrecharge, dth, gas, electricity, datacard;
    /**
     * Holds the five service tiles so changeColor can highlight the chosen one and reset the other
     * four in a single pass.
     */
    List<RelativeLayout> mLinearLayouts;
    /**
     * Static, so every instance of this fragment shares one list; setadapter clears it before each
     * refill.
     */
    private static final ArrayList<String> operatorlist = new ArrayList<>();
    TextView addmoneytowallet, blnce, plan;
    /**
     * Read once in checkForOperatorFile; when true, parseoperatorjson only builds the map and
     * inserts nothing into the database.
     */
    boolean isoperator;
    /**
     * encryptedData and iv carry the outgoing ciphertext from encryptdata and are then overwritten
     * with the reply's data and iv before decryption. stprovider_id is set when an operator row is
     * tapped, and stmobile and stamount are captured on submit.
     */
    String encryptedData, iv, stprovider_id, stmobile, stamount, decryptedData;
    /**
     * Maps operator Id to Name, rebuilt on each parse; a repeated Id keeps the name seen last.
     */
    private Map<String, String> operatormap;
    String operatorname;
    Operator_Adapter adapter;
    /**
     * Operator rows for the current type code. Both adapters keep this same list reference, so
     * setadapter clearing and refilling it changes what any existing operator or plan-operator
     * adapter shows.
     */
    List<Operator_Model> albumList;
    RecyclerView recyclerView;
    /**
     * Kept as fields because parseplanJson and prepareCircles notify them after filling their
     * lists, outside the click handlers that created them.
     */
    RecyclerViewAdapterForPlan adapterForPlan;
    /**
     * A new empty list is made on each operator tap in the plan dialog; prepareCircles then
     * appends the fixed circle names to it.
     */
    private List<Circle> circleList;
    RecyclerViewAdapterForCrcle adapterForCrcle;
    JSONObject operatorjson, encjson, rechargejson, planjson;
    private FileOperations fileOperations;
    private EncryptionUtils encryptionUtils;
    ArrayAdapter<String> opadapter;
    Dialog dialog;
    /**
     * Replaced with a new list on each circle tap, cleared on each category selection, and
     * appended to by parseplanJson.
     */
    private List<PlanModel> planList;
    /**
     * Created by encryptdata before each request. decryptdata and every failure path dismiss it,
     * so it must exist before any response arrives.
     */
    ProgressDialog pDialog;
    static final int PICK_CONTACT = 1;
    CheckBox addfav, wallet_balance;
    /**
     * 1 mobile, 2 DTH, 3 gas, 4 electricity, 5 data card. It starts at 0 until initview sets 1,
     * and onClick uses it to pick the validation rules for submit.
     */
    int recharge_type = 0;

    /**
     * The order matters: db must exist before getUserId; fileOperations and encryptionUtils must
     * exist before checkForOperatorFile; getUserId must run before it because makeoperatorjson
     * reads UserId and token. albumList is created here, before any tile click or prepaid toggle
     * can reach setadapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recharge_fragement, container, false);
        MainActivity.title.setText("Recharge");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        db = new DatabaseHandler(getActivity());
        initview(view);
        AndroidNetworking.initialize(getActivity());
        fileOperations = new FileOperations(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        albumList = new ArrayList<>();
        getUserId();
        checkForOperatorFile();
        return view;
    }


    /**
     * Binds the views and registers this fragment as text, click and checked-change listener. The
     * mobile tile is marked as the starting choice through recharge_type 1 and changeColor, but
     * its operators are not loaded here; setadapter only runs on a later tap or toggle.
     */
    private void initview(View view) {
        mLinearLayouts = new ArrayList<>();
        mobile_type = (RadioGroup) view.findViewById(R.id.radioGroup);
        prepaid = (RadioButton) view.findViewById(R.id.prepaid);
        postpaid = (RadioButton) view.findViewById(R.id.postpaid);
        t_mobile = (TextInputLayout) view.findViewById(R.id.input_mobile);
        t_amount = (TextInputLayout) view.findViewById(R.id.input_amount);
        ed_mobile = (EditText) view.findViewById(R.id.edmobile);
        ed_amount = (EditText) view.findViewById(R.id.edamount);
        operator = (EditText) view.findViewById(R.id.service_provider);
        addfav = (CheckBox) view.findViewById(R.id.addfavorite);
        wallet_balance = (CheckBox) view.findViewById(R.id.instant_payment);
        // The wallet-payment box starts checked; nothing else in this class reads it.
        wallet_balance.setChecked(true);
        recharge = (Button) view.findViewById(R.id.recharge);
        contact = (ImageView) view.findViewById(R.id.contact);
        addmoneytowallet = (TextView) view.findViewById(R.id.addmoneytowallet);
        plan = (TextView) view.findViewById(R.id.plan);
        rrecharge = (RelativeLayout) view.findViewById(R.id.R_recharge_ll);
        dth = (RelativeLayout) view.findViewById(R.id.R_dth_ll);
        gas = (RelativeLayout) view.findViewById(R.id.R_gas_ll);
        electricity = (RelativeLayout) view.findViewById(R.id.R_eletricty_ll);
        datacard = (RelativeLayout) view.findViewById(R.id.R_datacard_ll);
        ed_mobile.addTextChangedListener(this);
        ed_amount.addTextChangedListener(this);
        recharge.setOnClickListener(this);
        rrecharge.setOnClickListener(this);
        dth.setOnClickListener(this);
        gas.setOnClickListener(this);
        operator.setOnClickListener(this);
        plan.setOnClickListener(this);
        recharge_type = 1;
        ed_mobile.setHint("Mobile Number");
        ed_amount.setHint("Amount");
        electricity.setOnClickListener(this);
        datacard.setOnClickListener(this);
        addmoneytowallet.setOnClickListener(this);
        mLinearLayouts.add(rrecharge);
        mLinearLayouts.add(dth);
        mLinearLayouts.add(gas);
        mLinearLayouts.add(electricity);
        mLinearLayouts.add(datacard);
        changeColor(rrecharge);
        blnce = (TextView) view.findViewById(R.id.dasblnc);
        // The balance is read once from MainActivity when the view is built and is not refreshed
        // while this screen stays open.
        blnce.setText("₹ " + MainActivity.s_blnce);
        prepaid.setOnCheckedChangeListener(this);
        postpaid.setOnCheckedChangeListener(this);
        contact.setOnClickListener(this);
    }

    /**
     * Walks every row the cursor returns, so with several rows the last one's column 0 (id) and
     * column 7 (token) win. On an empty cursor the loop runs zero times and both fields keep their
     * previous values.
     */
    private void getUserId() {
        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                UserId = cursor1.getString(0);
                token = cursor1.getString(7);
                cursor1.moveToNext();
            }
            Log.e("user", "nn" + UserId);
            cursor1.close();
        }
    }


    /**
     * A cached file is parsed directly, with no progress dialog and no request. Otherwise the body
     * is built, encrypted (which also creates pDialog) and posted. isoperator is read first so
     * that either path's parse knows whether to insert rows.
     */
    private void checkForOperatorFile() {
        isoperator = db.CheckIsOperatorAlreadyInDBorNotSetting();
        if (fileOperations.checkFileIsExits("search_all_state_file")) {
            String fileData = fileOperations.readFileToData("search_all_state_file");
            parseoperatorjson(fileData);
        } else {
            //call api
            makeoperatorjson();
            encryptdata(operatorjson);
            GetOperator();
        }
    }


    /**
     * Under org.json, put with a null value removes the key, so with no stored user the body is
     * sent without userId or Token.
     */
    private void makeoperatorjson() {
        operatorjson = new JSONObject();
        try {
            operatorjson.put("userId", UserId);
            operatorjson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new progress dialog and a new 16-length iv, then encrypts the body's text
     * with a 16-length key. The results go into the fields that makeencjson reads next. A progress
     * dialog made by an earlier call is no longer held by pDialog after this.
     */
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + iv);
    }

    /**
     * Every request in this class sends this same wrapper, {"Text": ciphertext, "Iv": iv},
     * whatever the inner body contains.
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
     * Posts the encrypted user body. Status "1" leads to decrypt, cache and parse. Any other
     * status shows the server message, and a missing status or message key ends in the
     * JSONException branch. Offline and network errors dismiss the progress dialog and show a
     * toast.
     */
    private void GetOperator() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.rechargehub.example/api/Reseller/GetOperator").addJSONObjectBody(encjson).setPriority(Priority.MEDIUM).build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                // org.json getString turns a numeric 1 into "1", so a status sent
                                // as a number or as a string both pass the check below.
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                if (successCode.equals("1")) {
                                    // The reply carries its own iv, which replaces the request iv
                                    // before decryption.
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv, encryptedData);
                                    // The decrypted operator list is written to the file so later
                                    // opens of this screen skip the request. decryptdata has
                                    // already dismissed pDialog.
                                    fileOperations.writeDataToFile("search_all_state_file", decryptedData);
                                    parseoperatorjson(decryptedData);
                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e) {
                                pDialog.dismiss();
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
     * Uses the same key derivation as encryptdata with the iv passed in, and leaves the plain text
     * in decryptedData for the caller to read. It also dismisses pDialog, so a caller must have
     * run encryptdata beforehand.
     */
    private void decryptdata(String iv, String encryptedData) {
        decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        pDialog.dismiss();
        Log.e("Decrypted data is", "" + decryptedData);
    }


    /**
     * Expects a JSON array of objects with Id, Name, Code, Type, MaxDigit and MinDigit. For
     * example, [{"Id":"7","Name":"N","Code":"c","Type":"1","MaxDigit":"10","MinDigit":"10"}] maps
     * "7" to "N" and, when allowed, inserts one row with type "1". A missing key throws and stops
     * the loop, so rows handled before it stay mapped and inserted.
     */
    private void parseoperatorjson(String decryptedData) {
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            operatormap = new HashMap<String, String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("Id");
                String name = jsonObject.getString("Name");
                // The value is discarded; this call only makes a missing Code key raise a
                // JSONException.
                jsonObject.getString("Code");
                String type = jsonObject.getString("Type");
                String maxdigit = jsonObject.getString("MaxDigit");
                String mindigit = jsonObject.getString("MinDigit");
                operatormap.put(id, name);
                // The flag is read once before parsing, so in one parse every row is inserted or
                // none is.
                if (!isoperator) {
                    db.addoperator(id, name, type, maxdigit, mindigit);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills albumList in place from the database rows for type code s. onClick uses "1" for
     * mobile prepaid and data card, "2" for postpaid, "3" for DTH, "4" for electricity and "6" for
     * gas. It then rebuilds the dialog and adapter fields over the same list.
     */
    private void setadapter(String s) {
        operatorlist.clear();
        albumList.clear();
        // Columns are read by position: 0 name, 1 id, 2 type, 3 max digits, 4 min digits.
        Cursor cursor1 = db.getoperatornamebytype(s);
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                Operator_Model model = new Operator_Model();
                String stname = null;
                model.setName(cursor1.getString(0));
                model.setId(cursor1.getString(1));
                model.setType(cursor1.getString(2));
                model.setMaxdigit(cursor1.getString(3));
                model.setMindigit(cursor1.getString(4));
                albumList.add(model);
                Log.e("nameee", cursor1.getString(0));
                operatorlist.add(stname);
                cursor1.moveToNext();
            }
            cursor1.close();
        }
        // Reassigns the fragment's adapter field, which Operator_Adapter's publishResults
        // notifies.
        dialog = new Dialog(getActivity(), R.style.DialogAnimation);
        dialog.setContentView(R.layout.operator_fragment);
        recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        adapter = new Operator_Adapter(getActivity(), albumList, dialog);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Both fields share this watcher, and each edit clears the error of whichever field holds
     * text, not only the field that changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (ed_mobile.getText().length() > 0) {
            t_mobile.setError(null);
        }
        if (ed_amount.getText().length() > 0) {
            t_amount.setError(null);
        }
    }


    /**
     * Dispatches by comparing v against each bound view; the checks are separate ifs, but a view
     * matches at most one. On submit, the field checks run in the order number, amount, operator,
     * and only the first failure gets an error. Passing all checks leads to makerechargejson,
     * encryptdata and recharge, in that order, because each step reads the fields the one before
     * it sets.
     */
    @Override
    public void onClick(View v) {
        if (v == recharge) {
            if (recharge_type == 1) {
                // Mobile needs at least 10 characters after trimming; "12345" fails here, while
                // ten digits pass. DTH below needs 4 characters, and the other types only need to
                // be non-empty.
                if (ed_mobile.getText().toString().trim().length() < 10) {
                    ed_mobile.setError("please enter valid mobile no.");
                } else if (ed_amount.getText().toString().trim().length() == 0) {
                    ed_amount.setError("please enter amount");
                } else if (operator.getText().toString().trim().length() == 0) {
                    operator.setError("please select service operator");
                } else {
                    // Length was checked on the trimmed text, but the raw text is stored and sent,
                    // so surrounding spaces are kept.
                    stmobile = ed_mobile.getText().toString();
                    stamount = ed_amount.getText().toString();
                    makerechargejson();
                    encryptdata(rechargejson);
                    recharge();
                }
            }
            if (recharge_type == 2) {
                if (ed_mobile.getText().toString().trim().length() < 4) {
                    ed_mobile.setError("please enter valid Customer Id.");
                } else if (ed_amount.getText().toString().trim().length() == 0) {
                    ed_amount.setError("please enter amount");
                } else if (operator.getText().toString().trim().length() == 0) {
                    operator.setError("please select service operator");
                } else {
                    stmobile = ed_mobile.getText().toString();
                    stamount = ed_amount.getText().toString();
                    makerechargejson();
                    encryptdata(rechargejson);
                    recharge();
                }
            }
            if (recharge_type == 3) {
                if (ed_mobile.getText().toString().trim().length() == 0) {
                    ed_mobile.setError("please enter valid Consumer No.");
                } else if (ed_amount.getText().toString().trim().length() == 0) {
                    ed_amount.setError("please enter amount");
                } else if (operator.getText().toString().trim().length() == 0) {
                    operator.setError("please select service operator");
                } else {
                    stmobile = ed_mobile.getText().toString();
                    stamount = ed_amount.getText().toString();
                    makerechargejson();
                    encryptdata(rechargejson);
                    recharge();
                }
            }
            if (recharge_type == 4) {
                if (ed_mobile.getText().toString().trim().length() == 0) {
                    ed_mobile.setError("please enter valid Consumer No.");
                } else if (ed_amount.getText().toString().trim().length() == 0) {
                    ed_amount.setError("please enter amount");
                } else if (operator.getText().toString().trim().length() == 0) {
                    operator.setError("please select service operator");
                } else {
                    stmobile = ed_mobile.getText().toString();
                    stamount = ed_amount.getText().toString();
                    makerechargejson();
                    encryptdata(rechargejson);
                    recharge();
                }
            }
            if (recharge_type == 5) {
                if (ed_mobile.getText().toString().trim().length() == 0) {
                    ed_mobile.setError("please enter valid Data Card No.");
                } else if (ed_amount.getText().toString().trim().length() == 0) {
                    ed_amount.setError("please enter amount");
                } else if (operator.getText().toString().trim().length() == 0) {
                    operator.setError("please select service operator");
                } else {
                    stmobile = ed_mobile.getText().toString();
                    stamount = ed_amount.getText().toString();
                    makerechargejson();
                    encryptdata(rechargejson);
                    recharge();
                }
            }
        }
        // Opens the add-money screen in place of this fragment.
        if (v == addmoneytowallet) {
            replaceFragment(getActivity(),
                    new AddMoneyWallet_Fragement(),
                    AddMoneyWallet_Fragement.class.getSimpleName(), true);
        }
        // Reloads the prepaid operator list and resets the form. Checking prepaid fires
        // onCheckedChanged only if its state actually changes, which would reload type "1" a
        // second time.
        if (v == rrecharge) {
            setadapter("1");
            ed_mobile.setText("");
            ed_amount.setText("");
            operator.setText("");
            // Keeps the radio group consistent with the "1" list just loaded and makes the plan
            // link visible through onCheckedChanged.
            prepaid.setChecked(true);
            recharge_type = 1;
            mobile_type.setVisibility(View.VISIBLE);
            t_mobile.setVisibility(View.VISIBLE);
            contact.setVisibility(View.VISIBLE);
            ed_mobile.setHint("Mobile Number");
            t_mobile.setError(null);
            t_amount.setError(null);
            operator.setError(null);
            changeColor(rrecharge);
            plan.setVisibility(View.VISIBLE);
        }

        // DTH takes a customer id, so the prepaid/postpaid choice and the contact picker are
        // hidden, and operator type "3" is loaded.
        if (v == dth) {
            recharge_type = 2;
            ed_mobile.setText("");
            ed_amount.setText("");
            operator.setText("");
            mobile_type.setVisibility(View.GONE);
            t_mobile.setVisibility(View.VISIBLE);
            contact.setVisibility(View.GONE);
            ed_mobile.setHint("Enter Customer Id.");
            t_mobile.setError(null);
            t_amount.setError(null);
            operator.setError(null);
            changeColor(dth);
            setadapter("3");
            plan.setVisibility(View.GONE);
        }
        // Gas loads operator type "6". Unlike the other tiles, this branch leaves any existing
        // field errors in place.
        if (v == gas) {
            ed_mobile.setText("");
            ed_amount.setText("");
            operator.setText("");
            recharge_type = 3;
            contact.setVisibility(View.GONE);
            mobile_type.setVisibility(View.GONE);
            t_mobile.setVisibility(View.VISIBLE);
            ed_mobile.setHint("Enter Consumer No.");
            changeColor(gas);
            setadapter("6");
            plan.setVisibility(View.GONE);
        }
        // Electricity uses the consumer-number hint and loads operator type "4".
        if (v == electricity) {
            ed_mobile.setText("");
            ed_amount.setText("");
            operator.setText("");
            recharge_type = 4;
            contact.setVisibility(View.GONE);
            mobile_type.setVisibility(View.GONE);
            t_mobile.setVisibility(View.VISIBLE);
            ed_mobile.setHint("Enter Consumer No.");
            t_mobile.setError(null);
            t_amount.setError(null);
            operator.setError(null);
            changeColor(electricity);
            setadapter("4");
            plan.setVisibility(View.GONE);
        }
        // Data card reuses the prepaid operator type "1" and keeps the prepaid/postpaid group
        // visible while hiding the contact picker.
        if (v == datacard) {
            ed_mobile.setText("");
            ed_amount.setText("");
            operator.setText("");
            recharge_type = 5;
            contact.setVisibility(View.GONE);
            mobile_type.setVisibility(View.VISIBLE);
            t_mobile.setVisibility(View.VISIBLE);
            ed_mobile.setHint("Enter Data Card No.");
            t_mobile.setError(null);
            t_amount.setError(null);
            operator.setError(null);
            setadapter("1");
            plan.setVisibility(View.GONE);
            changeColor(datacard);
        }
        // The picked contact comes back in onActivityResult under PICK_CONTACT.
        if (v == contact) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        }
        // For mobile prepaid the list is reloaded as type "1". Other tiles and postpaid rely on
        // the list already loaded by their tile click or by onCheckedChanged.
        if (v == operator) {
            if (recharge_type == 1) {
                if (prepaid.isChecked()) {
                    setadapter("1");
                }
            }
            buildDialog(R.style.DialogAnimation);
        }
        // The plan dialog's adapter holds albumList itself, which setadapter then refills in place
        // with type "1" operators.
        if (v == plan) {
            buildPlanDialog(R.style.DialogAnimation);
            setadapter("1");
        }
    }

    /**
     * Compares by reference, so only the exact tile passed in gets the selected background and
     * every other tile in mLinearLayouts gets the default one.
     */
    private void changeColor(RelativeLayout linearLayout) {
        for (RelativeLayout mLinearLayout : mLinearLayouts) {
            if (mLinearLayout == linearLayout) {
                mLinearLayout.setBackgroundResource(R.drawable.selectedroundbackground);
            } else {
                mLinearLayout.setBackgroundResource(R.drawable.circle_shape);
            }
        }
    }

    /**
     * OperatorId comes from the last tapped operator row, not from the operator text field. As
     * with org.json generally, any null value leaves its key out of the body.
     */
    private void makerechargejson() {
        rechargejson = new JSONObject();
        try {
            rechargejson.put("OperatorId", stprovider_id);
            rechargejson.put("RechargeNo", stmobile);
            rechargejson.put("Amount", stamount);
            rechargejson.put("UserId", UserId);
            rechargejson.put("Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the encrypted recharge body and reads only status and message from the reply, without
     * decrypting anything. Success shows the message and replaces this screen with
     * History_Fragement; other outcomes show a toast and stay here.
     */
    private void recharge() {
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.rechargehub.example/api/Reseller/Recharge").addJSONObjectBody(encjson).setPriority(Priority.MEDIUM).build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            try {
                                // A reply without status or message goes to the catch branch,
                                // which only dismisses the progress dialog and shows nothing.
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                pDialog.dismiss();
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    showToast(message);
                                    // The fragment is replaced only on status "1", so a rejected
                                    // recharge leaves the form filled in for another try.
                                    replaceFragment(getActivity(),
                                            new History_Fragement(),
                                            History_Fragement.class.getSimpleName(), true);
                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e) {
                                pDialog.dismiss();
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
     * Only prepaid's changes are handled; postpaid's own events match neither branch. Checked
     * loads type "1" and shows the plan link, while unchecked loads type "2" and hides it.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == prepaid) {
            if (prepaid.isChecked()) {
                setadapter("1");
                plan.setVisibility(View.VISIBLE);
            } else {
                // Reached when prepaid loses its check, for example when the user chooses
                // postpaid.
                setadapter("2");
                Log.e("unchecked", "unchecked");
                plan.setVisibility(View.GONE);
            }
        }
    }


    /**
     * On RESULT_OK, looks up the picked contact, and if it has a phone number, writes that
     * contact's first phone row into the number field. A cancelled pick or another request code
     * changes nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The cursor is positioned on the single contact that the returned URI names.
                    Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number;
                        // otherwise the field is left unchanged.
                        if (hasNumber.equalsIgnoreCase("1")) {
                            // Selects every phone row for that contact id; moveToFirst then takes
                            // the first one, so a contact with several numbers fills in only that
                            // first number.
                            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            phones.moveToFirst();
                            // "data1" is the column that CommonDataKinds.Phone.NUMBER names, so
                            // this reads the number in whatever format it was saved.
                            String cNumber = phones.getString(phones.getColumnIndex("data1"));
                            System.out.println("number is:" + cNumber);
                            ed_mobile.setText(cNumber);

                        }
                        c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    }
                }
                break;
        }
    }


    /**
     * Shows a searchable operator list over albumList. The local dialog is passed to the adapter
     * so that tapping a row closes it. Back dismisses any showing progress dialog and this dialog.
     */
    private void buildDialog(int animationSource) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogAnimation);
        dialog.setContentView(R.layout.operator_fragment);
        LinearLayout backlayout = (LinearLayout) dialog.findViewById(R.id.backlayout);
        TextView textView = (TextView) dialog.findViewById(R.id.toolbar_title);
        textView.setText("Select Operator");
        SearchView searchbox = (SearchView) dialog.findViewById(R.id.searchbox);
        recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        // Reassigns the fragment's adapter field; the search listener below filters through that
        // field.
        adapter = new Operator_Adapter(getActivity(), albumList, dialog);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Submitting the query does nothing extra (false), and every keystroke re-filters the
        // list.
        searchbox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter runs performFiltering off the main thread and publishResults on it, so
                // the list updates after each change.
                adapter.getFilter().filter(newText);
                return true;
            }
        });
        // Closing also dismisses a progress dialog that may still be showing from a request.
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same layout as the operator picker, but rows go to Plan_Adapter, whose tap opens the circle
     * chooser. This dialog is handed down the chain so that choosing a plan can close it. No
     * search listener is attached here.
     */
    private void buildPlanDialog(int animationSource) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogAnimation);
        dialog.setContentView(R.layout.operator_fragment);
        TextView textView = (TextView) dialog.findViewById(R.id.toolbar_title);
        textView.setText("Select Operator");
        SearchView searchbox = (SearchView) dialog.findViewById(R.id.searchbox);
        recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        // A local adapter; the fragment's adapter field is left pointing at the last operator
        // picker.
        Plan_Adapter adapter = new Plan_Adapter(getActivity(), albumList, dialog);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        LinearLayout backlayout = (LinearLayout) dialog.findViewById(R.id.backlayout);
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Lists operators for plan browsing. Tapping one opens a circle dialog with a fresh circleList
     * and passes this adapter's dialog along, so the plan row tapped later can close both.
     */
    public class Plan_Adapter extends RecyclerView.Adapter<Plan_Adapter.ViewHolder> implements Filterable {
        private Context mContext;
        private List<Operator_Model> albumList;
        private String dialogTag;
        private List<Operator_Model> mFilteredList;
        Dialog opdialog;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            LinearLayout linearLayout;

            public ViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                linearLayout = (LinearLayout) view.findViewById(R.id.ll);
            }
        }

        /**
         * An empty query restores the full list. Otherwise it keeps names whose lowercased form
         * contains the query exactly as typed.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    // The full list is returned by reference here, not as a copy.
                    if (charString.isEmpty()) {
                        mFilteredList = albumList;
                    } else {
                        Log.e("else", "else");
                        ArrayList<Operator_Model> filteredList = new ArrayList<>();
                        for (Operator_Model operator : albumList) {
                            if (operator.getName().toLowerCase().contains(charString)) {
                                Log.e("name", "n" + operator.getName());
                                filteredList.add(operator);
                            }
                        }
                        mFilteredList = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = mFilteredList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    mFilteredList.clear();
                    mFilteredList = (ArrayList<Operator_Model>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * The filtered list starts as the same reference as the full list.
         */
        public Plan_Adapter(Context mContext, List<Operator_Model> albumList, Dialog dialog) {
            this.mContext = mContext;
            this.albumList = albumList;
            this.mFilteredList = albumList;
            this.opdialog = dialog;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_card, parent, false);

            return new ViewHolder(itemView);
        }


        /**
         * The click handler reads mFilteredList at the position captured at bind time.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Operator_Model model = mFilteredList.get(position);
            holder.title.setText(mFilteredList.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the circle dialog and repoints the fragment's recyclerView field at
                    // its list.
                    final Dialog dialog = new Dialog(mContext, android.R.style.DeviceDefault_ButtonBar);
                    dialog.setContentView(R.layout.operator_fragment);
                    recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
                    // circleList must be set before prepareCircles runs, since that method appends
                    // to it.
                    circleList = new ArrayList<>();
                    TextView textView = (TextView) dialog.findViewById(R.id.toolbar_title);
                    textView.setText("Select Circle");
                    String operatorname = mFilteredList.get(position).getName();
                    adapterForCrcle = new RecyclerViewAdapterForCrcle(mContext, circleList, operatorname, dialog, opdialog);
                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapterForCrcle);
                    LinearLayout backlayout = (LinearLayout) dialog.findViewById(R.id.backlayout);
                    backlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            dialog.dismiss();
                        }
                    });
                    // Must run after adapterForCrcle is assigned, since prepareCircles ends by
                    // notifying that adapter.
                    prepareCircles();
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFilteredList.size();
        }

    }

    /**
     * Shows operators for the picker. A tap copies the name into the operator field and the id
     * into stprovider_id, which makerechargejson sends as OperatorId, then closes the picker
     * dialog.
     */
    public class Operator_Adapter extends RecyclerView.Adapter<Operator_Adapter.ViewHolder> implements Filterable {
        private Context mContext;
        private List<Operator_Model> albumList;
        private String dialogTag;
        private List<Operator_Model> mFilteredList;
        Dialog dialog;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            LinearLayout linearLayout;

            public ViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                linearLayout = (LinearLayout) view.findViewById(R.id.ll);
            }
        }

        /**
         * Both sides are lowercased, so the query "net" matches "Alpha NET"; an empty query
         * restores the full list by reference.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    if (charString.isEmpty()) {
                        mFilteredList = albumList;
                    } else {
                        ArrayList<Operator_Model> filteredList = new ArrayList<>();
                        for (Operator_Model operator : albumList) {
                            // Each operator name is compared against the lowercased query on every
                            // keystroke, so the cost grows with the size of the list.
                            if (operator.getName().toLowerCase().contains(charString.toLowerCase())) {
                                Log.e("name", "n" + operator.getName());
                                filteredList.add(operator);
                            }
                        }
                        mFilteredList = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = mFilteredList;
                    return filterResults;
                }

                // Notifies the fragment's adapter field rather than this instance;
                // onQueryTextChange filters through the same field, so the two refer to one object
                // while a picker is open.
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    mFilteredList = (ArrayList<Operator_Model>) filterResults.values;
                    Log.e("filter", "n" + mFilteredList.size());
                    RechargerFragement.this.adapter.notifyDataSetChanged();
                }
            };
        }

        /**
         * mFilteredList starts as the list passed in, so every row shows until a query arrives.
         */
        public Operator_Adapter(Context mContext, List<Operator_Model> albumList, Dialog dialog) {
            this.mContext = mContext;
            this.albumList = albumList;
            this.mFilteredList = albumList;
            this.dialog = dialog;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_card, parent, false);

            return new ViewHolder(itemView);
        }


        /**
         * The tap handler uses mFilteredList at bind time, so with a filter applied it picks the
         * operator shown, not the one at that index in the full list.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Operator_Model model = mFilteredList.get(position);
            holder.title.setText(mFilteredList.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name goes into the operator field for display and validation, while the
                    // id below is what is sent.
                    operator.setText(mFilteredList.get(position).getName());
                    stprovider_id = mFilteredList.get(position).getId();
                    dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            Log.e("size", "" + mFilteredList.size());
            return mFilteredList.size();
        }

    }


    /**
     * Lists the fixed circles for one operator. A tap opens a plan dialog with a category spinner
     * and builds RecyclerViewAdapterForPlan with the plan, circle and operator dialogs, so picking
     * a plan closes all three.
     */
    public class RecyclerViewAdapterForCrcle extends RecyclerView.Adapter<RecyclerViewAdapterForCrcle.ViewHolder> {
        private Context mContext;
        private List<Circle> circleList;
        /**
         * Overwritten by every bind; the click handler re-reads it from its own position before
         * using it.
         */
        private Circle circle;
        private String dialogTag;
        String operator_name;
        Dialog circledialog, operatordialog;


        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            LinearLayout linearLayout;

            public ViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                linearLayout = (LinearLayout) view.findViewById(R.id.ll);
            }
        }

        /**
         * cirdialog is this adapter's own dialog and opdialog is the operator dialog above it;
         * both are passed on to the plan adapter.
         */
        public RecyclerViewAdapterForCrcle(Context mContext, List<Circle> circleList, String operatorname, Dialog cirdialog, Dialog opdialog) {
            this.mContext = mContext;
            this.circleList = circleList;
            this.operator_name = operatorname;
            this.circledialog = cirdialog;
            this.operatordialog = opdialog;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_card, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * Binds only the circle name; the whole plan flow starts from the tap on the row layout.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            circle = circleList.get(position);
            holder.title.setText(circle.getName());
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-reads the tapped circle because later binds may have overwritten the
                    // field.
                    circle = circleList.get(position);
                    final Dialog dialog = new Dialog(mContext, android.R.style.DeviceDefault_ButtonBar);
                    dialog.setContentView(R.layout.plan_frag);
                    // The chosen label is sent unchanged as recharge_type in the plan request.
                    String[] st2 = {"Top Up", "Full Talktime", "SMS", "2G Data", "3G Data", "4G Data", "Local", "STD", "ISD", "Roaming", "Validity", "Plan", "FRC", "Other"};
                    final Spinner spin = (Spinner) dialog.findViewById(R.id.spiner);
                    ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, st2);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spin.setAdapter(aa);


                    LinearLayout backlayout = (LinearLayout) dialog.findViewById(R.id.backlayout);
                    backlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // encryptdata runs on the spinner's first selection, right after
                            // the dialog is shown, so pDialog is set by the time back can be tapped.
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            dialog.dismiss();
                        }
                    });

                    TextView textView = (TextView) dialog.findViewById(R.id.toolbar_title);
                    // Title format is operator - circle Plan; with operator "N" and circle "Assam"
                    // it reads "N - Assam Plan".
                    textView.setText(operator_name + " - " + circle.getName() + " Plan");
                    recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
                    String circlename = circleList.get(position).getName();
                    // A fresh plan list per circle tap, which the spinner handler clears and
                    // parseplanJson appends to.
                    planList = new ArrayList<PlanModel>();
                    // Replacing the field makes parseplanJson notify this dialog's adapter.
                    adapterForPlan = new RecyclerViewAdapterForPlan(mContext, planList, circlename, operator_name, dialog, circledialog, operatordialog);

                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapterForPlan);
                    spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // A Spinner reports its initial selection once after layout, so this also
                        // runs when the dialog first appears. That is what sends the first plan
                        // request; there is no separate call. Each selection builds and encrypts
                        // the request for the chosen category, which getplan sends.
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Drops the previous category's plans, because parseplanJson only
                            // appends.
                            planList.clear();
                            makeplanjson(operator_name, circlename, spin.getSelectedItem().toString());
                            encryptdata(planjson);
                            getplan(spin.getSelectedItem().toString());
                        }

                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    dialog.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return circleList.size();
        }

    }


    /**
     * Appends 25 fixed circle names in display order and then notifies adapterForCrcle, so both
     * circleList and adapterForCrcle must already be set. Each name is sent unchanged as circle_id
     * by makeplanjson, so changing a spelling here changes the request.
     */
    private void prepareCircles() {
        Circle a = new Circle("Andhra Pardesh");
        circleList.add(a);

        a = new Circle("Assam");
        circleList.add(a);

        a = new Circle("Bihar");
        circleList.add(a);

        a = new Circle("chhattisgarh");
        circleList.add(a);

        a = new Circle("Chenai");
        circleList.add(a);

        a = new Circle("Delhi NCR");
        circleList.add(a);

        a = new Circle("Gujrat");
        circleList.add(a);

        a = new Circle("Haryana");
        circleList.add(a);

        a = new Circle("Himanchal Pradesh");
        circleList.add(a);

        a = new Circle("Jharkhand");
        circleList.add(a);

        a = new Circle("Jammu Kashmir");
        circleList.add(a);

        a = new Circle("Karnataka");
        circleList.add(a);

        a = new Circle("Kerala");
        circleList.add(a);

        a = new Circle("Kolkata");
        circleList.add(a);

        a = new Circle("Madhya Pradesh");
        circleList.add(a);

        a = new Circle("Maharashtra");
        circleList.add(a);

        a = new Circle("Mumbai");
        circleList.add(a);

        a = new Circle("North East");
        circleList.add(a);

        a = new Circle("Odisha");
        circleList.add(a);

        a = new Circle("Punjab");
        circleList.add(a);

        a = new Circle("Rajasthan");
        circleList.add(a);

        a = new Circle("Tamil Nadu");
        circleList.add(a);

        a = new Circle("UP East");
        circleList.add(a);

        a = new Circle("UP West");
        circleList.add(a);

        a = new Circle("West Bangal");
        circleList.add(a);
        // A single notify after all appends redraws the whole list once.
        adapterForCrcle.notifyDataSetChanged();
    }


    /**
     * Builds the plan body from display strings: the operator name as operator_id, the circle name
     * as circle_id, and the spinner label as recharge_type.
     */
    private void makeplanjson(String operator_name, String circlename, String type) {
        planjson = new JSONObject();
        try {
            // This holds the operator's name, not the Id from the operator table.
            planjson.put("operator_id", operator_name);
            planjson.put("circle_id", circlename);
            planjson.put("recharge_type", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the encrypted plan body with its own progress dialog pD in addition to the pDialog
     * from encryptdata. On status "1" it decrypts (which dismisses pDialog) and parses the plans.
     * Other statuses, errors and being offline dismiss both dialogs and show a toast.
     */
    private void getplan(String type) {
        // Created before the request, so it is showing alongside pDialog until the reply or the
        // failure.
        final ProgressDialog pD = CommonParams.createProgressDialog(getActivity());
        makeencjson(encryptedData, iv);
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.rechargehub.example/api/Reseller/RechargePlan").addJSONObjectBody(encjson).setPriority(Priority.MEDIUM).build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            // Dismissed as soon as any reply arrives, before its status is read.
                            pD.dismiss();
                            try {
                                String successCode = response.getString("status");
                                String message = response.getString("message");
                                if (successCode.equals("1")) {
                                    // The reply's iv and data overwrite the request values, since
                                    // decryptdata uses the iv that comes with the reply.
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv, encryptedData);
                                    parseplanJson(decryptedData);
                                } else {
                                    pD.dismiss();
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            pD.dismiss();
                            pDialog.dismiss();
                            Log.d("error", "" + anError.getErrorDetail());
                            showToast("Something happen wrong");
                        }
                    });
        } else {
            pD.dismiss();
            pDialog.dismiss();
            showToast("No internet connection");
        }


    }

    /**
     * Expects a JSON array of plan objects with id, recharge_talktime, recharge_amount,
     * recharge_validity, recharge_long_desc and recharge_short_desc. A two-element array appends
     * two PlanModel rows and then notifies once. A missing key throws before the notify, so the
     * rows appended so far are not redrawn.
     */
    private void parseplanJson(String decryptedData) {
        try {
            JSONArray jsonArray = new JSONArray(decryptedData);
            // An empty array only shows the toast; the loop then runs zero times and the list is
            // redrawn empty.
            if (jsonArray.length() == 0) {
                showToast("No Plan Found");
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PlanModel model = new PlanModel();

                model.setId(jsonObject.getString("id"));
                model.setTalktime(jsonObject.getString("recharge_talktime"));
                // recharge_amount becomes the top-up value that a plan tap copies into the amount
                // field.
                model.setTopup(jsonObject.getString("recharge_amount"));

                model.setValidity(jsonObject.getString("recharge_validity"));
                model.setDescription(jsonObject.getString("recharge_long_desc"));
                model.setTitle(jsonObject.getString("recharge_short_desc"));
                planList.add(model);
            }
            // Notifies the adapter made for the most recently tapped circle.
            adapterForPlan.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows each plan's top-up, talktime, validity and long description. A tap closes all three
     * dialogs in the chain and copies the plan's top-up into the amount field; for example, a
     * recharge_amount of "199" shows as "₹ 199" and fills the field with "199".
     */
    public class RecyclerViewAdapterForPlan extends RecyclerView.Adapter<RecyclerViewAdapterForPlan.ViewHolder> {
        private Context mContext;
        private List<PlanModel> albumList;
        String circle_name, operator_name;
        private PlanModel album;
        private String dialogTag;
        Dialog plandialog, operatordialog, circledialog;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView talktime, topup, description, validity;

            public ViewHolder(View view) {
                super(view);
                talktime = (TextView) view.findViewById(R.id.talktime);
                topup = (TextView) view.findViewById(R.id.topup);
                description = (TextView) view.findViewById(R.id.description);
                validity = (TextView) view.findViewById(R.id.validity);
            }
        }

        /**
         * Keeps the plan, circle and operator dialogs so a single tap can close the whole chain.
         */
        public RecyclerViewAdapterForPlan(Context mContext, List<PlanModel> albumList, String circlename, String operatorname, Dialog plandialog, Dialog circledialog, Dialog operatordialog) {
            this.mContext = mContext;
            this.albumList = albumList;
            this.circle_name = circlename;
            this.operator_name = operatorname;
            this.plandialog = plandialog;
            this.operatordialog = operatordialog;
            this.circledialog = circledialog;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.plan_item_row, parent, false);

            return new ViewHolder(itemView);
        }

        /**
         * The album field is overwritten on every bind; the click handler reads its row again from
         * albumList by position.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            album = albumList.get(position);
            holder.topup.setText("₹ " + album.getTopup());
            holder.talktime.setText("Talktime: ₹ " + album.getTalktime());
            holder.validity.setText("Validity: " + album.getValidity());
            holder.description.setText(album.getDescription());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes from the outermost dialog to the innermost, so every dialog opened
                    // from the plan link is gone when the amount is filled in.
                    operatordialog.dismiss();
                    circledialog.dismiss();
                    plandialog.dismiss();
                    // Only the amount is set; the operator field and stprovider_id are left as
                    // they were.
                    ed_amount.setText(albumList.get(position).getTopup());
                }
            });

        }

        @Override
        public int getItemCount() {
            return albumList.size();
        }

    }

}

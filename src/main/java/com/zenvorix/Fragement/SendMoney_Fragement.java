/*
 * Runs the bank Send Money screen: the user types a sender's mobile number, the server looks up
 * that remitter, and the list shows the remitter's beneficiaries. A lookup goes through
 * makedisjson, then encryptdata (which opens pDialog and sets encryptedData and iv), then
 * SearchSender. A status "1" reply goes through decryptdata into parsedistributorjson, which fills
 * a fresh list and Search_RemiterAdapter. The reply also decides which action buttons show: a
 * found sender reveals add-beneficiary and stores stremiterid for it, while an unknown sender
 * offers add-sender. The session id and token come from the local database in getUserId.
 */
package com.zenvorix.Fragement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.zenvorix.Adapter.Search_RemiterAdapter;
import com.zenvorix.AllActivity.AddBenificary;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.DatabaseHandler;
import com.zenvorix.model.RemiterModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMoney_Fragement extends BaseAppFragments implements View.OnClickListener,TextWatcher {

    Button wallet,bank,addbenificiary,addsender,search,giftcard;
    NestedScrollView scroll;
    EditText sender_no;
    TextView blnce,addmoneytowallet;
    LinearLayout bank_ll,wallet_ll;
    CheckBox addfav;
    TextInputLayout input_sender;
    DatabaseHandler db;
    /**
     * stremiterid is set only by parsedistributorjson and read when the add-beneficiary button is
     * tapped, so it stays null until a search succeeds.
     */
    String UserId,RoleId,decryptedData,encryptedData,iv,token,name,mobile,stmobile,stprovider_id,stremiterid;
    ProgressDialog pDialog;
    JSONObject senderjson,encjson;
    EncryptionUtils encryptionUtils;
    /**
     * Holds the tab buttons that changeColor restyles; only buttons in this list change colour.
     */
    List<Button> mButton;
    /**
     * Both the adapter and list are replaced on every successful search in decryptdata.
     */
    private Search_RemiterAdapter adapter;
    private List<RemiterModel> list;
    EasyRecyclerView recyclerview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_money, container, false);

        MainActivity.title.setText("Send Money");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);

        db= new DatabaseHandler(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());

        initview(view);

        getUserId();
        return view;
    }

    private void getUserId(){
        Cursor cursor1 = db.getUserId();
        // Every row overwrites the fields, so the last row wins. With no rows the loop body is
        // skipped and the fields stay null.
        if(cursor1 != null){
            cursor1.moveToFirst();
            for(int i=0;i<cursor1.getCount();i++){
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                // Columns are read by position (0 id, 1 role, 3 name, 7 token, 9 mobile), so a
                // change in column order changes these values.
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

    private void initview(View view) {

        mButton = new ArrayList<>();

        recyclerview = (EasyRecyclerView) view.findViewById(R.id.sender_list);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        bank_ll = (LinearLayout)view.findViewById(R.id.bank_ll);
        wallet_ll = (LinearLayout)view.findViewById(R.id.wallet_ll);
        scroll = (NestedScrollView)view.findViewById(R.id.scroll);
        blnce = (TextView)view.findViewById(R.id.dasblnc);
        // Shows the balance cached in MainActivity at the moment the view is built; it is not
        // refreshed afterwards.
        blnce.setText("\u20B9 "+MainActivity.s_blnce);

        addmoneytowallet = (TextView)view.findViewById(R.id.addmoneytowallet);
        addmoneytowallet.setOnClickListener(this);

        wallet =(Button) view.findViewById(R.id.wallet);
        bank =(Button) view.findViewById(R.id.bank);
        addbenificiary =(Button) view.findViewById(R.id.addbenifecery);
        giftcard =(Button) view.findViewById(R.id.gift);

        input_sender =(TextInputLayout) view.findViewById(R.id.input_sendermoile);
        sender_no = (EditText) view.findViewById(R.id.edsendermobile);
        search = (Button) view.findViewById(R.id.search);
        addsender = (Button) view.findViewById(R.id.addsender);

        addsender.setVisibility(View.GONE);

        wallet.setOnClickListener(this);
        bank.setOnClickListener(this);
        giftcard.setOnClickListener(this);
        search.setOnClickListener(this);
        addsender.setOnClickListener(this);
        addbenificiary.setOnClickListener(this);

        // This fragment is its own TextWatcher, so afterTextChanged drives the automatic search.
        sender_no.addTextChangedListener(this);

        addfav = (CheckBox)view.findViewById(R.id.addfavorite);


        mButton.add(wallet);
        mButton.add(bank);
        mButton.add(giftcard);

        // Bank starts as the selected tab: white text on the selected background, with wallet and
        // giftcard reset.
        changeColor(bank);
        search.setVisibility(View.GONE);
        addsender.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v==addmoneytowallet){
            replaceFragment(getActivity(), new AddMoneyWallet_Fragement(), AddMoneyWallet_Fragement.class.getSimpleName(), true);
        }
        if(v==wallet){

        }
        if(v==bank){
            // Switching to bank shows the bank panel, hides the wallet panel and offers add-sender
            // instead of search.
            changeColor(bank);
            bank_ll.setVisibility(View.VISIBLE);
            wallet_ll.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            addsender.setVisibility(View.VISIBLE);
        }
        if(v==giftcard){

        }
        if(v==search){
            // The length check uses the trimmed text. For example, "987654321" (9 digits) fails
            // and shows the error. The number sent is taken from the text as typed.
            if (sender_no.getText().toString().trim().length() < 10) {
                input_sender.setError("Please enter valid mobile no.");
            }else{
                stmobile = sender_no.getText().toString();
                makedisjson(1,stmobile);
                encryptdata(senderjson);
                SearchSender();
            }
        }
        if(v==addsender){
            replaceFragment(getActivity(), new AddSenderFragement(), AddSenderFragement.class.getSimpleName(), true);
        }
        if(v==addbenificiary){

            // Passes the remitter id from the last successful search. If no search has succeeded,
            // the extra is null.
            Intent i =new Intent(getActivity(),AddBenificary.class);
            i.putExtra("remiter_id",stremiterid);
            startActivity(i);
        }

    }

    // Highlights the selected tab button and resets the others
    private void changeColor(Button linearLayout) {
        // Buttons are matched by reference. For example, changeColor(wallet) gives wallet white
        // text on the selected background and sets bank and giftcard to black text on transparent.
        for (Button layout:
                mButton) {
            if (layout==linearLayout) {
                layout.setTextColor(Color.WHITE);
                layout.setBackgroundResource(R.drawable.selectedwhitebackground);
            } else {
                layout.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                layout.setTextColor(Color.BLACK);
            }

        }
    }

    /**
     * The body holds userId and Token from getUserId plus the mobile number being searched.
     * Android's JSONObject.put removes a key instead of storing a null value.
     */
    private void makedisjson(int startpage,String stmno){
        senderjson = new JSONObject();
        try {
            senderjson.put("userId",UserId);
            senderjson.put("Mobile",stmno);
            senderjson.put("Token",token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog opens here so that SearchSender's outcomes have one to close. Each request gets a
     * fresh 16-character IV from getSalt, and the key derivation matches the one in decryptdata.
     */
    private void encryptdata(JSONObject operatorjson){
        pDialog = CommonParams.createProgressDialog(getActivity());
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData(operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is","nn"+encryptedData + "/n" + iv);
    }

    /**
     * The server needs both the ciphertext (Text) and the IV that produced it (Iv) to decrypt.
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
     * Decrypts with the IV returned by the server, not the one sent.
     */
    private void decryptdata(String iv,String encryptedData){
        decryptedData = encryptionUtils.getDecryptedData(encryptedData,encryptionUtils.getKey("YOUR_ENCRYPTION_KEY",16),iv);
        pDialog.dismiss();
        // A new list and adapter are created for each result, so a second search replaces the
        // earlier rows instead of adding to them.
        list = new ArrayList<>();
        adapter = new Search_RemiterAdapter(getActivity());
        recyclerview.setAdapter(adapter);
        parsedistributorjson(decryptedData);
    }

    /**
     * On success the add-sender button is hidden and add-beneficiary is shown. On failure the
     * server message is shown, add-sender is offered and add-beneficiary is hidden. A
     * JSONException leaves the dialog showing.
     */
    private void SearchSender(){
        // Uses encryptedData and iv exactly as encryptdata left them, so encryptdata must run just
        // before this.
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
                                // A missing status or message throws JSONException before any
                                // button or dialog changes.
                                successCode = response.getString("status");
                                String message = response.getString("message");
                                if(successCode.equals("1")){
                                    // The buttons switch before decryption, so they reflect a
                                    // found sender even if the reply's data later fails to parse.
                                    addsender.setVisibility(View.GONE);
                                    addbenificiary.setVisibility(View.VISIBLE);
                                    // The reply's iv and data replace the request's values in the
                                    // shared fields.
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata(iv,encryptedData);
                                }else{
                                    pDialog.dismiss();
                                    showToast(message);
                                    addsender.setVisibility(View.VISIBLE);
                                    addbenificiary.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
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

    private void parsedistributorjson(String decryptedData){
        try {
            // The decrypted reply is a single JSON object describing the remitter. Every getString
            // here throws on a missing key, and that abandons the whole parse.
            JSONObject js = new JSONObject(decryptedData);
            String name = js.getString("Name");
            String mobile = js.getString("Mobile");
            String wallettype = js.getString("WalletType");
            String PanStatus = js.getString("PanStatus");
            String UniqueRefNo = js.getString("UniqueRefNo");
            String RemitterBalance = js.getString("RemitterBalance");
            String TransferLimitLeft = js.getString("TransferLimitLeft");
            String TransferLimitLeft_Year = js.getString("TransferLimitLeft_Year");
            String MPin = js.getString("MPin");
            // Stored before the beneficiaries are read, so the add-beneficiary button gets the id
            // even if a beneficiary entry fails.
            stremiterid = js.getString("RemitterId");
            String Beneficiaries = js.getString("Beneficiaries");
            // getString returns the array's text whether Beneficiaries holds a JSON array or a
            // string containing one, and new JSONArray then parses that text.
            JSONArray jsonArray = new JSONArray(Beneficiaries);
            Log.e("jsonarray","ni" + jsonArray.toString());
            if(jsonArray.length()>0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Serial numbers start at 1: the third beneficiary, at i = 2, gets "3".
                    int sr = i+1;
                    String stsno = String.valueOf(sr);
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RemiterModel model = new RemiterModel();
                    model.setBen_Id(jsonObject.getString("BeneficiaryId"));
                    model.setBenfificery_name(jsonObject.getString("Name"));
                    model.setBenificery_acc(jsonObject.getString("AccNo"));
                    model.setBank_ifsc(jsonObject.getString("BankIFSC"));
                    model.setEnabled_imps(jsonObject.getString("IsImpsEnabled"));
                    model.setEnabled_neft(jsonObject.getString("IsNeftEnabled"));
                    model.setStatus(jsonObject.getString("Status"));
                    model.setVeri_status(jsonObject.getString("VeriStatus"));

                    // Every beneficiary row carries a copy of the sender-level fields, so any row
                    // can display the sender's details.
                    model.setSender_name(name);
                    model.setMobile(mobile);
                    model.setWallettype(wallettype);
                    model.setPanstatus(PanStatus);
                    model.setUniquerefno(UniqueRefNo);
                    model.setBalance(RemitterBalance);
                    model.setLimit_left_month(TransferLimitLeft);
                    model.setLimit_left_year(TransferLimitLeft_Year);
                    model.setRemiter_Id(stremiterid);
                    model.setMpin(MPin);
                    model.setSno(stsno);

                    list.add(model);
                }
            }else{
                // Sender without beneficiaries: a single placeholder row
                RemiterModel model = new RemiterModel();
                model.setSender_name(name);
                model.setMobile(mobile);
                model.setWallettype(wallettype);
                model.setPanstatus(PanStatus);
                model.setUniquerefno(UniqueRefNo);
                model.setBalance(RemitterBalance);
                model.setLimit_left_month(TransferLimitLeft);
                model.setLimit_left_year(TransferLimitLeft_Year);
                model.setMpin(MPin);
                model.setRemiter_Id(stremiterid);

                // The "blank" name and Sno "0" set this row apart from real beneficiary rows,
                // whose Sno starts at 1.
                model.setBenfificery_name("blank");
                model.setSno("0");

                list.add(model);
            }
            // Rows reach the adapter only here, so a JSONException in any entry leaves the list
            // empty rather than partly filled.
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Clears the validation error as soon as any non-blank text is present.
        if (sender_no.getText().toString().trim().length() > 0) {
            input_sender.setError(null);
        }
        // A complete 10-digit number triggers the search automatically
        if (sender_no.getText().toString().trim().length() == 10) {
            // Hides the keyboard once the number is complete. Each edit that leaves exactly 10
            // trimmed characters starts another request, so deleting a digit and typing it again
            // searches again.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            stmobile = sender_no.getText().toString();
            makedisjson(1,stmobile);
            encryptdata(senderjson);
            SearchSender();
        }
    }
}

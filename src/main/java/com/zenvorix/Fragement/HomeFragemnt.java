/*
 * Shows the dashboard inside MainActivity. It fills the greeting name and the rupee balance from
 * MainActivity's static fields and routes taps on its tiles. Recharge and send-money swap in other
 * fragments, add-money opens a contact dialog, and the other tiles open a coming-soon dialog. A
 * separate refresh chain runs encryptdata, makesimplejson and senddata, then decryptdata and
 * parsejson. It encrypts a login JSON with a fresh IV and posts it, lets the reply's IV and data
 * overwrite the same fields, and stores the decrypted user in DatabaseHandler, MainActivity's
 * statics and the labels.
 */
package com.zenvorix.Fragement;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;
import com.zenvorix.model.DatabaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragemnt extends BaseAppFragments implements View.OnClickListener {
    private LinearLayout recharge, shopping, travel, gift, reward_point, my_wallet;
    TextView username, blnce,add_money_wallet;
    LinearLayout send_money;
    TextView recharge_txt, shopingtxt, travel_txt, gift_txt, reward_txt, wallet_txt, welcome_txt, blnce_txt, secure_txt;
    /**
     * imei and simid are captured once in initview for the login JSON. iv and encryptedData first
     * hold the outgoing request, then senddata's reply handler replaces them, so decryptdata reads
     * the server's values.
     */
    String imei, simid, encryptedData, androidkey,iv;
    private EncryptionUtils encryptionUtils;
    DatabaseHandler db;
    /**
     * inputjson is the plaintext request from makesimplejson; encjson is the posted wrapper
     * holding only ciphertext and IV.
     */
    JSONObject inputjson, encjson;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // the container only supplies layout parameters.
        View view = inflater.inflate(R.layout.home_fragement, container, false);
        // The title and back controls are static views on MainActivity, so that activity must have
        // created them before this view is built.
        MainActivity.title.setText("Dashboard");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        db=new DatabaseHandler(getActivity());
        // Networking is initialised here so that a later post from senddata finds the library
        // ready.
        AndroidNetworking.initialize(getActivity());
        encryptionUtils = new EncryptionUtils(getActivity());
        initview(view);
        return view;
    }

    private void initview(View view) {
        recharge = (LinearLayout) view.findViewById(R.id.recharge_ll);
        shopping = (LinearLayout) view.findViewById(R.id.shoping_ll);
        travel = (LinearLayout) view.findViewById(R.id.travel_ll);
        gift = (LinearLayout) view.findViewById(R.id.gift_ll);
        reward_point = (LinearLayout) view.findViewById(R.id.reward_point_ll);
        my_wallet = (LinearLayout) view.findViewById(R.id.wallet_ll);
        username=(TextView)view.findViewById(R.id.username);
        blnce=(TextView)view.findViewById(R.id.dasblnc);
        send_money=(LinearLayout)view.findViewById(R.id.send);
        add_money_wallet=(TextView)view.findViewById(R.id.addmoneytowallet);

        recharge_txt=(TextView)view.findViewById(R.id.recharge_txt);
        shopingtxt=(TextView)view.findViewById(R.id.shoping_txt);
        travel_txt=(TextView)view.findViewById(R.id.travel_txt);
        gift_txt=(TextView)view.findViewById(R.id.gift_txt);
        reward_txt=(TextView)view.findViewById(R.id.reward_txt);
        wallet_txt=(TextView)view.findViewById(R.id.wallet_txt);
        welcome_txt=(TextView)view.findViewById(R.id.welcometext);
        blnce_txt=(TextView)view.findViewById(R.id.blnc_txt);

        recharge.setOnClickListener(this);
        shopping.setOnClickListener(this);
        travel.setOnClickListener(this);
        gift.setOnClickListener(this);
        reward_point.setOnClickListener(this);
        my_wallet.setOnClickListener(this);
        username.setText(MainActivity.s_username);
        blnce.setText("₹ "+MainActivity.s_blnce);
        add_money_wallet.setOnClickListener(this);

        send_money.setOnClickListener(this);



        // makesimplejson reads these two fields, so initview has to run before any refresh request
        // is built.
        imei = EncryptionUtils.getIMEI(getActivity());
        simid = EncryptionUtils.getSimID(getActivity());
    }

    /**
     * Regular weight goes to the tile labels, name and balance value, and bold to the balance
     * caption.
     */
    private void setfont()
    {
        Typeface facer = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_regular.ttf");
        Typeface facebold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_bold.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_light.ttf");

        recharge_txt.setTypeface(facer);
        shopingtxt.setTypeface(facer);
        travel_txt.setTypeface(facer);
        gift_txt.setTypeface(facer);
        reward_txt.setTypeface(facer);
        wallet_txt.setTypeface(facer);
        username.setTypeface(facer);
        blnce_txt.setTypeface(facebold);
        blnce.setTypeface(facer);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by reference against the views found in initview,
        // so at most one branch acts per click even though the ifs are not chained.
        if(v==recharge)
        { replaceFragment(getActivity(), new RechargerFragement(), RechargerFragement.class.getSimpleName(), true);}

        if(v==add_money_wallet) {Addmoneyalert();}

       if(v==send_money) { replaceFragment(getActivity(), new SendMoney_Fragement(), SendMoney_Fragement.class.getSimpleName(), true); }


        if(v==shopping)
        { noavailablealert();}

        if(v==travel)
        { noavailablealert();}

        if(v==gift)
        { noavailablealert();}

        if(v==reward_point)
        { noavailablealert();}

        if(v==my_wallet)
        { noavailablealert();}
    }

    /**
     * setCancelable(false) blocks dismissal by back press or outside touch, so the Ok button is
     * the only way to close this dialog.
     */
    private void noavailablealert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Comming Soon.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.setTitle("Oops");
        alert.show();
    }

    /**
     * Same non-cancelable single-button pattern as noavailablealert, differing only in the message
     * text.
     */
    private void Addmoneyalert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Please Contact to Administration for Money.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.setTitle("Oops");
        alert.show();
    }
    /**
     * Order matters: makesimplejson must fill inputjson before it is serialised, and a new
     * 16-character IV is drawn on every call. senddata then wraps the ciphertext and that IV
     * together.
     */
    private void encryptdata()
    {
        makesimplejson();
        iv = encryptionUtils.getSalt(16);
        Log.e("ivval",iv);
        encryptedData = encryptionUtils.getEncryptedData(inputjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e("encryptedData data is", "nn" + encryptedData);
        senddata();
    }

    /**
     * Decrypts with the same getKey derivation used for encryption, but with the IV taken from the
     * server reply rather than the one generated locally.
     */
    private void decryptdata()
    {
        String decryptedData=encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);
        Log.e( "Decrypted data is","received");
        parsejson(decryptedData);
    }

    /**
     * Wraps the current encryptedData and iv fields as Text and Iv. If put throws, the trace is
     * printed and the object may be left partly filled.
     */
    private void makeencjson()
    {
        encjson = new JSONObject();
        try
        {
            encjson.put("Text", encryptedData);
            encjson.put("Iv", iv);
        } catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /**
     * Credentials come from MainActivity's static login fields, and the SIM id and IMEI come from
     * the values read in initview.
     */
    private void makesimplejson()
    {
        inputjson = new JSONObject();
        try
        {
            inputjson.put("userName", MainActivity.loginuser);
            inputjson.put("password", MainActivity.stpass);
            inputjson.put("AndroidKey", "YOUR_ANDROID_KEY");
            inputjson.put("SimId", simid);
            inputjson.put("IMEI", imei);
        } catch (Exception e)
        { e.printStackTrace(); }
    }

    /**
     * getString throws JSONException for any missing key, so one absent field aborts the block
     * before addUserDetail. The statics and labels then keep their old values.
     */
    private void parsejson(String decryptedData)
    {
        try
        {
            JSONObject obj = new JSONObject(decryptedData);

            String userid = obj.getString("UserId");
            String RoleId = obj.getString("RoleId");
            String username = obj.getString("UserName");
            String password = obj.getString("Password");
            String mobile = obj.getString("Mobile");
            String email = obj.getString("Email");
            String name = obj.getString("Name");
            String balance = obj.getString("Balance");
            String distributorid = obj.getString("DistributorId");
            String fosid = obj.getString("FOSId");
            String address = obj.getString("Address");
            String andoikey = obj.getString("AndroidKey");
            String ioskey = obj.getString("IOSKey");
            String simid = obj.getString("SimId");
            String imei = obj.getString("IMEI");
            String imageurl = obj.getString("ImageURL");
            String marginrate = obj.getString("MarginRate");
            String devicetype = obj.getString("DeviceType");
            String allowtoedit_info = obj.getString("AllowToEditInfo");
            String pin = obj.getString("PIN");
            String kitlimit = obj.getString("KitLimit");
            String isonflatmargin = obj.getString("IsOnFlatMargin");
            String circleid = obj.getString("CircleId");
            String deleted = obj.getString("Deleted");
            String companyname = obj.getString("CompanyName");
            String active = obj.getString("Active");
            String kitprice = obj.getString("KitPrice");
            String MstDistributorId = obj.getString("MstDistributorId");
            String Token = obj.getString("Token");

            db.addUserDetail(userid,RoleId,username,password,mobile,email,
                    name,balance,distributorid,fosid,address,andoikey,ioskey,simid,imei,imageurl,
                    marginrate,devicetype,allowtoedit_info,pin,kitlimit,isonflatmargin,circleid,deleted,companyname,active,
                    kitprice,MstDistributorId,Token);

            // Writing the statics back means screens built later, and the next makesimplejson
            // call, use the refreshed name, balance and credentials.
            MainActivity.s_username=name;
            MainActivity.s_blnce=balance;
            MainActivity.loginuser=username;
            MainActivity.stpass=password;
            // this is required here because the local String username shadows the TextView field
            // of the same name.
            this.username.setText(MainActivity.s_username);
            blnce.setText("₹ "+MainActivity.s_blnce);

        }
        catch (JSONException e)
        { e.printStackTrace(); }
    }

    /**
     * The wrapper is built before the connectivity check, so it exists even when no request is
     * sent.
     */
    private void senddata()
    {
        makeencjson();
        if(isInternetOn())
        {
            AndroidNetworking.post("https://api.payservice.example/api/Login/getUser")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            Log.e("Api_response",response.toString());
                            try {
                                // A reply missing status or message throws into the catch below,
                                // so neither the reset nor the decrypt happens.
                                String successCode=response.getString("status");
                                String message=response.getString("message");

                                // Status is compared as text. org.json's getString also turns a
                                // numeric 1 into "1", so either form takes the success branch.
                                if(successCode.equals("1"))
                                {
                                    // resetTables runs before the reply is decrypted and parsed;
                                    // addUserDetail is reached only if parsejson then finds every
                                    // key.
                                    db.resetTables();
                                    iv=response.getString("iv");
                                    encryptedData=response.getString("data");
                                    decryptdata();



                                }
                                else
                                    {
                                                                              // On a non-1 status, the server's own message is
                                                                              // shown and the stored tables are left untouched.
                                                                              showToast(message);
                                }

                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }

                        }
                        @Override
                        public void onError(ANError anError)
                        {
                            Log.d("error", "" + anError);
                            // Network and HTTP failures all arrive here and get one generic toast;
                            // the error detail goes only to the debug log.
                            showToast("Something happen wrong");
                        }
                    });
        }
        else
        {
            showToast("No internet connection");
        }
    }


}

/*
 * Builds the main screen shown after login. It reads the stored user's id, role, credentials and
 * token from the local database, sets up the toolbar, drawer and bottom buttons, and shows a start
 * fragment chosen by role. The role string read once in getUserId_2 decides which drawer menu and
 * listener are installed, which header labels appear and which dashboard is shown. The refresh
 * icon encrypts the stored credentials and posts them to getUser; on success it clears the tables,
 * decrypts the reply, saves it and redraws the header. Logout asks for confirmation, encrypts the
 * user id and token, posts them and returns to Login.
 */
package com.zenvorix.AllActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.Fragement.DisCurrentTransaction;
import com.zenvorix.Fragement.Distributar_Fragement;
import com.zenvorix.Fragement.DistributorHistory_Fragement;
import com.zenvorix.Fragement.Distributor_Dashboard;
import com.zenvorix.Fragement.Favorite_Fragement;
import com.zenvorix.Fragement.History_Fragement;
import com.zenvorix.Fragement.HomeFragemnt;
import com.zenvorix.Fragement.HowUse_Fragement;
import com.zenvorix.Fragement.MDistributor_Fragement;
import com.zenvorix.Fragement.MdCurrentTransaction;
import com.zenvorix.Fragement.MdHistory_Fragement;
import com.zenvorix.Fragement.Notification_fragment;
import com.zenvorix.Fragement.Profile_Fragement;
import com.zenvorix.Fragement.Quick_Pay_Fragement;
import com.zenvorix.Fragement.Re_LastTrancastion_Fragement;
import com.zenvorix.Fragement.Resetpass_Fragement;
import com.zenvorix.Fragement.Retailer_Fragement;
import com.zenvorix.Fragement.Setting_Fragement;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppCompactActivity;
import com.zenvorix.Utilities.CommonParams;
import com.zenvorix.model.DatabaseHandler;
import com.zenvorix.model.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the four bottom-bar items and on the toolbar's back text, back icon and
 * refresh icon. The fields iv and encryptedData are shared by the refresh flow and the logout
 * flow, so each request overwrites the values the last one left.
 */
public class MainActivity extends BaseAppCompactActivity implements View.OnClickListener {

    /**
     * Set by the first back press on a dashboard and cleared 2000 ms later by the Runnable in
     * callFinishApp. A second press inside that window exits the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * These views are static, so they hold the views of the most recently created instance. init
     * and initToolbar assign them on every onCreate.
     */
    public static TextView title;
    public static TextView back;
    public static ImageView backicon;
    public static ImageView refresh;

    TextView my_blnce, instant_limit, avilblnc, kittxt;
    Typeface face, facer, facebold;

    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private FrameLayout frameLayout;
    String RoleId;

    TextView tv_userName, tv_email;

    private LinearLayout offer, quickpay, notification, setting;
    public static TextView offtxt, quicktxt, notitxt, settingtxt;

    String simid, imei;
    String encryptedData, iv, decryptedData;
    UserFunctions uf;
    DatabaseHandler db;
    /**
     * Static user values. getUserId_2 and getdetail fill them from the database, and parsejson
     * overwrites them after a successful refresh.
     */
    public static String s_username, s_blnce, stpass, loginuser;
    String s_email, UserId, token;
    String s_limit, androidkey;
    EncryptionUtils encryptionUtils;
    JSONObject inputjson, encjson;
    ProgressDialog pDialog;
    JSONObject logoutjson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The networking library must be initialised before senddata or logout issue a request.
        AndroidNetworking.initialize(getApplicationContext());
        uf = new UserFunctions();
        db= new DatabaseHandler(this);
        encryptionUtils = new EncryptionUtils(this);
        // The order matters. RoleId must be read before the drawer and header are set up because
        // both branch on it. The toolbar must exist before initDrawerLayout builds its toggle.
        // initHeader reads the header of the navigationView that initNavigationDrawer assigned.
        getUserId_2();
        init();
        initToolbar();
        initNavigationDrawer();
        initDrawerLayout();


        initHeader();


        // Exactly one start fragment is added per role. A role other than "3", "4", "5" or "7"
        // gets no start fragment, leaving the container empty.
        if (RoleId.equals("3")) {
        addFragment(this, new MDistributor_Fragement(), MDistributor_Fragement.class.getSimpleName(), true);
        }
        if (RoleId.equals("4")) {
            // The Distributor_Dashboard instance is added under the tag name of
            // Distributar_Fragement.
            addFragment(this, new Distributor_Dashboard(), Distributar_Fragement.class.getSimpleName(), true);
        }
        if (RoleId.equals("5")||RoleId.equals("7")) {
           addFragment(this, new HomeFragemnt(), HomeFragemnt.class.getSimpleName(), true);
        }



    }

    /**
     * Reads the stored user row into fields. Columns 0, 1, 2, 7 and 8 supply the user id, role,
     * password, token and login name. Every row is visited and each one overwrites the previous
     * values, so the last row wins. On an empty or null cursor the fields keep their earlier
     * values.
     */
    private void getUserId_2() {
        Cursor cursor1 = db.getUserId();
        if (cursor1 != null) {
            // The cursor starts before the first row, so it has to be positioned before getString
            // is called.
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                UserId = cursor1.getString(0);
                RoleId = cursor1.getString(1);
                stpass = cursor1.getString(2);
                token = cursor1.getString(7);
                loginuser = cursor1.getString(8);
                cursor1.moveToNext();
            }

            cursor1.close();
        }
    }

    /**
     * Looks up the bottom bar, the container and the toolbar controls, and routes all of their
     * clicks to this activity's onClick.
     */
    private void init() {
        offer = findViewById(R.id.offer_ll);
        quickpay = findViewById(R.id.quick_pay_ll);
        notification = findViewById(R.id.notification_ll);
        setting = findViewById(R.id.setting_ll);
        frameLayout = findViewById(R.id.layout_container);

        back = findViewById(R.id.backtxt);
        backicon = findViewById(R.id.backicon);
        refresh = findViewById(R.id.refresh);

        offer.setOnClickListener(this);
        quickpay.setOnClickListener(this);
        notification.setOnClickListener(this);
        setting.setOnClickListener(this);

        offtxt = findViewById(R.id.offtxt);
        quicktxt = findViewById(R.id.quicktxt);
        notitxt = findViewById(R.id.notitxt);
        settingtxt = findViewById(R.id.settingtxt);

        // Three weights are loaded. The light face is used for the toolbar title and the email,
        // the regular face for the bottom labels and the balance, and the bold face for the user
        // name.
        face = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
        facer = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
        facebold = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf");

        offtxt.setTypeface(facer);
        quicktxt.setTypeface(facer);
        notitxt.setTypeface(facer);
        settingtxt.setTypeface(facer);

        back.setOnClickListener(this);
        backicon.setOnClickListener(this);
        refresh.setOnClickListener(this);
    }

    /**
     * Installs the custom toolbar and hides the action bar's own title and home button. As a
     * result only the toolbar_title TextView shows text, and the drawer toggle supplies the
     * navigation icon.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_common);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(face);
        title.setText("WalletApp");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Installs a drawer menu and item listener for the current role. Roles "3" and "4" replace the
     * layout's menu with their own. Roles "5" and "7" keep the menu inflated from the layout. Each
     * listener closes the drawer first and then swaps the fragment in the container.
     */
    private void initNavigationDrawer() {
        navigationView = findViewById(R.id.navigation_view);
        if (RoleId.equals("3")) {
            navigationView.getMenu().clear(); //clear old inflated items.
            navigationView.inflateMenu(R.menu.masterditributor_menu);
            // This listener is for the masterditributor_menu items. The dashboard, history and
            // distributor entries open the fragments meant for this role.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    drawerLayout.closeDrawers();

                    switch (menuItem.getItemId()) {
                        // Menu ids are shared across the role menus, so the same id can open a
                        // different fragment in each listener.
                        case R.id.resetpass:
                            replaceFragment(MainActivity.this, new Resetpass_Fragement(), "Reset password", true);
                            break;
                        case R.id.dashboard:
                            if (RoleId.equals("3")||RoleId.equals("4")) {
                            replaceFragment(MainActivity.this, new MDistributor_Fragement(), MDistributor_Fragement.class.getSimpleName(), true);
                            }
                            if (RoleId.equals("5")|| RoleId.equals("7")) {
                                replaceFragment(MainActivity.this, new HomeFragemnt(), HomeFragemnt.class.getSimpleName(), true);
                            }
                            break;
                        case R.id.recent_transaction_history:
                            replaceFragment(MainActivity.this, new MdCurrentTransaction(), "History", true);
                            break;

                        case R.id.transaction_history:
                            replaceFragment(MainActivity.this, new MdHistory_Fragement(), "History", true);
                            break;

                        case R.id.profile:
                            replaceFragment(MainActivity.this, new Profile_Fragement(), "Profile", true);
                            break;
                        case R.id.distributor:
                            replaceFragment(MainActivity.this, new Distributar_Fragement(), "Profile", true);
                            break;
                        case R.id.logout:
                            // Logout never runs directly. It opens confirmAlert, which performs
                            // the request only after the user presses Ok.
                            confirmAlert();
                            break;

                        default:
                            // Any item id not handled in this switch only shows a toast. The
                            // listener still returns true, so the item is marked as selected.
                            Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    return true;
                }
            });
        }

        // Role "4" uses distributor_menu. Its dashboard, history and distributor entries map to
        // the distributor versions of the fragments, and the distributor entry opens
        // Retailer_Fragement.
        if (RoleId.equals("4")) {
            navigationView.getMenu().clear(); //clear old inflated items.
            navigationView.inflateMenu(R.menu.distributor_menu);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    drawerLayout.closeDrawers();

                    switch (menuItem.getItemId()) {
                        case R.id.resetpass:
                            replaceFragment(MainActivity.this, new Resetpass_Fragement(), "Reset password", true);
                            break;
                        case R.id.dashboard:
                            replaceFragment(MainActivity.this, new Distributor_Dashboard(), Distributor_Dashboard.class.getSimpleName(), true);
                            break;
                        case R.id.recent_transaction_history:
                            replaceFragment(MainActivity.this, new DisCurrentTransaction(), "History", true);
                            break;

                        case R.id.transaction_history:
                            replaceFragment(MainActivity.this, new DistributorHistory_Fragement(), "History", true);
                            break;

                        case R.id.profile:
                            replaceFragment(MainActivity.this, new Profile_Fragement(), "Profile", true);
                            break;

                        case R.id.distributor:
                            replaceFragment(MainActivity.this, new Retailer_Fragement(), "Profile", true);
                            break;
                        case R.id.logout:
                            confirmAlert();
                            break;

                        default:
                            Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    return true;
                }
            });
        }
        // Roles "5" and "7" keep the layout's menu. This listener adds favorite, howuse and
        // setting entries that the other roles do not handle.
        if (RoleId.equals("5")||RoleId.equals("7")) {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    drawerLayout.closeDrawers();

                    switch (menuItem.getItemId()) {
                        case R.id.dashboard:
                            replaceFragment(MainActivity.this, new HomeFragemnt(), "Dashboard", true);
                            break;

                        case R.id.recent_transaction_history:
                            replaceFragment(MainActivity.this, new History_Fragement(), "History", true);
                            break;

                        case R.id.transaction_history:
                            replaceFragment(MainActivity.this, new Re_LastTrancastion_Fragement(), "History", true);
                            break;

                        case R.id.profile:
                            replaceFragment(MainActivity.this, new Profile_Fragement(), "Profile", true);
                            break;
                        case R.id.logout:
                            confirmAlert();
                            break;
                        case R.id.favorite:
                            replaceFragment(MainActivity.this, new Favorite_Fragement(), "Profile", true);
                            break;
                        case R.id.howuse:
                            replaceFragment(MainActivity.this, new HowUse_Fragement(), "Profile", true);
                            break;
                        case R.id.setting:
                            replaceFragment(MainActivity.this, new Setting_Fragement(), "Settings", true);
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    return true;
                }
            });
        }



    }

    /**
     * Turns off the toggle's built-in hamburger animation and shows the ic_menu drawable in its
     * place. With the indicator disabled, the toggle no longer opens the drawer on its own, so the
     * navigation click listener below does the toggling by hand.
     */
    private void initDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.openDrawer,
                R.string.closeDrawer
        );
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu,
                getApplicationContext().getTheme());
        actionBarDrawerToggle.setHomeAsUpIndicator(drawable);
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isDrawerVisible is also true while the drawer is only partly open. A tap during
                // a slide therefore closes it instead of reopening it.
                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    /**
     * Fills the drawer header from the database. getdetail must run before the setText calls,
     * because it loads the name, email, balance and limit they display.
     */
    private void initHeader() {
        View header = navigationView.getHeaderView(0);
        tv_userName = header.findViewById(R.id.user_name);
        tv_email = header.findViewById(R.id.user_email);


        my_blnce = header.findViewById(R.id.myblnce);
        instant_limit = header.findViewById(R.id.instantlimit);

        avilblnc = header.findViewById(R.id.blnctext);
        kittxt = header.findViewById(R.id.mittext);
        getdetail();

        tv_userName.setText(s_username);
        tv_userName.setTypeface(facebold);
        tv_email.setText(s_email);
        tv_email.setTypeface(face);

        // The balance is shown with a rupee prefix. For example, a stored balance of "250" appears
        // as "₹ 250".
        my_blnce.setText("₹ " + s_blnce);
        my_blnce.setTypeface(facer);
        instant_limit.setText("₹ " + s_limit);

        // For roles "3" and "4" the two header labels are renamed, and the limit is shown without
        // the rupee prefix. A stored limit of "12" then reads "12" instead of "₹ 12".
        if (RoleId.equals("3") || RoleId.equals("4")) {
            avilblnc.setText("Available Balance");
            kittxt.setText("Available Kits");
            instant_limit.setText(s_limit);
        }

    }

    /**
     * Reads columns 0 to 3 of the detail row as the name, email, balance and limit. As in
     * getUserId_2, the last row read wins.
     */
    private void getdetail() {
        Cursor cursor1 = db.getuserdeatil();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                s_username = cursor1.getString(0);
                s_email = cursor1.getString(1);
                s_blnce = cursor1.getString(2);
                s_limit = cursor1.getString(3);


                cursor1.moveToNext();
            }
            cursor1.close();
        }

    }

    @Override
    public void onClick(View v) {
        // The bottom-bar items are matched by view id. The back and refresh controls fall through
        // to the default case and are matched by identity in the checks below.
        switch (v.getId()) {
            case R.id.offer_ll:
                // The offer button opens no screen. It only shows the "No Offer Available" dialog.
                noavailablealert();
                break;

            case R.id.quick_pay_ll:
                replaceFragment(MainActivity.this, new Quick_Pay_Fragement(), Quick_Pay_Fragement.class.getSimpleName(), true);
                break;

            case R.id.notification_ll:
                replaceFragment(MainActivity.this, new Notification_fragment(), Notification_fragment.class.getSimpleName(), true);
                break;
            case R.id.setting_ll:
                replaceFragment(MainActivity.this,new Setting_Fragement(),"Settings",true);
                break;

            default:
                break;
        }
        if (v == back) {
            onBackPressed();

        }
        if (v == backicon) {
            onBackPressed();
        }
        // The refresh icon starts the full chain: build the credential JSON, encrypt it, post it
        // to getUser, and then decrypt and parse the reply.
        if (v == refresh) {
            encryptdata();
        }
    }

    /**
     * A fresh 16-character salt from getSalt serves as the IV for each refresh. The key comes from
     * getKey with length 16. The ciphertext and IV are stored in the shared fields that senddata
     * wraps into the request body.
     */
    private void encryptdata() {
        makesimplejson();
        iv = encryptionUtils.getSalt(16);
        Log.e("ivval", iv);
        encryptedData = encryptionUtils.getEncryptedData(inputjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);

        Log.e("encryptedData data is", "nn" + encryptedData);

        senddata();
    }

    /**
     * senddata has already replaced encryptedData and iv with the values from the server reply.
     * This call therefore decrypts the response using the server's IV, not the one that was sent.
     */
    private void decryptdata() {
        String decryptedData = encryptionUtils.getDecryptedData(encryptedData, encryptionUtils.getKey("YOUR_ENCRYPTION_KEY", 16), iv);

        parsejson(decryptedData);
    }

    /**
     * Wraps the current ciphertext and IV under the keys "Text" and "Iv", which is the body format
     * both endpoints receive.
     */
    private void makeencjson() {
        encjson = new JSONObject();
        try {
            encjson.put("Text", encryptedData);
            encjson.put("Iv", iv);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The login payload reuses the login name and password loaded by getUserId_2, or the values
     * from the last parsejson. It also includes the SIM id and IMEI fields.
     */
    private void makesimplejson() {
        inputjson = new JSONObject();
        try {

            inputjson.put("userName", loginuser);
            inputjson.put("password", stpass);
            inputjson.put("AndroidKey", "bfhdfhe");
            inputjson.put("SimId", simid);
            inputjson.put("IMEI", imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the decrypted user record into a database row and refreshes the header. getString
     * throws JSONException for any missing key. One absent field therefore skips the database
     * write, the header update and the fragment change, and the catch only logs the error.
     */
    private void parsejson(String decryptedData) {
        JSONObject obj = null;
        String userid, username, password, mobile, email, name, balance, kitlimit, distributorid, fosid;
        String address, andoikey, ioskey, simid, imei, imageurl, marginrate, devicetype, allowtoedit_info,
                pin, isonflatmargin, RoleId, circleid, deleted, companyname, active, kitprice, MstDistributorId, Token;
        try {

            obj = new JSONObject(decryptedData);
            userid = obj.getString("UserId");
            RoleId = obj.getString("RoleId");
            username = obj.getString("UserName");
            password = obj.getString("Password");
            mobile = obj.getString("Mobile");
            email = obj.getString("Email");
            name = obj.getString("Name");
            balance = obj.getString("Balance");
            distributorid = obj.getString("DistributorId");
            fosid = obj.getString("FOSId");
            address = obj.getString("Address");
            andoikey = obj.getString("AndroidKey");
            ioskey = obj.getString("IOSKey");
            simid = obj.getString("SimId");
            imei = obj.getString("IMEI");
            imageurl = obj.getString("ImageURL");
            marginrate = obj.getString("MarginRate");
            devicetype = obj.getString("DeviceType");
            allowtoedit_info = obj.getString("AllowToEditInfo");
            pin = obj.getString("PIN");
            kitlimit = obj.getString("KitLimit");
            isonflatmargin = obj.getString("IsOnFlatMargin");
            circleid = obj.getString("CircleId");
            deleted = obj.getString("Deleted");
            companyname = obj.getString("CompanyName");
            active = obj.getString("Active");
            kitprice = obj.getString("KitPrice");
            MstDistributorId = obj.getString("MstDistributorId");
            Token = obj.getString("Token");

            // senddata clears the tables before calling decryptdata, so this call is what refills
            // the user row.
            db.addUserDetail(userid, RoleId, username, password, mobile, email, name, balance,
                    distributorid, fosid, address, andoikey, ioskey, simid, imei, imageurl,
                    marginrate, devicetype, allowtoedit_info, pin, kitlimit, isonflatmargin, circleid,
                    deleted, companyname, active, kitprice, MstDistributorId, Token);

            // These fields are updated so that the next refresh and the logout payload use the
            // values just received. The email and limit fields are not updated here.
            s_username = name;
            s_blnce = balance;
            loginuser = username;
            stpass = password;
            token = Token;

            tv_userName.setText(name);
            tv_userName.setTypeface(facebold);
            tv_email.setText(email);
            tv_email.setTypeface(face);

            my_blnce.setText("₹ " + balance);
            my_blnce.setTypeface(facer);
            // This repeats initHeader's rule. For example, kitlimit "12" shows as "12" for roles
            // "3" and "4", and as "₹ 12" for the others.
            instant_limit.setText(RoleId.equals("3") || RoleId.equals("4") ? kitlimit : "₹ " + kitlimit);

            // The start fragment is replaced instead of added, so the dashboard for the returned
            // role takes over the container.
            if (RoleId.equals("3")) {
                replaceFragment(MainActivity.this, new MDistributor_Fragement(), MDistributor_Fragement.class.getSimpleName(), true);
            }
            if (RoleId.equals("4")) {
                replaceFragment(MainActivity.this, new Distributor_Dashboard(), Distributar_Fragement.class.getSimpleName(), true);
            }
            if (RoleId.equals("5")|| RoleId.equals("7")) {
                replaceFragment(MainActivity.this, new HomeFragemnt(), HomeFragemnt.class.getSimpleName(), true);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the encrypted login body only when isInternetOn reports a connection; otherwise it
     * shows a toast.
     */
    private void senddata() {
        makeencjson();
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.service.example/api/Login/getUser")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            String successCode = null;
                            try {
                                // getString throws if "status" or "message" is missing. The catch
                                // then logs the error, and nothing is reset or decrypted.
                                successCode = response.getString("status");
                                String message = response.getString("message");
                                // Only status "1" counts as success. Any other value shows the
                                // server's message instead.
                                if (successCode.equals("1")) {

                                    // The tables are cleared before the reply is decrypted and
                                    // parsed, and parsejson then stores the new user row.
                                    db.resetTables();
                                    iv = response.getString("iv");
                                    encryptedData = response.getString("data");
                                    decryptdata();
                                } else {
                                    showToast(message);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.d("error", "" + anError);
                            showToast("Something happen wrong");
                        }
                    });
        } else {
            showToast("No internet connection");
        }
    }


    /**
     * The dialog is not cancelable, so it can only be closed with its Ok button.
     */
    private void noavailablealert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No Offer Available .")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {


                        dialog.dismiss();

                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Oops");
        alert.show();
    }
    /**
     * Pressing Ok runs three steps in order. makeoperatorjson builds the payload,
     * encryptdata(JSONObject) sets iv, encryptedData and pDialog, and logout sends those values
     * and dismisses pDialog in every callback branch. Cancel only closes the dialog.
     */
    private void confirmAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to logout.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {


                        makeoperatorjson();
                        encryptdata(logoutjson);
                        logout();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("Confirmation");
        alert.show();
    }
    /**
     * The token comes from getUserId_2, or from the last successful parsejson. UserId is set only
     * by getUserId_2.
     */
    private void makeoperatorjson() {
        logoutjson = new JSONObject();
        try {
            logoutjson.put("userId", UserId);
            logoutjson.put("Token", token);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Encrypts the given JSON with a new 16-character IV. It does not send anything. It also
     * creates the progress dialog that the logout callbacks later dismiss, so it must run before
     * logout.
     */
    private void encryptdata(JSONObject operatorjson) {
        pDialog = CommonParams.createProgressDialog(this);
        iv = encryptionUtils.getSalt(16);
        encryptedData = encryptionUtils.getEncryptedData( operatorjson.toString(), encryptionUtils.getKey("YOUR_ENCRYPTION_KEY",16),iv);

        Log.e("encryptedData data is","nn"+ encryptedData+"/n"+iv);


    }
    /**
     * Takes the ciphertext and IV as parameters instead of reading the fields directly. logout
     * passes the shared fields into it.
     */
    private void makeencjson(String encrypteddata,String iv) {
        encjson = new JSONObject();
        try {
            encjson.put("Text",encrypteddata);
            encjson.put("Iv",iv);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Posts the encrypted user id and token to the logout endpoint. With no connection it
     * dismisses the progress dialog and shows a toast, without sending.
     */
    private void logout() {
        makeencjson(encryptedData,iv );
        if (isInternetOn()) {
            AndroidNetworking.post("https://api.service.example/api/Common/Logout")
                    .addJSONObjectBody(encjson)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Api_response", response.toString());
                            String successCode = null;
                            try {
                                successCode = response.getString("status");
                                String message = response.getString("message");
                                // On status "1", logoutUser is called, Login is opened, and finish
                                // removes this screen so that Back cannot return to it.
                                if (successCode.equals("1")) {
                                    pDialog.dismiss();
                                    boolean bl= uf.logoutUser(getApplicationContext());
                                    Log.d("boo","  "+bl);

                                    sendToNextActivity(Login.class);
                                    finish();
                                } else {
                                    pDialog.dismiss();
                                    showToast(message);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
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
     * Decrypts into the decryptedData field and dismisses pDialog. Its parameter order is IV
     * first, the reverse of getDecryptedData's first two arguments.
     */
    private void decryptdata(String iv,String encryptedData) {


        decryptedData = encryptionUtils.getDecryptedData(encryptedData,encryptionUtils.getKey("YOUR_ENCRYPTION_KEY",16),iv);
        pDialog.dismiss();
        Log.e("Decrypted data is",""+decryptedData);

    }
    /**
     * On a dashboard fragment, Back goes through the double-press exit. On any other fragment, the
     * fragment's own handler callback is removed, and the normal back step then pops the fragment
     * stack.
     */
    @Override
    public void onBackPressed() {
        Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.layout_container);

        // HomeFragemnt, Distributor_Dashboard and MDistributor_Fragement are the fragments shown
        // first for each role, so Back on them exits the app instead of popping.
        if (visibleFragment instanceof HomeFragemnt || visibleFragment instanceof Distributor_Dashboard) {

            callFinishApp();
        } else
        if (visibleFragment instanceof MDistributor_Fragement) {

            callFinishApp();


        } else {
            Log.e("else", "else");

            // stop the periodic refresh of the history screens before leaving them
            if (visibleFragment instanceof History_Fragement) {
                Log.e("visiblefragemnet", "n" + visibleFragment);
                History_Fragement.handler.removeCallbacks(History_Fragement.historyrunabel);
            }

            if (visibleFragment instanceof Re_LastTrancastion_Fragement) {
                Log.e("visiblefragemnet", "n" + visibleFragment);
                Re_LastTrancastion_Fragement.handler.removeCallbacks(Re_LastTrancastion_Fragement.historyrunabel);
            }

            if (visibleFragment instanceof DistributorHistory_Fragement) {
                Log.e("visiblefragemnet", "n" + visibleFragment);
                DistributorHistory_Fragement.handler.removeCallbacks(DistributorHistory_Fragement.historyrunabel);
            }
            if (visibleFragment instanceof DisCurrentTransaction) {
                Log.e("visiblefragemnet", "n" + visibleFragment);
                DisCurrentTransaction.handler.removeCallbacks(DisCurrentTransaction.historyrunabel);
            }
            if (visibleFragment instanceof MdHistory_Fragement) {
                Log.e("visiblefragemnet", "n" + visibleFragment);
                MdHistory_Fragement.handler.removeCallbacks(MdHistory_Fragement.historyrunabel);
            }
            if (visibleFragment instanceof MdCurrentTransaction) {
                Log.e("visiblefragemnet", "n" + visibleFragment);
                MdCurrentTransaction.handler.removeCallbacks(MdCurrentTransaction.historyrunabel);
            }
            // This runs after any handler callback has been removed, so the refresh task is
            // stopped before the history fragment leaves the screen.
            super.onBackPressed();
        }
    }
    /**
     * On the first press it sets the flag, shows a toast, and schedules the flag to reset after
     * 2000 ms. On a second press within that time, it goes back, finishAffinity closes every
     * activity in the task, and a slide-out exit animation plays. For example, presses at 0 s and
     * 1.5 s exit the app, while presses at 0 s and 2.5 s only show the toast again.
     */
    private void callFinishApp() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            overridePendingTransition(0, R.anim.slide_out_bottom);
        } else {
            this.doubleBackToExitPressedOnce = true;
            showToast("Press back again to exit");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}

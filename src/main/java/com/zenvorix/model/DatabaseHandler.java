/*
 * Keeps a local SQLite database of text columns: account and profile rows in user_detail, operator
 * entries, a token row, test answers, study-content lists, exam names and settings. onCreate
 * builds every table and onUpgrade drops them and rebuilds them empty. Write methods either append
 * a row or clear a table and insert one row, and most of them close the database when done. Read
 * methods either copy the first or all rows into a HashMap, ArrayList or String, or return an open
 * Cursor that the caller must read and close. The same user_detail table is written by
 * addUserDetail, UpdateDetail and updateprofile and read by getDetails, getUserId and
 * getuserdeatil.
 */
package com.zenvorix.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Database class for store data
 *
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on installed copies when the
     * database is next opened, and onUpgrade here discards all stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Name of the database file; changing it opens a different file, so rows already stored are
     * not seen.
     */
    private static final String DATABASE_NAME = "zenvorix";


    /*
        User Details
     */
    private static final String KEY_UserId = "userid";
    /**
     * Profile column names of user_detail. The SQL strings in this class spell these names out
     * literally, so changing a constant does not rename a column.
     */
    private static final String KEY_Gender = "gender";
    private static final String KEY_Fname = "fname";
    private static final String KEY_Lname = "lname";
    private static final String KEY_DOB = "dob";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_Mobile = "mobile";
    private static final String KEY_occupation = "occupation";
    private static final String KEY_vehicletype = "vehicletype";
    private static final String KEY_Veh_reg_no = "regno";
    private static final String KEY_policy_exp_date = "expdate";
    private static final String KEY_EMERGENCE_1 = "emgone";
    private static final String KEY_EMERGENCE_2 = "emgtwo";
    private static final String KEY_EMERGENCE_3 = "emgthree";
    private static final String KEY_Polutiondate = "polutiondate";
    private static final String KEY_City = "city";
    private static final String KEY_State = "state";
    private static final String KEY_Insurance = "insurance";


    /**
     * The database file is not opened here; SQLiteOpenHelper opens it on the first
     * getWritableDatabase or getReadableDatabase call, and that call runs onCreate or onUpgrade
     * when needed.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creating Table
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Id INTEGER PRIMARY KEY makes Id an alias of the SQLite rowid, so inserts that leave Id
        // out get the next number automatically. Every other column in these tables is TEXT, so
        // counts, marks and balances are stored and returned as strings.
        String setting = "CREATE TABLE IF NOT EXISTS settinglist ( Id INTEGER PRIMARY KEY, sms TEXT, call TEXT, insurance TEXT, service TEXT, polution TEXT, autorespond TEXT)";

        String urllist = "CREATE TABLE IF NOT EXISTS gcmtoken ( Id INTEGER PRIMARY KEY, gcmid TEXT)";

        String operatr = "CREATE TABLE IF NOT EXISTS operator_tabel ( Id INTEGER PRIMARY KEY, operatorid TEXT, name TEXT,type TEXT, maxdigit TEXT, mindigit TEXT)";

        String testtable = "CREATE TABLE IF NOT EXISTS testtable ( Id INTEGER PRIMARY KEY, questions TEXT, answers TEXT, attempt_answer TEXT, correct_marks TEXT, negative_marks TEXT, total_question TEXT, total_marks TEXT, attempt_question TEXT, position TEXT)";

        String videotable = "CREATE TABLE IF NOT EXISTS videotable ( Id INTEGER PRIMARY KEY, detail TEXT, views TEXT, days TEXT, examname TEXT, category TEXT, position TEXT)";

        String quiztable = "CREATE TABLE IF NOT EXISTS quiztable ( Id INTEGER PRIMARY KEY, detail TEXT, views TEXT, days TEXT, examname TEXT, category TEXT, position TEXT)";

        String capusletable = "CREATE TABLE IF NOT EXISTS capusletable ( Id INTEGER PRIMARY KEY, detail TEXT, views TEXT, days TEXT, examname TEXT, category TEXT, position TEXT)";

        String concepttable = "CREATE TABLE IF NOT EXISTS concepttable ( Id INTEGER PRIMARY KEY, english TEXT, hindi TEXT, examname TEXT, category TEXT, position TEXT)";

        String childConcept = "CREATE TABLE IF NOT EXISTS childConcept ( Id INTEGER PRIMARY KEY, test TEXT, attemp TEXT, examname TEXT, category TEXT,parent TEXT, position TEXT)";

        String testnametable = "CREATE TABLE IF NOT EXISTS testnametable ( Id INTEGER PRIMARY KEY, english TEXT, hindi TEXT, examname TEXT, category TEXT, position TEXT)";

        String childTest = "CREATE TABLE IF NOT EXISTS childTest ( Id INTEGER PRIMARY KEY, test TEXT, attemp TEXT, examname TEXT, category TEXT,parent TEXT, position TEXT)";

        String pdflist = "CREATE TABLE IF NOT EXISTS pdflist ( Id INTEGER PRIMARY KEY, pdfenglish TEXT, pdfhindi TEXT, examname TEXT, category TEXT,title TEXT, position TEXT)";


        // addUserDetail and UpdateDetail fill the account columns from userid to token. The
        // profile columns from fname to state are the ones getDetails reads, and the insert
        // methods here leave them null.
        String userdetail = "CREATE TABLE IF NOT EXISTS user_detail ( Id INTEGER PRIMARY KEY, userid TEXT, RoleId TEXT, username TEXT, password TEXT,mobile TEXT, email TEXT, name TEXT, balance TEXT, distributorid TEXT, fosid TEXT,address TEXT, andoikey TEXT, ioskey TEXT, simid TEXT, imei TEXT, imageurl TEXT,marginrate TEXT, devicetype TEXT, allowtoedit_info TEXT, pin TEXT, kitlimit TEXT, isonflatmargin TEXT,circleid TEXT, deleted TEXT, companyname TEXT, active TEXT, kitprice TEXT, MstDistributorId TEXT, token TEXT, fname TEXT, lname TEXT, dob TEXT, gender TEXT, occupation TEXT, city TEXT, vehicletype TEXT, regno TEXT, insurance TEXT, expdate TEXT, emgone TEXT, emgtwo TEXT, emgthree TEXT, polutiondate TEXT, state TEXT)";

        String studypacakges = "CREATE TABLE IF NOT EXISTS studypacakges ( Id INTEGER PRIMARY KEY, image TEXT, examname TEXT)";

        String examlist = "CREATE TABLE IF NOT EXISTS examlist ( Id INTEGER PRIMARY KEY, examname TEXT)";

        // Holds only the Id column; removeHomemenu is the only method here that touches it.
        String homemenu = "CREATE TABLE IF NOT EXISTS homemenu ( Id INTEGER PRIMARY KEY)";


        // No table references another, so the order of these statements does not matter. IF NOT
        // EXISTS keeps a rerun from failing on a table that is already there.
        db.execSQL(setting);

        db.execSQL(urllist);

        db.execSQL(operatr);

        db.execSQL(testtable);

        db.execSQL(videotable);

        db.execSQL(quiztable);

        db.execSQL(capusletable);

        db.execSQL(concepttable);

        db.execSQL(testnametable);

        db.execSQL(childConcept);

        db.execSQL(childTest);

        db.execSQL(pdflist);


        db.execSQL(userdetail);

        db.execSQL(studypacakges);

        db.execSQL(examlist);

        db.execSQL(homemenu);

    }

    /**
     * Updating Table
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion: every upgrade drops the tables, including the stored
        // login row in user_detail, so all local data is lost.
        db.execSQL("DROP TABLE IF EXISTS user_detail");

        db.execSQL("DROP TABLE IF EXISTS settinglist");

        db.execSQL("DROP TABLE IF EXISTS urllist");

        db.execSQL("DROP TABLE IF EXISTS gcmtoken");

        db.execSQL("DROP TABLE IF EXISTS operator_tabel");

        db.execSQL("DROP TABLE IF EXISTS testtable");

        db.execSQL("DROP TABLE IF EXISTS videotable");

        db.execSQL("DROP TABLE IF EXISTS quiztable");

        db.execSQL("DROP TABLE IF EXISTS capusletable");

        db.execSQL("DROP TABLE IF EXISTS concepttable");

        db.execSQL("DROP TABLE IF EXISTS testnametable");

        db.execSQL("DROP TABLE IF EXISTS childConcept");

        db.execSQL("DROP TABLE IF EXISTS childTest");

        db.execSQL("DROP TABLE IF EXISTS pdflist");

        db.execSQL("DROP TABLE IF EXISTS studypacakges");

        db.execSQL("DROP TABLE IF EXISTS examlist");

        db.execSQL("DROP TABLE IF EXISTS homemenu");

        // Rebuilds the schema from the same statements used for a fresh install, so table
        // definitions only need changing in onCreate.
        onCreate(db);

    }


    /**
     * Appends a row without clearing user_detail, so a second call leaves two rows. getDetails
     * then reads whichever row the cursor yields first. Unlike UpdateDetail, this method also
     * writes the token column.
     */
    public void addUserDetail(String userid, String RoleId, String username, String password, String mobile, String email, String name, String balance, String distributorid, String fosid, String address, String andoikey, String ioskey, String simid, String imei, String imageurl, String marginrate, String devicetype, String allowtoedit_info, String pin, String kitlimit, String isonflatmargin, String circleid, String deleted, String companyname, String active, String kitprice, String MstDistributorId, String Token) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("userid", userid);//1
        values.put("RoleId", RoleId);//2
        values.put("username", username);//3
        values.put("password", password);//4
        values.put("mobile", mobile);//5
        values.put("email", email);//6
        values.put("name", name);//7
        values.put("balance", balance);//8
        values.put("distributorid", distributorid);//9
        values.put("fosid", fosid);//10
        values.put("address", address);//11
        values.put("andoikey", andoikey);//12
        values.put("ioskey", ioskey);//13
        values.put("simid", simid);//14
        values.put("imei", imei);//15
        values.put("imageurl", imageurl);//16
        values.put("marginrate", marginrate);//17
        values.put("devicetype", devicetype);//18
        values.put("allowtoedit_info", allowtoedit_info);//19
        values.put("pin", pin);//20
        values.put("kitlimit", kitlimit);//21
        values.put("isonflatmargin", isonflatmargin);//22
        values.put("circleid", circleid);//23
        values.put("deleted", deleted);//24
        values.put("companyname", companyname);//25
        values.put("active", active);//26
        values.put("kitprice", kitprice);//27
        values.put("MstDistributorId", MstDistributorId);//28
        values.put("token", Token);//29

        // only the column names are logged, values hold credentials
        Log.e("inservalue", "null" + values.keySet());

        // The insert's return value, which is -1 on failure, is ignored. Closing releases the
        // connection, and the next call reopens it.
        db.insert("user_detail", null, values);
        db.close();
    }


    /**
     * Replaces user_detail with a single row built from these values. No token is passed, so the
     * new row's token is null, and getUserId returns null in column 7 after this call even if
     * addUserDetail stored one before.
     */
    public void UpdateDetail(String userid, String RoleId, String username, String password, String mobile, String email, String name, String balance, String distributorid, String fosid, String address, String andoikey, String ioskey, String simid, String imei, String imageurl, String marginrate, String devicetype, String allowtoedit_info, String pin, String kitlimit, String isonflatmargin, String circleid, String deleted, String companyname, String active, String kitprice, String MstDistributorId) {

        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes every row. Without this step the insert below would add a
        // second user row.
        db.delete("user_detail", null, null);
        ContentValues values = new ContentValues();
        values.put("userid", userid);//1
        values.put("RoleId", RoleId);//2
        values.put("username", username);//3
        values.put("password", password);//4
        values.put("mobile", mobile);//5
        values.put("email", email);//6
        values.put("name", name);//7
        values.put("balance", balance);//8
        values.put("distributorid", distributorid);//9
        values.put("fosid", fosid);//10
        values.put("address", address);//11
        values.put("andoikey", andoikey);//12
        values.put("ioskey", ioskey);//13
        values.put("simid", simid);//14
        values.put("imei", imei);//15
        values.put("imageurl", imageurl);//16
        values.put("marginrate", marginrate);//17
        values.put("devicetype", devicetype);//18
        values.put("allowtoedit_info", allowtoedit_info);//19
        values.put("pin", pin);//20
        values.put("kitlimit", kitlimit);//21
        values.put("isonflatmargin", isonflatmargin);//22
        values.put("circleid", circleid);//23
        values.put("deleted", deleted);//24
        values.put("companyname", companyname);//25
        values.put("active", active);//26
        values.put("kitprice", kitprice);//27
        values.put("MstDistributorId", MstDistributorId);//28

        // only the column names are logged, values hold credentials
        Log.e("inservalue", "null" + values.keySet());

        db.insert("user_detail", null, values);
        db.close();
    }

    /**
     * Changes name, email and address only on rows whose userid text equals id; when no row
     * matches, nothing changes. String.valueOf turns a null id into the text "null" instead of a
     * null bind argument, which rawQuery and update reject with an exception. The same wrapping is
     * used in every query below.
     */
    public void updateprofile(String name, String email, String address, String id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", name);//7
        values.put("email", email);//6
        values.put("address", address);//11


        Log.e("update", "null" + values.toString());


        db.update("user_detail", values, "userid=?", new String[]{String.valueOf(id)});
        db.close();

    }


    /**
     * Appends one operator. No column is unique, so calling this twice with the same values stores
     * a duplicate.
     */
    public void addoperator(String operatorid, String name, String type, String maxdigit, String mindigit) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("operatorid", operatorid);//1
        values.put("name", name);//2
        values.put("type", type);//3
        values.put("maxdigit", maxdigit);//4
        values.put("mindigit", mindigit);//5

        Log.e("inservalue", "null" + values.toString());

        db.insert("operator_tabel", null, values);
        db.close();

    }

    /**
     * Clears the whole operator table first, so afterwards it holds only this one operator.
     */
    public void updatoperator(String operatorid, String name, String type, String maxdigit, String mindigit) {

        SQLiteDatabase db = this.getWritableDatabase();

        //delete data from the table
        db.delete("operator_tabel", null, null);

        ContentValues values = new ContentValues();

        values.put("operatorid", operatorid);//1
        values.put("name", name);//2
        values.put("type", type);//3
        values.put("maxdigit", maxdigit);//4
        values.put("mindigit", mindigit);//5

        Log.e("update", "null" + values.toString());

        db.insert("operator_tabel", null, values);
        db.close();

    }

    /**
     * Empties operator_tabel while keeping the table, so addoperator can refill it.
     */
    public void removeoperatorTable() {

        SQLiteDatabase db = this.getWritableDatabase();

        //delete data from the table
        db.delete("operator_tabel", null, null);

        db.close();

    }


    /**
     * Returns operatorid rows for the given name, already moved to the first row. When no operator
     * has that name, the cursor is empty and getString would throw, so callers must check getCount
     * first and close the cursor themselves.
     */
    public Cursor getoperator(String title) {
        SQLiteDatabase database = this.getWritableDatabase();
        String Query = "Select  operatorid from operator_tabel where name =?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(title)});
        Log.e("query", Query);

        cursor.moveToFirst();
        return cursor;

    }

    /**
     * Column indexes for readers: name 0, operatorid 1, type 2, maxdigit 3, mindigit 4. The cursor
     * is already on the first matching row, or empty when none match.
     */
    public Cursor getoperatornamebytype(String type) {
        SQLiteDatabase database = this.getWritableDatabase();
        String Query = "Select  name , operatorid , type, maxdigit, mindigit from operator_tabel where type =?";


        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(type)});
        Log.e("query", Query);

        cursor.moveToFirst();
        return cursor;

    }

    /**
     * checking if operator is already register or not
     *
     * @return
     */

    public boolean CheckIsOperatorAlreadyInDBorNotSetting() {
        // Loads all operator rows only to count them, and returns true when there is at least one.
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from operator_tabel";
        Cursor cursor = db.rawQuery(Query, null);
        boolean hasObject = false;
        if (cursor.getCount() > 0) {
            hasObject = true;
            cursor.close();
        }
        cursor.close();
        return hasObject;

    }


    /**
     * Appends a gcmid row without clearing the table, so repeated calls store several tokens.
     */
    public void addUrlList(String gcmid) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("gcmid", gcmid);//1


        Log.e("inservalue", "null" + values.toString());

        db.insert("gcmtoken", null, values);
        db.close();

    }

    /**
     * Deletes every gcmtoken row before inserting, so afterwards the table holds exactly this one
     * token.
     */
    public void updateUrlList(String gcmid) {

        SQLiteDatabase db = this.getWritableDatabase();

        //delete data from the table
        db.delete("gcmtoken", null, null);

        ContentValues values = new ContentValues();

        values.put("gcmid", gcmid);//1

        db.insert("gcmtoken", null, values);
        db.close();

    }

    /**
     * Removes all stored test rows; getDetailsTest then returns an empty map and getTestAns
     * returns null.
     */
    public void removeTestTable() {

        SQLiteDatabase db = this.getWritableDatabase();

        //delete data from the table
        db.delete("testtable", null, null);

        db.close();

    }

    /**
     * Returns true when any gcmtoken row exists, which lets a caller choose between addUrlList and
     * updateUrlList.
     */
    public boolean CheckIsGCMAlreadyInHometable() {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from gcmtoken ";
        Cursor cursor = db.rawQuery(Query, null);
        boolean hasObject = false;
        if (cursor.getCount() > 0) {
            hasObject = true;
            cursor.close();
        }
        cursor.close();
        return hasObject;

    }




    /**
     * Copies only the first testtable row into a map keyed by column name. It returns an empty map
     * when the table is empty, and individual values may be null.
     */
    public HashMap<String, String> getDetailsTest() {

        HashMap<String, String> user = new HashMap<String, String>();

        String selectQuery = "SELECT  questions ,answers ,attempt_answer ,correct_marks ,negative_marks ,total_question ,total_marks ,attempt_question ,position FROM " + "testtable";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {

            user.put("questions", cursor.getString(0));
            user.put("answers", cursor.getString(1));
            user.put("attempt_answer", cursor.getString(2));
            user.put("correct_marks", cursor.getString(3));
            user.put("negative_marks", cursor.getString(4));
            user.put("total_question", cursor.getString(5));
            user.put("total_marks", cursor.getString(6));
            user.put("attempt_question", cursor.getString(7));
            user.put("position", cursor.getString(8));

        }
        cursor.close();
        db.close();
        return user;

    }



    /**
     * Each pass overwrites Answer, so the last matching row wins. For example, two rows at
     * position "3" with answers "A" then "C" give "C". The result is null when no row matches. The
     * cursor is closed here but the database is left open.
     */
    public String getTestAns(String position) {
        String Answer = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String Query = "Select  attempt_answer from  " + "testtable" + "  where  position =?";
        Cursor cursor1 = database.rawQuery(Query, new String[]{String.valueOf(position)});
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                Answer = cursor1.getString(0);
                cursor1.moveToNext();
            }
            cursor1.close();
        }
        return Answer;

    }

    //select all data
    public ArrayList<String> getallattempt() {
        // Returns one entry per testtable row in cursor order, including null entries for
        // unanswered rows. It returns an empty list when the table has no rows.
        ArrayList<String> exam_categ_name = new ArrayList<String>();
        String selectQuery = "SELECT attempt_answer from testtable";
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                exam_categ_name.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exam_categ_name;
    }


/*
GEt user detail
 */

    public HashMap<String, String> getDetails() {

        // Reads only the first user_detail row and maps its profile columns by name. It returns an
        // empty map when no user is stored, and null values for columns the insert methods never
        // filled.
        HashMap<String, String> user = new HashMap<String, String>();

        String selectQuery = "SELECT  userid ,fname ,lname ,email ,dob ,gender ,mobile ,occupation ,city ,vehicletype ,regno ,insurance ,expdate ,emgone ,emgtwo ,emgthree ,polutiondate ,state FROM " + "user_detail";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {

            user.put("userid", cursor.getString(0));
            user.put("fname", cursor.getString(1));
            user.put("lname", cursor.getString(2));
            user.put("email", cursor.getString(3));
            user.put("dob", cursor.getString(4));
            user.put("gender", cursor.getString(5));
            user.put("mobile", cursor.getString(6));
            user.put("occupation", cursor.getString(7));
            user.put("city", cursor.getString(8));
            user.put("vehicletype", cursor.getString(9));
            user.put("regno", cursor.getString(10));
            user.put("insurance", cursor.getString(11));
            user.put("expdate", cursor.getString(12));
            user.put("emgone", cursor.getString(13));
            user.put("emgtwo", cursor.getString(14));
            user.put("emgthree", cursor.getString(15));
            user.put("polutiondate", cursor.getString(16));
            user.put("state", cursor.getString(17));
        }
        cursor.close();
        db.close();
        return user;

    }


    public Cursor getsettingList() {
        SQLiteDatabase database = this.getWritableDatabase();
        // Returns the six setting columns, moved to the first row. Nothing in this class inserts
        // into settinglist, so the cursor may be empty, and the caller must close it.
        Cursor cursor = database.query("settinglist", new String[]{"sms", "call", "insurance", "service", "polution", "autorespond"}, "", null, null, null, null);
        cursor.moveToFirst();
        return cursor;

    }

    /**
     * Column indexes: userid 0, RoleId 1, password 2, name 3, companyname 4, email 5, address 6,
     * token 7, username 8, mobile 9, kitlimit 10. Unlike getoperator, the cursor is returned
     * before the first row, so the caller must move it before reading.
     */
    public Cursor getUserId() {
        SQLiteDatabase database = this.getWritableDatabase();
        String Query = "Select userid , RoleId , password , name , companyname , email , address , token , username , mobile , kitlimit from  user_detail ";
        Cursor cursor = database.rawQuery(Query, null);
        return cursor;

    }

    /**
     * Columns are name 0, email 1, balance 2, kitlimit 3, one row per stored user. The cursor is
     * not moved to the first row.
     */
    public Cursor getuserdeatil() {
        SQLiteDatabase database = this.getWritableDatabase();
        String Query = "Select name , email , balance , kitlimit from  user_detail";

        Cursor cursor = database.rawQuery(Query, null);
        return cursor;

    }

    /**
     * Rows must match both examname and category. The result columns are detail 0, views 1, days
     * 2, and the cursor starts before the first row.
     */
    public Cursor getvideolist(String examname,String category) {
        SQLiteDatabase database = this.getWritableDatabase();
        String Query = "Select  detail ,views ,days from  videotable  where examname=? AND category=?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(examname), String.valueOf(category)});
        return cursor;

    }public Cursor getquizlist(String examname,String category) {
        // Same shape and filtering as getvideolist, read from quiztable.
        SQLiteDatabase database = this.getWritableDatabase();
        String Query = "Select  detail ,views ,days from  quiztable  where examname=? AND category=?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(examname), String.valueOf(category)});
        return cursor;

    }public Cursor getcapsulelist(String examname,String category) {
        // Same shape and filtering as getvideolist, read from capusletable.
        SQLiteDatabase database = this.getWritableDatabase();
        String Query = "Select  detail ,views ,days from  capusletable  where examname=? AND category=?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(examname), String.valueOf(category)});
        return cursor;

    }
    public Cursor getconceptlist(String examname,String category) {
        // Returns english 0 and hindi 1 for rows matching both exam and category, with the cursor
        // before the first row.
        SQLiteDatabase database = this.getReadableDatabase();
        String Query = "Select english ,hindi from concepttable where examname=? AND category=?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(examname), String.valueOf(category)});
        return cursor;

    }
    public Cursor getchildconcept(String examname,String category, String parent) {
        // Adds the parent value as a third filter, so only child rows of that parent are returned,
        // with test 0 and attemp 1.
        SQLiteDatabase database = this.getReadableDatabase();
        String Query = "Select test ,attemp from childConcept where examname=? AND category=? AND parent=?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(examname), String.valueOf(category), String.valueOf(parent)});
        return cursor;

    }
    public Cursor getchildtest(String examname,String category, String parent) {
        // Same three-way filter as getchildconcept, applied to childTest.
        SQLiteDatabase database = this.getReadableDatabase();
        String Query = "Select test ,attemp from childTest where examname=? AND category=? AND parent=?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(examname), String.valueOf(category), String.valueOf(parent)});
        return cursor;

    }

    public Cursor gettestnameD(String examname,String category) {
        // Same filter and columns as getconceptlist, read from testnametable.
        SQLiteDatabase database = this.getReadableDatabase();
        String Query = "Select english ,hindi from testnametable where examname=? AND category=?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(examname), String.valueOf(category)});
        return cursor;

    }

    public Cursor getpdflist(String examname, String category,String title) {
        // Matches on exam, category and title, returning pdfenglish 0 and pdfhindi 1.
        SQLiteDatabase database = this.getReadableDatabase();
        String Query = "Select pdfenglish ,pdfhindi from pdflist where examname=? AND category=? AND title=?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(examname), String.valueOf(category), String.valueOf(title)});
        return cursor;

    }



    public Cursor getstudyimage(String title) {
        // Looks rows up by examname and returns them already on the first row. When no image is
        // stored for that name, the cursor is empty.
        SQLiteDatabase database = this.getWritableDatabase();
        String Query = "Select  image from  studypacakges  where  examname =?";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(title)});

        cursor.moveToFirst();
        return cursor;

    }

    public Cursor getExamName() {
        SQLiteDatabase database = this.getWritableDatabase();
        // Returns every examname, moved to the first row; the cursor is empty when examlist has no
        // rows.
        Cursor cursor = database.query("examlist", new String[]{"examname"}, "", null, null, null, null);
        cursor.moveToFirst();
        return cursor;

    }


    //select all data
    public ArrayList<String> get_active_exam_name_list() {
        // Copies examname from each row into a list in cursor order, and returns an empty list for
        // an empty table.
        ArrayList<String> exam_categ_name = new ArrayList<String>();
        String selectQuery = "SELECT examname from examlist";
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                exam_categ_name.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exam_categ_name;
    }


    public int getRowCount() {
        // Counts stored user rows by loading them all, which gives 0 when no user is stored.
        // Callers can use this to tell whether a login row exists.
        String countQuery = "SELECT  * FROM " + "user_detail";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();
        // return row count
        return rowCount;
    }

    /**
     * Reset tables
     */
    public void resetTables() {
        // Clears only user_detail. Operator, token, test and content tables keep their rows.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete("user_detail", null, null);
        db.close();
    }


    public void removeHomemenu() {

        SQLiteDatabase db = this.getWritableDatabase();

        //delete data from the table
        db.execSQL("delete from homemenu");

        db.close();


    }


}

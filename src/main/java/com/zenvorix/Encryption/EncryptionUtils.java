/*
 * Wraps CryptLib's AES envelope and adds a few device and UI helpers that work on one Context.
 * getKey turns a passphrase into a 16-character hex key, and getSalt makes a random IV of letters
 * and digits. getEncryptedData and getDecryptedData take both of these and fall back to their
 * input on any failure. The other members stand alone: URL decoding, a seconds clock, a toast, a
 * confirmation dialog, starting MainActivity, a letters-and-spaces check, and TelephonyManager
 * lookups for SIM state, subscriber id and device id.
 */
package com.zenvorix.Encryption;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zenvorix.AllActivity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncryptionUtils {


    /**
     * Every instance method uses this Context for its toasts, dialogs, the progress dialog and
     * activity starts; the constructor sets it once.
     */
    Context context;
    Dialog dialog;
    ProgressDialog pDialog;


    public EncryptionUtils(Context con) {
        context = con;

        // The dialog is built here with its message but is not shown; setCancelable(false) means
        // Back will not dismiss it once it is shown.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

    }
    // encrypt; returns the input unchanged if it is null or encryption fails

    public String getEncryptedData(String value, String key, String salt) {

        // The result starts as the input, so both a null value and any exception return value
        // itself, and a failure hands back the plain text.
        String encrypted = value;
        if (value != null) {
            try {
                CryptLib cryptLib = new CryptLib();
                // The salt becomes the CBC IV and must be 16 bytes in UTF-8, while the key must be
                // 16, 24 or 32 bytes; any other length makes CryptLib throw and leaves the plain
                // value.
                encrypted = cryptLib.encrypt(value, key, salt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encrypted;
    }

    // decrypt; returns the input unchanged if it is null or decryption fails
    public String getDecryptedData(String encrypted, String key, String salt) {

        String decrypted = encrypted;
        if (encrypted != null) {
            try {
                CryptLib cryptLib = new CryptLib();
                // Expects Base64 cipher text made with the same key and salt; with a wrong key the
                // padding check normally fails and the encrypted text comes back unchanged.
                decrypted = cryptLib.decrypt(encrypted, key, salt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decrypted;
    }

    public static String getUrlDDecoder(String value) {

        // URLDecoder turns %XX escapes into UTF-8 characters and '+' into a space, so a%20b+c
        // becomes "a b c". The empty default is returned only if the charset is unsupported, and a
        // malformed % escape throws IllegalArgumentException, which is not caught here.
        String decrypted = "";
        try {
            decrypted = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    // the key length is always 16; lengthServerSide is not used
    public String getKey(String passPhrase, int lengthServerSide) {
        String key = passPhrase;
        if (passPhrase != null) {
            try {
                // This is the first 8 digest bytes written as 16 lowercase hex characters, which
                // gives 16 ASCII bytes and so an AES-128 key; a null passphrase comes back as
                // null.
                key = CryptLib.SHA256(passPhrase, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return key;
    }

    public String getSalt(int lengthServerSide) {

        String salt_value = "";
        // Zero gives an empty salt without calling CryptLib, and a negative length also ends up
        // empty; 16 gives a valid 16-byte CBC IV.
        if (lengthServerSide != 0) {
            try {
                salt_value = CryptLib.generateRandomIV(lengthServerSide);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return salt_value;
    }


    public static long currentTimeSecs() {

        // Integer division drops the milliseconds, so 12999 ms gives 12.
        long currentTimeStamp = System.currentTimeMillis() / 1000L;
        return currentTimeStamp;
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Both buttons only cancel the dialog, so pressing either one just closes it.
     */
    public  void openAlert() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Setting Dialog Title
        alertDialogBuilder.setTitle("Alert!");
        // Setting Dialog Message
        alertDialogBuilder.setMessage("Are you sure you want to delete?");
        // Setting Positive "Ok" Button
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Setting Negative "Cancel" Button
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Always opens MainActivity; the roles list plays no part in which screen starts.
     */
    public void startActivity(ArrayList<String> roles)
    {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * The pattern is anchored, so the result is true unless the whole string is one or more ASCII
     * letters or spaces. Digits, accented letters and the empty string all count, so "Anita Shah"
     * gives false and "Anita1" gives true.
     */
    public static boolean containsSpecialCharacters(String stringToMatch){
        String regexp = "^[a-zA-Z ]+$";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(stringToMatch);

        return !matcher.matches();
    }


    public static boolean isSimPresent(Context context){
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_ABSENT counts as missing; the unknown, locked and not-ready states all
        // return true.
        int simState = telMgr.getSimState();
        return simState != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static String getSimID(Context context){
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId returns the subscriber identity, not the SIM serial, and needs
        // READ_PHONE_STATE, one of the permissions BaseAppCompactActivity requests; without it the
        // platform throws SecurityException.
        String simSerialNumber = telMgr.getSubscriberId();
        return simSerialNumber;
    }

    public static String getIMEI(Context context){
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the same READ_PHONE_STATE permission and can return null when the
        // device reports no such id.
        String imei = mngr.getDeviceId();
        return imei;
    }

}

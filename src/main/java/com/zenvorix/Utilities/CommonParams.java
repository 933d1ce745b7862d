/*
 * Central constants and static helpers: every endpoint URL is built by appending a
 * controller/action path to one base, and fixed user-facing messages sit beside them. The helpers
 * start activities and show blocking progress dialogs. showProgressDialog and hideProgressDialog
 * share one static dialog, so only one of theirs is on screen at a time. createProgressDialog
 * instead returns a separate dialog that the caller keeps and must dismiss itself.
 */
package com.zenvorix.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import com.zenvorix.R;

public class CommonParams {

    public static final String GCM_ID = "gcm_id";

    /********************************
     * URL
     ********************************************************************************************/

    public static final String BASE = "https://api.rechargehub.example/api/";
    /**
     * Each URL is BASE plus a path, so changing BASE moves every endpoint at once; for example
     * URL_Login is the base followed by "Login/getUser".
     */
    public static final String URL_Login = BASE + "Login/getUser";
    public static final String URL_LOGOUT = BASE + "Common/Logout";
    public static final String URL_KitTransfer = BASE + "Common/AddKits";// kit transfer

    public static final String URL_Update_Profile = BASE + "Common/UpdateProfile";

    public static final String URL_History = BASE + "Reseller/History";

    public static final String URL_RchargePlan = BASE + "Reseller/RechargePlan";

    public static final String URL_GetState = BASE + "MoneyTransfer/GetStates";

    public static final String URL_RetailerRecharge = BASE + "Distributor/RechargeRetailer";
    public static final String URL_DistributorRecharge = BASE + "MstDistributor/RechargeDistributor";
    public static final String URL_GetCity = BASE + "MoneyTransfer/GetCity";
    public static final String URL_GetIFSCBYACC = BASE + "MoneyTransfer/GetIFSCCodeByAC";
    public static final String URL_GetDistributor = BASE + "MstDistributor/GetDistributor";
    public static final String URL_GetRetailer = BASE + "Distributor/GetRetailer";
    public static final String URL_AddRetailer = BASE + "Distributor/AddRetailer";
	/*
     * DMR
	 */

    public static final String URL_SearchRemiter = BASE + "MoneyTransfer/SearchRemitter";
    public static final String URL_AddRemiter = BASE + "MoneyTransfer/AddRemitter";
    public static final String URL_AddBenificiary = BASE + "MoneyTransfer/AddBeneficiary";
    public static final String URL_VerifyBeneficiary = BASE + "MoneyTransfer/VerifyBeneficiary";
    public static final String URL_MakeDmt = BASE + "MoneyTransfer/MakeDMT";
    public static final String URL_GetOperator = BASE + "Reseller/GetOperator";
    public static final String URL_ResetPassword = BASE + "Common/resetPassword";
    public static final String URL_MobileRecharge = BASE + "Reseller/Recharge";
    public static final String URL_SendStatistics = BASE + "Reseller/SendStatistics";
    public static final String URL_DisSendStatistics = BASE + "Distributor/SendStatistics";
    public static final String URL_MDSendStatistics = BASE + "MstDistributor/SendStatistics";
    public static final String URL_DistributorHistory = BASE + "Distributor/HistorySerach";
    public static final String URL_MDHistory = BASE + "MstDistributor/HistorySerach";
    public static final String URL_ADDDistributor = BASE + "MstDistributor/AddDistributor";
    public static final String URL_SearchIFSCCODE = BASE + "MoneyTransfer/SearchIFSC";

    public static final String URL_GetBanks = BASE + "MoneyTransfer/GetBanks";
    public static final String URL_benkstatemnetchange = BASE + "MoneyTransfer/BeneStateChange";
    /*****************************************************************************************/
    public static final String UNABLE_REACH_SERVER = "Unable to reach Server";
    public static final String NO_INTERNET_CONNECTION = "No internet connection";
    public static final String SEARCH_ALL_STATE_FILE = "search_all_state_file";
    public static final String SOMETHING_HAPPEN_WRONG = "Something happen wrong";
    public static final String key_value = "YOUR_KEY_VALUE";

    public static final int value_bytes = 16;
    /**
     * One shared dialog. Each showProgressDialog call first dismisses the one still showing, and
     * hideProgressDialog lets go of it, so its activity is not kept once it is hidden.
     */
    private static ProgressDialog pDialog;

    /**
     * The context must be an Activity, because it is cast in order to finish it. Finishing after
     * starting the next screen removes the current one, so Back does not return to it.
     */
    public static void sendNextActivityFinish(Context context, Class aClass) {

        Intent intent = new Intent(context, aClass);
        context.startActivity(intent);
        ((Activity) context).finish();

    }

    /**
     * Unlike sendNextActivityFinish, the current activity stays on the stack, so Back returns to
     * it.
     */
    public static void sendNextActivity(Context context, Class aClass) {

        Intent intent = new Intent(context, aClass);
        context.startActivity(intent);

    }


    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // show() comes before setContentView so that the custom layout replaces the default
            // content the dialog builds when it is first shown.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        // Back cannot dismiss this dialog, so the caller must keep the returned reference and
        // dismiss it.
        dialog.setCancelable(false);
        // A transparent window background lets only the progress_dialog layout show, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog);
        return dialog;
    }

    public static void showProgressDialog(Context context) {
        hideProgressDialog();
        // The dialog is tied to the given context and cannot be cancelled, so it stays until
        // hideProgressDialog runs.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        // Unlike createProgressDialog, a BadTokenException from show() reaches the caller here.
        pDialog.show();
    }

    public static void hideProgressDialog() {
        // The null and isShowing checks make a call with no dialog on screen a no-op, so it can
        // run before any show.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = null;
    }


}

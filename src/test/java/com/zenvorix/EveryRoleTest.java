/*
 * Drives the flows that every role shares through the MainActivity that login(role) returns. Each
 * outcome is checked in up to three places: the screen or toast the user sees, the server's state
 * JSON, and the rows kept by DatabaseHandler. In the server state, the "tokens" object counts open
 * sessions and each user carries a balance and a password. Several tests change a user on the
 * server first and then click refresh, so a changed header value proves that a fresh sign-in took
 * place. The history screen's repeating refresh is checked through History_Fragement's static
 * handler and runnable, which outlive any one screen instance.
 */
package com.zenvorix;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.zenvorix.AllActivity.Login;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Encryption.EncryptionUtils;
import com.zenvorix.Fragement.History_Fragement;
import com.zenvorix.Fragement.HomeFragemnt;
import com.zenvorix.Fragement.MDistributor_Fragement;
import com.zenvorix.Fragement.Notification_fragment;
import com.zenvorix.Fragement.Profile_Fragement;
import com.zenvorix.Fragement.Resetpass_Fragement;
import com.zenvorix.Fragement.Setting_Fragement;
import com.zenvorix.model.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that every role shares: sign in, refresh, log out, bottom bar, settings, profile, back. */
public class EveryRoleTest extends AppTest {

    /**
     * The drawer header is child 0 of the NavigationView's header views; the name, email, balance
     * and limit text views live there, not in the activity's content.
     */
    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    @Test
    public void signInShowsRoleHomeAndDrawerHeader() {
        // A retailer lands on HomeFragemnt with the header filled from the seeded user, and the
        // amounts are shown as the rupee sign, one space, then the whole number.
        MainActivity main = login(RETAILER);
        assertTrue(shown(main) instanceof HomeFragemnt);
        View header = header(main);
        assertEquals("Anita Shah", text(header, R.id.user_name));
        assertEquals("anita.shah@example.com", text(header, R.id.user_email));
        assertEquals("₹ 5000", text(header, R.id.myblnce));
        assertEquals("₹ 10", text(header, R.id.instantlimit));
        NavigationView nav = main.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().findItem(R.id.favorite) != null);

        // A master distributor gets a different home screen, a kits label in the header and an
        // extra drawer entry, so the role decides both the first screen and the menu.
        MainActivity md = login(MD);
        assertTrue(shown(md) instanceof MDistributor_Fragement);
        assertEquals("Available Kits", text(header(md), R.id.mittext));
        assertTrue(((NavigationView) md.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.distributor) != null);
    }

    @Test
    public void signInRefusals() {
        // An empty user name is refused on the field itself, before any request goes out, so no
        // toast is awaited here.
        Login login = loginScreen("", PASSWORD);
        assertEquals("please enter user name", ((EditText) login.findViewById(R.id.input_username)).getError().toString());

        // A wrong password is answered with a toast and no started activity, so the user stays on
        // the sign-in screen.
        login = loginScreen(RETAILER, "wrong");
        waitForToast("Invalid user name or password");
        assertNull(shadowOf(login).getNextStartedActivity());

        // With no active network the click is answered at once with a toast, and the latest dialog
        // must already be closed, so no progress dialog is left on screen.
        shadowOf((ConnectivityManager) login.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.login);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signInWaitsForThePermissions() throws Exception {
        // With READ_PHONE_STATE denied before the screen opens, sign-in asks for that permission
        // first; zero server tokens shows that no session was opened while the request is pending.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Login login = loginScreen(RETAILER, PASSWORD);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, server.state().getJSONObject("tokens").length());
    }

    @Test
    public void storedUserColumnsAreReadBack() throws Exception {
        MainActivity main = login(DISTRIBUTOR);
        JSONObject user = user(DISTRIBUTOR);
        // getUserId gives the stored sign-in rows, and moveToLast reads the newest one. Columns by
        // index: 0 user id, 1 role id ("4" for a distributor), 2 password, 3 name, 4 company, 5
        // email, 6 address, 7 session token, 8 and 9 the mobile, 10 kit limit.
        Cursor c = new DatabaseHandler(main).getUserId();
        c.moveToLast();
        assertEquals(user.getString("UserId"), c.getString(0));
        assertEquals("4", c.getString(1));
        assertEquals(PASSWORD, c.getString(2));
        assertEquals(user.getString("Name"), c.getString(3));
        assertEquals(user.getString("CompanyName"), c.getString(4));
        assertEquals(user.getString("Email"), c.getString(5));
        assertEquals(user.getString("Address"), c.getString(6));
        // The stored token is checked only as a key of the server's tokens object, because its
        // value is issued by the server.
        assertTrue(server.state().getJSONObject("tokens").has(c.getString(7)));
        assertEquals(DISTRIBUTOR, c.getString(8));
        assertEquals(DISTRIBUTOR, c.getString(9));
        assertEquals(user.getString("KitLimit"), c.getString(10));
        c.close();
    }

    @Test
    public void requestEnvelopeDecryptsBackWithTheSameKey() {
        EncryptionUtils encryption = new EncryptionUtils(RuntimeEnvironment.getApplication());
        // The key is asked for at 16 characters, and the test checks that length. The same key and
        // IV must return the JSON unchanged, while a key made from another passphrase must not
        // give it back.
        String key = encryption.getKey("YOUR_ENCRYPTION_KEY", 16);
        String iv = encryption.getSalt(16);
        String json = "{\"userId\":\"103\",\"Token\":\"t\"}";
        String text = encryption.getEncryptedData(json, key, iv);
        assertEquals(16, key.length());
        assertNotEquals(json, text);
        assertEquals(json, encryption.getDecryptedData(text, key, iv));
        assertNotEquals(json, encryption.getDecryptedData(text, encryption.getKey("OTHER", 16), iv));
    }

    @Test
    public void refreshSignsInAgainWithTheStoredUser() throws Exception {
        MainActivity main = login(RETAILER);
        // The server balance is changed after sign-in, so the header can show 4321 only if refresh
        // asked the server again.
        user(RETAILER).put("Balance", 4321);
        click(main, R.id.refresh);
        waitFor(() -> text(header(main), R.id.myblnce).equals("₹ 4321"));
        assertTrue(shown(main) instanceof HomeFragemnt);
    }

    @Test
    public void logoutEndsTheSessionOnOkOnly() throws Exception {
        MainActivity main = login(RETAILER);
        // Cancelling the confirmation must leave the single token from sign-in in place.
        drawer(main, R.id.logout);
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, server.state().getJSONObject("tokens").length());
        drawer(main, R.id.logout);
        // Confirming starts Login, finishes MainActivity, removes every server token and leaves no
        // local row, so the next start asks for credentials again.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(0, server.state().getJSONObject("tokens").length());
        assertEquals(0, new DatabaseHandler(main).getRowCount());
    }

    @Test
    public void offerSaysNoneIsAvailable() {
        MainActivity main = login(DISTRIBUTOR);
        // The offer tile answers with a message dialog, not with a new screen.
        click(main, R.id.offer_ll);
        assertEquals("No Offer Available .", dialogMessage());
    }

    @Test
    public void quickPayStartsTheScanner() {
        MainActivity main = login(RETAILER7);
        // Quick pay hands off to the scanner library's capture activity, which Robolectric records
        // as the next started intent instead of launching it.
        click(main, R.id.quick_pay_ll);
        shown(main);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationOpensItsScreen() {
        MainActivity main = login(MD);
        // The bottom-bar tile both swaps the screen and sets the toolbar title, so both are
        // asserted.
        click(main, R.id.notification_ll);
        assertTrue(shown(main) instanceof Notification_fragment);
        assertEquals("Notification", text(main, R.id.toolbar_title));
    }

    @Test
    public void settingsLeadToResetPassword() {
        MainActivity main = login(RETAILER);
        click(main, R.id.setting_ll);
        Setting_Fragement setting = waitForScreen(main, Setting_Fragement.class);
        // Reset password is reached from inside settings; opening settings from the drawer
        // afterwards shows that the drawer still works from a sub-screen.
        click(setting.getView(), R.id.resetpass);
        waitForScreen(main, Resetpass_Fragement.class);
        drawer(main, R.id.setting);
        assertTrue(shown(main) instanceof Setting_Fragement);
    }

    @Test
    public void resetPasswordChecksTheOldOneThenRefreshAndLogoutUseTheNewSignIn() throws Exception {
        MainActivity main = login(MD);
        // The key of the only session opened by this sign-in, kept for the final check.
        String first = server.state().getJSONObject("tokens").keys().next();
        drawer(main, R.id.resetpass);
        View form = waitForScreen(main, Resetpass_Fragement.class).getView();
        type(form, R.id.edoldpass, PASSWORD);
        type(form, R.id.ednewpass, "new123");
        // The confirmation differs from the new password, so the form refuses on the field before
        // any request is sent.
        type(form, R.id.edconfirmpass, "other");
        click(form, R.id.reset_pass);
        assertEquals("please enter same password", error(form, R.id.input_confirmpass));

        // A wrong old password is refused by the server, whose stored password stays PASSWORD.
        type(form, R.id.edoldpass, "wrong");
        type(form, R.id.edconfirmpass, "new123");
        click(form, R.id.reset_pass);
        waitForToast("Old password is incorrect");
        assertEquals(PASSWORD, user(MD).getString("Password"));

        type(form, R.id.edoldpass, PASSWORD);
        click(form, R.id.reset_pass);
        waitForToast("Password changed successfully");
        assertEquals("new123", user(MD).getString("Password"));

        // refresh signs in with the new password, and Logout ends the session it opened
        user(MD).put("Balance", 4321);
        click(main, R.id.refresh);
        waitFor(() -> text(header(main), R.id.myblnce).equals("₹ 4321"));
        drawer(main, R.id.logout);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(main::isFinishing);
        // Token count: 1 after sign-in, then refresh with the new password adds one, and logout
        // removes one, leaving 1. That remaining key still equals first, so logout removed the
        // token that refresh opened, not the one from sign-in.
        assertEquals(first, server.state().getJSONObject("tokens").keys().next());
        assertEquals(1, server.state().getJSONObject("tokens").length());
    }

    @Test
    public void profileUpdatesServerAndLocalStore() throws Exception {
        MainActivity main = login(RETAILER);
        drawer(main, R.id.profile);
        View form = waitForScreen(main, Profile_Fragement.class).getView();
        // The form is prefilled from the signed-in user; clearing the name is refused on its field
        // before any request.
        assertEquals("Anita Shah", text(form, R.id.edname));
        type(form, R.id.edname, "");
        click(form, R.id.update_profile);
        assertEquals("please enter name", error(form, R.id.input_name));

        type(form, R.id.edname, "Anita S");
        type(form, R.id.edemail, "anita@example.org");
        type(form, R.id.edadress, "5 Park Street");
        // A successful update changes the server user and the local row, read back through
        // getuserdeatil as column 0 for the name and column 1 for the email.
        click(form, R.id.update_profile);
        waitForToast("Profile updated successfully");
        assertEquals("Anita S", user(RETAILER).getString("Name"));
        assertEquals("5 Park Street", user(RETAILER).getString("Address"));
        Cursor c = new DatabaseHandler(main).getuserdeatil();
        c.moveToLast();
        assertEquals("Anita S", c.getString(0));
        assertEquals("anita@example.org", c.getString(1));
        c.close();
    }

    @Test
    public void backTwiceLeavesHomeAndBackStopsHistoryRefresh() {
        MainActivity main = login(RETAILER);
        drawer(main, R.id.recent_transaction_history);
        waitForScreen(main, History_Fragement.class);
        // While history is shown, its refresh runnable is queued on the static handler.
        assertTrue(History_Fragement.handler.hasCallbacks(History_Fragement.historyrunabel));
        // Back from history returns to home and must also take the runnable off the handler.
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragemnt);
        assertFalse(History_Fragement.handler.hasCallbacks(History_Fragement.historyrunabel));

        // On home the first back only warns with a toast and keeps the activity; the next back
        // finishes it.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void historyRefreshEndsWhenTheScreenIsLeftByTheBottomBar() {
        MainActivity main = login(RETAILER);
        drawer(main, R.id.recent_transaction_history);
        waitForScreen(main, History_Fragement.class);
        // Leaving history through the bottom bar must remove the runnable just as back does.
        click(main, R.id.notification_ll);
        waitForScreen(main, Notification_fragment.class);
        assertFalse(History_Fragement.handler.hasCallbacks(History_Fragement.historyrunabel));
    }
}

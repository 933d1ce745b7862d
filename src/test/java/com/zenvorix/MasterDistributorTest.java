/*
 * Drives the master distributor through the dashboard, the distributor menu and its four screens,
 * and the ledger screens. Results are checked on screen and in the server's state JSON, which
 * holds the users, their balances and the "transactions" ledger. Menu screens are reached by
 * opening Distributar_Fragement from the drawer and clicking an entry, because the clicked entry
 * replaces the menu. The seeded balances are 50000 for the master distributor and 20000 for the
 * distributor, so every transfer is traced as an exact sum on both sides.
 */
package com.zenvorix;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Fragement.AddDistributor_Fragement;
import com.zenvorix.Fragement.Distributar_Fragement;
import com.zenvorix.Fragement.Distributor_Dashboard;
import com.zenvorix.Fragement.Distributor_list_Fragement;
import com.zenvorix.Fragement.KitTransfer_Fragement;
import com.zenvorix.Fragement.MDistributor_Fragement;
import com.zenvorix.Fragement.MdCurrentTransaction;
import com.zenvorix.Fragement.MdHistory_Fragement;
import com.zenvorix.Fragement.Recharge_Distributor_Fragement;
import com.zenvorix.Fragement.Recharge_HomeRetailer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fr.ganfra.materialspinner.MaterialSpinner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The master distributor's screens: dashboard, distributor menu and its screens, own transactions. */
public class MasterDistributorTest extends AppTest {

    /**
     * Display name of the seeded distributor, which is the only row on the dashboard and the list
     * until one is added.
     */
    private static final String RAHUL = "Rahul Verma";

    @Test
    public void dashboardShowsBalanceAndDistributorsSearchesAndAdds() {
        MainActivity main = login(MD);
        Fragment home = waitForScreen(main, MDistributor_Fragement.class);
        // Rows are found by name, then one column of the same rows is read and compared as a list.
        assertEquals("₹ 50000", text(home.getView(), R.id.myblnce));
        waitForNames(home, R.id.disributorlist, RAHUL);
        assertEquals(Arrays.asList("8000"), column(home, R.id.disributorlist, R.id.retailerblnce));

        // Each search pairs a name with a mobile. A matching name with a retailer's mobile lists
        // nobody, the distributor's mobile alone or with its surname lists the one row, and an
        // unknown name with no mobile lists nobody.
        search(home, "rahul", RETAILER);
        waitForNames(home, R.id.disributorlist);
        search(home, "", DISTRIBUTOR);
        waitForNames(home, R.id.disributorlist, RAHUL);
        search(home, "meera", "");
        waitForNames(home, R.id.disributorlist);
        search(home, "verma", DISTRIBUTOR);
        waitForNames(home, R.id.disributorlist, RAHUL);

        // The floating button on the dashboard leads straight to the add form, without going
        // through the menu.
        click(home.getView(), R.id.fab);
        assertTrue(shown(main) instanceof AddDistributor_Fragement);
    }

    @Test
    public void distributorMenuOpensItsFourScreens() {
        MainActivity main = login(MD);
        int[] entries = {R.id.add_distributor, R.id.distributor_list, R.id.recharge_distributor, R.id.kit_transfer};
        Class<?>[] screens = {AddDistributor_Fragement.class, Distributor_list_Fragement.class,
                Recharge_Distributor_Fragement.class, KitTransfer_Fragement.class};
        // The menu is reopened on every pass, because each clicked entry replaces it; the title is
        // checked before each click.
        for (int i = 0; i < entries.length; i++) {
            Fragment menu = openDistributorMenu(main);
            assertEquals("Distributor", MainActivity.title.getText().toString());
            click(menu.getView(), entries[i]);
            // The screen's simple name is the failure message, so a wrong screen is named in the
            // report.
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(main)));
        }
    }

    @Test
    public void addDistributorWithCompanyTypeIsListed() throws Exception {
        MainActivity main = login(MD);
        View form = openFromMenu(main, R.id.add_distributor, AddDistributor_Fragement.class).getView();
        fillDistributor(form, "20");
        MaterialSpinner type = form.findViewById(R.id.companytype);
        // position finds the company type by its text; the false argument selects it without
        // animation.
        type.setSelection(position(type, "LLP"), false);
        click(form, R.id.submit);
        waitForToast("user added successfully");

        // The new user is read from the server by the mobile that fillDistributor typed: it gets
        // role "4", the signed-in user's parent id, the chosen company type and kit limit 20.
        JSONObject added = user("9000000066");
        assertEquals("4", added.getString("RoleId"));
        assertEquals("101", added.getString("ParentId"));
        assertEquals("LLP", added.getString("CompanyType"));
        assertEquals(20, added.getInt("KitLimit"));
        Fragment list = openFromMenu(main, R.id.distributor_list, Distributor_list_Fragement.class);
        waitForNames(list, R.id.disributorlist, RAHUL, "Sunil Mehta");
    }

    @Test
    public void distributorListSearchesAndRowRechargeMovesBalance() throws Exception {
        MainActivity main = login(MD);
        Fragment list = openFromMenu(main, R.id.distributor_list, Distributor_list_Fragement.class);
        assertEquals("Distributor List", MainActivity.title.getText().toString());
        waitForNames(list, R.id.disributorlist, RAHUL);
        assertEquals(Arrays.asList(DISTRIBUTOR), column(list, R.id.disributorlist, R.id.txtmobile));
        assertEquals(Arrays.asList("20000"), column(list, R.id.disributorlist, R.id.txtblnce));
        search(list, "kapoor", "");
        waitForNames(list, R.id.disributorlist);
        search(list, "", DISTRIBUTOR);
        waitForNames(list, R.id.disributorlist, RAHUL);

        // The row's recharge button opens Recharge_HomeRetailer with that row's mobile as the
        // spinner selection; the test waits for it rather than expecting it at once.
        rows(list, R.id.disributorlist).get(0).findViewById(R.id.recharge_retailer).performClick();
        View form = waitForScreen(main, Recharge_HomeRetailer.class).getView();
        MaterialSpinner spinner = form.findViewById(R.id.mobilelist);
        waitFor(() -> String.valueOf(spinner.getSelectedItem()).startsWith(DISTRIBUTOR));
        type(form, R.id.edamount, "1000");
        click(form, R.id.submit);
        // Trace: 50000 − 1000 = 49000 for the master distributor, as the toast says, and 20000 +
        // 1000 = 21000 for the distributor; afterwards the distributor dashboard is shown.
        waitForToast("₹ 1000 transferred to Rahul Verma. Your balance is ₹ 49000");
        assertEquals(21000, balance(DISTRIBUTOR), 0);
        assertTrue(shown(main) instanceof Distributor_Dashboard);
    }

    @Test
    public void rechargeDistributorMovesBalanceWithTheRemark() throws Exception {
        MainActivity main = login(MD);
        View form = openFromMenu(main, R.id.recharge_distributor, Recharge_Distributor_Fragement.class).getView();
        type(form, R.id.edmobile, DISTRIBUTOR);
        type(form, R.id.edamount, "2000");
        type(form, R.id.edremark, "Float for June");
        click(form, R.id.submit);

        waitForToast("₹ 2000 transferred to Rahul Verma. Your balance is ₹ 48000");
        // Trace: 50000 − 2000 = 48000 and 20000 + 2000 = 22000; the typed remark is stored on the
        // newest ledger entry.
        assertEquals(48000, balance(MD), 0);
        assertEquals(22000, balance(DISTRIBUTOR), 0);
        JSONArray ledger = server.state().getJSONArray("transactions");
        assertEquals("Float for June", ledger.getJSONObject(ledger.length() - 1).getString("Remark"));
    }

    @Test
    public void currentTransactionsAndHistoryShowTheMasterDistributorsLedger() {
        MainActivity main = login(MD);
        Fragment current = openFromDrawer(main, R.id.recent_transaction_history, MdCurrentTransaction.class);
        // Running the main looper for one second lets delayed work posted by the screen happen
        // before its rows are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> column(current, R.id.recycler_view, R.id.txn_id).equals(Collections.singletonList("TR1002")));
        assertEquals(Arrays.asList(DISTRIBUTOR), column(current, R.id.recycler_view, R.id.mobile));
        assertEquals(Arrays.asList("₹ 10000"), column(current, R.id.recycler_view, R.id.amount));
        assertEquals(Arrays.asList("Sucess"), column(current, R.id.recycler_view, R.id.status));

        Fragment history = openFromDrawer(main, R.id.transaction_history, MdHistory_Fragement.class);
        // The start date, seven days back, is typed in the yyyy-mm-dd form that LocalDate.toString
        // gives.
        type(history.getView(), R.id.edsatartdate, LocalDate.now().minusDays(7).toString());
        click(history.getView(), R.id.ShowResult);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> column(history, R.id.recycler_view, R.id.txn_id).equals(Arrays.asList("TR1002", "TR1001")));
        // Rows come newest first. Row 1 is the credit from the admin, closing at 0 + 60000 − 0 =
        // 60000; row 0 is the later debit, closing at 60000 + 0 − 10000 = 50000. Closing is
        // compared as a double so that a decimal form of the text still matches.
        View credit = rows(history, R.id.recycler_view).get(1);
        assertEquals("Admin", text(credit, R.id.from));
        assertEquals("0", text(credit, R.id.opening));
        assertEquals("60000", text(credit, R.id.credit));
        assertEquals("0", text(credit, R.id.debit));
        assertEquals(0 + 60000 - 0, Double.parseDouble(text(credit, R.id.closing)), 0);
        View debit = rows(history, R.id.recycler_view).get(0);
        assertEquals(60000 + 0 - 10000, Double.parseDouble(text(debit, R.id.closing)), 0);

        click(history.getView(), R.id.statics);
        waitForToast("Statistics report has mailed at your your registerd mail id.");
    }

    @Test
    public void historyScrolledToItsEndLoadsTheNextPage() throws JSONException {
        // 200 copies of ledger entry 1, each with its own Id from 100 to 299, are added before
        // sign-in, so the history has far more rows than one screen; 201 is the count handed to
        // waitForNextPage.
        JSONArray ledger = server.state().getJSONArray("transactions");
        for (int i = 0; i < 200; i++) {
            ledger.put(new JSONObject(ledger.getJSONObject(1).toString()).put("Id", 100 + i));
        }
        MainActivity main = login(MD);
        Fragment history = openFromDrawer(main, R.id.transaction_history, MdHistory_Fragement.class);
        click(history.getView(), R.id.ShowResult);
        waitForNextPage(history, 201);
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void searchWithoutNameNeedsTenDigitMobile() {
        MainActivity main = login(MD);
        Fragment home = waitForScreen(main, MDistributor_Fragement.class);
        // With no name, a three-digit mobile is not accepted as a search and only a toast answers.
        search(home, "", "123");
        assertEquals("please enter valid detail", ShadowToast.getTextOfLatestToast());

        Fragment list = openFromMenu(main, R.id.distributor_list, Distributor_list_Fragement.class);
        // The toast record is cleared, so the next assertion cannot pass on the dashboard's toast.
        ShadowToast.reset();
        search(list, "", "");
        assertEquals("please enter valid detail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeDistributorRefusesBadInputOthersMembersAndMoreThanTheBalance() throws Exception {
        MainActivity main = login(MD);
        View form = openFromMenu(main, R.id.recharge_distributor, Recharge_Distributor_Fragement.class).getView();
        // Nine digits fail the mobile check. The retailer's ten-digit mobile passes it, and the
        // empty amount is then reported instead.
        type(form, R.id.edmobile, "900000000");
        click(form, R.id.submit);
        assertEquals("please enter valid mobile no", error(form, R.id.input_mobile));
        type(form, R.id.edmobile, RETAILER);
        click(form, R.id.submit);
        assertEquals("please enter amount", error(form, R.id.input_amount));

        // The mobile is well formed but does not belong to one of this user's members, so the
        // server refuses it.
        type(form, R.id.edamount, "100");
        click(form, R.id.submit);
        waitForToast("No member of yours has mobile 9000000003");
        type(form, R.id.edmobile, DISTRIBUTOR);
        // 50001 is one more than the balance of 50000; the refusal leaves both balances as they
        // were.
        type(form, R.id.edamount, "50001");
        click(form, R.id.submit);
        waitForToast("Insufficient balance: you have ₹ 50000");
        assertEquals(50000, balance(MD), 0);
        assertEquals(20000, balance(DISTRIBUTOR), 0);
    }

    @Test
    public void addDistributorNeedsKitLimitAndAValidEmail() throws Exception {
        MainActivity main = login(MD);
        View form = openFromMenu(main, R.id.add_distributor, AddDistributor_Fragement.class).getView();
        // An email without an "@" is reported first. Typing a valid one clears the error at once,
        // before any submit, and then the missing kit limit is reported.
        fillDistributor(form, "");
        type(form, R.id.edemail, "sunil.example.com");
        click(form, R.id.submit);
        assertEquals("Email address should contains a valid mail_id format !!", error(form, R.id.input_email));
        type(form, R.id.edemail, "sunil@example.com");
        assertNull(error(form, R.id.input_email));
        click(form, R.id.submit);
        assertEquals("please enter Kit Limit", error(form, R.id.input_kitlimit));
        // The looper is run so that any request still queued could finish; no user with the new
        // mobile must exist afterwards.
        shadowOf(getMainLooper()).idle();
        assertNull(user("9000000066"));
    }

    // ------------------------------------------------------------------ driving the screens

    private Fragment openDistributorMenu(MainActivity main) {
        // Opens the menu from the drawer; each call gives a fresh menu fragment.
        return openFromDrawer(main, R.id.distributor, Distributar_Fragement.class);
    }

    private Fragment openFromMenu(MainActivity main, int entry, Class<? extends Fragment> screen) {
        click(openDistributorMenu(main).getView(), entry);
        return waitForScreen(main, screen);
    }

    /**
     * Fills every field of the add form. Only the kit limit varies, so the refusal test reuses the
     * form with it empty, and the mobile is the one later read back from the server.
     */
    private static void fillDistributor(View form, String kits) {
        type(form, R.id.edname, "Sunil Mehta");
        type(form, R.id.edcompany_name, "Mehta Telecom LLP");
        type(form, R.id.edmobile, "9000000066");
        type(form, R.id.edemail, "sunil.mehta@example.com");
        type(form, R.id.edadress, "21 Ring Road, Surat");
        type(form, R.id.edkitlimit, kits);
        type(form, R.id.edadhar, "432143214321");
        type(form, R.id.edpan, "FGHIJ5678K");
    }

    /**
     * The search starts at index 1, so entry 0 is never matched; -1 is returned when no entry has
     * the text.
     */
    private static int position(MaterialSpinner spinner, String item) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).equals(item)) {
                return i;
            }
        }
        return -1;
    }

}

/*
 * Robolectric tests that sign in as the distributor and drive its screens against the in-process
 * server, checking both what the UI shows and the server's user records afterwards. The first
 * group covers the normal paths: the dashboard list and its search, the kit refresh, the four
 * retailer-menu screens, adding and recharging retailers, kit transfer and the ledger screens. The
 * second group checks refusals, both field errors on the form and toasts carrying the server's
 * message, and asserts that balances and kit counts stay unchanged. Private helpers open screens
 * through the drawer's retailer menu, fill the add-retailer form and pick spinner entries by
 * mobile.
 */
package com.zenvorix;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Fragement.AddRetailer;
import com.zenvorix.Fragement.DisCurrentTransaction;
import com.zenvorix.Fragement.DistributorHistory_Fragement;
import com.zenvorix.Fragement.Distributor_Dashboard;
import com.zenvorix.Fragement.KitTransfer_Fragement;
import com.zenvorix.Fragement.Recharge_HomeRetailer;
import com.zenvorix.Fragement.Recharge_Retailer_fragement;
import com.zenvorix.Fragement.Retailer_Fragement;
import com.zenvorix.Fragement.Retailer_List_fragement;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import fr.ganfra.materialspinner.MaterialSpinner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The distributor's screens: dashboard, retailer menu and its screens, own transactions. */
public class DistributorTest extends AppTest {

    /**
     * The two retailers listed under DISTRIBUTOR, in list order; ANITA has mobile RETAILER and
     * VIKRAM has RETAILER7.
     */
    private static final String ANITA = "Anita Shah", VIKRAM = "Vikram Singh";

    @Test
    public void dashboardShowsBalanceAndRetailersAndSearchesThem() {
        MainActivity main = login(DISTRIBUTOR);
        Fragment home = waitForScreen(main, Distributor_Dashboard.class);
        // The distributor's balance of 20000 is shown with a rupee prefix.
        assertEquals("₹ 20000", text(home.getView(), R.id.myblnce));
        waitForNames(home, R.id.disributorlist, ANITA, VIKRAM);

        // The name search ignores case, so "vik" finds Vikram Singh.
        search(home, "vik", "");
        waitForNames(home, R.id.disributorlist, VIKRAM);
        // A mobile alone matches one retailer: RETAILER gives Anita Shah.
        search(home, "", RETAILER);
        waitForNames(home, R.id.disributorlist, ANITA);
        // Name and mobile together still give one row, Vikram Singh, whose balance column reads
        // 3000.
        search(home, "singh", RETAILER7);
        waitForNames(home, R.id.disributorlist, VIKRAM);
        assertEquals(Arrays.asList("3000"), column(home, R.id.disributorlist, R.id.txtblnce));
    }

    @Test
    public void refreshShowsKitsAsACount() throws Exception {
        MainActivity main = login(DISTRIBUTOR);
        // Changes the kit count on the server; after a refresh the toolbar field must show the
        // plain count 33, with no rupee prefix.
        user(DISTRIBUTOR).put("KitLimit", 33);
        click(main, R.id.refresh);
        waitFor(() -> text(main, R.id.instantlimit).equals("33"));
    }

    @Test
    public void retailerMenuOpensItsFourScreens() {
        MainActivity main = login(DISTRIBUTOR);
        // entries and screens are parallel arrays: each menu entry at index i must open the screen
        // at the same index.
        int[] entries = {R.id.add_distributor, R.id.recharge_distributor, R.id.distributor_list, R.id.kit_transfer};
        Class<?>[] screens = {AddRetailer.class, Recharge_Retailer_fragement.class, Retailer_List_fragement.class,
                KitTransfer_Fragement.class};
        for (int i = 0; i < entries.length; i++) {
            // The menu is reopened on each pass, because clicking an entry replaces it.
            Fragment menu = openRetailerMenu(main);
            assertEquals("Retailer", MainActivity.title.getText().toString());
            click(menu.getView(), entries[i]);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(main)));
        }
    }

    @Test
    public void addRetailerIsListedUnderTheDistributor() throws Exception {
        MainActivity main = login(DISTRIBUTOR);
        View form = openFromMenu(main, R.id.add_distributor, AddRetailer.class).getView();
        fillRetailer(form, "9000000055", "5000");
        click(form, R.id.submit);
        // The server answers with this toast, and the app then moves to the retailer list.
        waitForToast("user added successfully");

        Fragment list = waitForScreen(main, Retailer_List_fragement.class);
        // The new retailer is listed third, after the two existing ones.
        waitForNames(list, R.id.disributorlist, ANITA, VIKRAM, "Kiran Rao");
        JSONObject added = user("9000000055");
        // Checks the parent id, role id and security money exactly as the server stored them for
        // the new user.
        assertEquals("102", added.getString("ParentId"));
        assertEquals("5", added.getString("RoleId"));
        assertEquals("5000", added.getString("SecurityMoney"));
    }

    @Test
    public void rechargeRetailerMovesBalanceToThePickedRetailer() throws Exception {
        MainActivity main = login(DISTRIBUTOR);
        View form = openFromMenu(main, R.id.recharge_distributor, Recharge_Retailer_fragement.class).getView();
        MaterialSpinner retailers = form.findViewById(R.id.mobilelist);
        pick(retailers, RETAILER);
        // The spinner's own count must match its adapter's count, so the loaded list is really
        // attached to the spinner.
        assertEquals(retailers.getAdapter().getCount(), retailers.getCount()); // the spinner knows the loaded list
        type(form, R.id.edamount, "500");
        type(form, R.id.edremark, "Float");
        click(form, R.id.submit);

        // 20000 - 500 = 19500 left for the distributor, and Anita's 5000 + 500 = 5500; the app
        // then returns to the dashboard.
        waitForToast("₹ 500 transferred to Anita Shah. Your balance is ₹ 19500");
        assertEquals(19500, balance(DISTRIBUTOR), 0);
        assertEquals(5500, balance(RETAILER), 0);
        assertTrue(shown(main) instanceof Distributor_Dashboard);
    }

    @Test
    public void rowRechargePreselectsThatRetailer() throws Exception {
        MainActivity main = login(DISTRIBUTOR);
        Fragment home = waitForScreen(main, Distributor_Dashboard.class);
        waitForNames(home, R.id.disributorlist, ANITA, VIKRAM);
        // Row index 1 is Vikram Singh, so that row's recharge button must preselect RETAILER7.
        rows(home, R.id.disributorlist).get(1).findViewById(R.id.recharge_retailer).performClick();

        View form = waitForScreen(main, Recharge_HomeRetailer.class).getView();
        MaterialSpinner spinner = form.findViewById(R.id.mobilelist);
        // The spinner entry's text starts with the mobile, and it is selected only after the list
        // has loaded.
        waitFor(() -> String.valueOf(spinner.getSelectedItem()).startsWith(RETAILER7));
        type(form, R.id.edamount, "250");
        click(form, R.id.submit);

        // Vikram's 3000 + 250 = 3250; the distributor drops to 19750, and Anita stays at 5000.
        waitFor(() -> balance(RETAILER7) == 3250);
        assertEquals(19750, balance(DISTRIBUTOR), 0);
        assertEquals(5000, balance(RETAILER), 0);
    }

    @Test
    public void retailerListSearchesAndItsAddButtonOpensAddRetailer() {
        MainActivity main = login(DISTRIBUTOR);
        Fragment list = openFromMenu(main, R.id.distributor_list, Retailer_List_fragement.class);
        assertEquals("Retailer List", MainActivity.title.getText().toString());
        waitForNames(list, R.id.disributorlist, ANITA, VIKRAM);
        // Mobiles and statuses come in the same order as the names.
        assertEquals(Arrays.asList(RETAILER, RETAILER7), column(list, R.id.disributorlist, R.id.txtmobile));
        assertEquals(Arrays.asList("Active", "Active"), column(list, R.id.disributorlist, R.id.status));

        search(list, "vik", "");
        waitForNames(list, R.id.disributorlist, VIKRAM);
        // The list's add button opens the same form as the menu's add entry.
        click(list.getView(), R.id.fab);
        assertTrue(shown(main) instanceof AddRetailer);
    }

    @Test
    public void kitTransferMovesKitsToTheMember() throws Exception {
        MainActivity main = login(DISTRIBUTOR);
        View form = openFromMenu(main, R.id.kit_transfer, KitTransfer_Fragement.class).getView();
        // The distributor starts with 40 kits: 40 - 5 = 35 remain, and the retailer's 10 + 5 = 15.
        assertEquals("40", text(form, R.id.edkitavailable));
        type(form, R.id.edmobile, RETAILER);
        type(form, R.id.edkit, "5");
        click(form, R.id.submit);

        waitForToast("5 kits transferred to Anita Shah (9000000003). You have 35 kits left");
        assertEquals(35, user(DISTRIBUTOR).getInt("KitLimit"));
        assertEquals(15, user(RETAILER).getInt("KitLimit"));
    }

    @Test
    public void currentTransactionsAndHistoryShowTheDistributorsLedger() {
        MainActivity main = login(DISTRIBUTOR);
        Fragment current = openFromDrawer(main, R.id.recent_transaction_history, DisCurrentTransaction.class);
        // One second of clock time lets the delayed load of the list run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The newest entries come first.
        waitFor(() -> column(current, R.id.recycler_view, R.id.txn_id).equals(Arrays.asList("TR1006", "TR1004", "TR1002")));
        assertEquals(Arrays.asList(RETAILER7, RETAILER, DISTRIBUTOR), column(current, R.id.recycler_view, R.id.mobile));
        // The second row, TR1004, moved 3000 and is shown with the rupee prefix.
        assertEquals("₹ 3000", column(current, R.id.recycler_view, R.id.amount).get(1));

        Fragment history = openFromDrawer(main, R.id.transaction_history, DistributorHistory_Fragement.class);
        // The history is empty until ShowResult is pressed.
        click(history.getView(), R.id.ShowResult);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> column(history, R.id.recycler_view, R.id.txn_id).size() == 3);
        View row = rows(history, R.id.recycler_view).get(1);
        assertEquals("TR1004", text(row, R.id.txn_id));
        assertEquals("25000", text(row, R.id.opening));
        assertEquals("3000", text(row, R.id.debit));
        assertEquals("0", text(row, R.id.credit));
        // Closing balance = opening + credit - debit: 25000 + 0 - 3000 = 22000.
        assertEquals(25000 + 0 - 3000, Double.parseDouble(text(row, R.id.closing)), 0);

        click(history.getView(), R.id.statics);
        // The statistics button gets the server's answer as a toast; the text is compared word for
        // word.
        waitForToast("Statistics report has mailed at your your registerd mail id.");
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void searchWithoutNameNeedsTenDigitMobile() {
        MainActivity main = login(DISTRIBUTOR);
        Fragment home = waitForScreen(main, Distributor_Dashboard.class);
        // Without a name, a five-digit mobile is refused on the device, before any request is
        // sent.
        search(home, "", "90000");
        assertEquals("please enter valid detail", ShadowToast.getTextOfLatestToast());

        Fragment list = openFromMenu(main, R.id.distributor_list, Retailer_List_fragement.class);
        // Resetting first means the assertion cannot see the dashboard's earlier toast.
        ShadowToast.reset();
        // A name of only a space counts as empty, so it is refused as well.
        search(list, " ", "");
        assertEquals("please enter valid detail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addRetailerRefusesMissingSecurityMoneyAndAKnownMobile() throws Exception {
        MainActivity main = login(DISTRIBUTOR);
        View form = openFromMenu(main, R.id.add_distributor, AddRetailer.class).getView();
        // Only the missing security money is flagged; the filled name field shows no error.
        fillRetailer(form, "9000000055", "");
        click(form, R.id.submit);
        assertEquals("please enter Security Money", error(form, R.id.input_securitymoney));
        assertNull(error(form, R.id.input_name));

        type(form, R.id.edsecurity, "5000");
        // Typing into the field clears its error before the next submit.
        assertNull(error(form, R.id.input_securitymoney));
        type(form, R.id.edmobile, RETAILER);
        click(form, R.id.submit);
        // The server refuses a mobile it already knows; the form stays open.
        waitForToast("Mobile number 9000000003 is already registered");
        assertTrue(shown(main) instanceof AddRetailer);
        // No user with the form's first mobile was created by either submit.
        assertNull(user("9000000055"));
    }

    @Test
    public void rechargeRetailerRefusesNoAmountAndMoreThanTheBalance() throws Exception {
        MainActivity main = login(DISTRIBUTOR);
        View form = openFromMenu(main, R.id.recharge_distributor, Recharge_Retailer_fragement.class).getView();
        pick(form.findViewById(R.id.mobilelist), RETAILER7);
        click(form, R.id.submit);
        // With a retailer picked but no amount, the form flags the amount field.
        assertEquals("please enter amount", error(form, R.id.input_amount));

        type(form, R.id.edamount, "25000");
        click(form, R.id.submit);
        // 25000 is more than the 20000 balance, so the server refuses it and neither balance
        // changes.
        waitForToast("Insufficient balance: you have ₹ 20000");
        assertEquals(20000, balance(DISTRIBUTOR), 0);
        assertEquals(3000, balance(RETAILER7), 0);
        assertTrue(shown(main) instanceof Recharge_Retailer_fragement);
    }

    @Test
    public void kitTransferRefusesBadInputAndMoreKitsThanHeld() throws Exception {
        MainActivity main = login(DISTRIBUTOR);
        View form = openFromMenu(main, R.id.kit_transfer, KitTransfer_Fragement.class).getView();
        // A five-digit mobile is refused on the form before the kit field is checked.
        type(form, R.id.edmobile, "90000");
        click(form, R.id.submit);
        assertEquals("please enter valid mobile no", error(form, R.id.input_mobile));
        type(form, R.id.edmobile, RETAILER);
        click(form, R.id.submit);
        assertEquals("please enter kits value", error(form, R.id.input_kit));

        // 41 is more than the 40 kits held.
        type(form, R.id.edkit, "41");
        click(form, R.id.submit);
        waitForToast("Not enough kits: you have 40 kits");
        // MD's mobile is valid but is not a member under this distributor, so the server refuses
        // it.
        type(form, R.id.edmobile, MD);
        type(form, R.id.edkit, "1");
        click(form, R.id.submit);
        waitForToast("No member of yours has mobile 9000000001");
        // After all the refusals the kit counts are still 40 and 10.
        assertEquals(40, user(DISTRIBUTOR).getInt("KitLimit"));
        assertEquals(10, user(RETAILER).getInt("KitLimit"));
    }

    // ------------------------------------------------------------------ driving the screens

    private Fragment openRetailerMenu(MainActivity main) {
        // The drawer entry with id distributor opens Retailer_Fragement, the retailer menu.
        return openFromDrawer(main, R.id.distributor, Retailer_Fragement.class);
    }

    private Fragment openFromMenu(MainActivity main, int entry, Class<? extends Fragment> screen) {
        // Clicks the menu entry, then waits for the screen it opens.
        click(openRetailerMenu(main).getView(), entry);
        return waitForScreen(main, screen);
    }

    /**
     * Fixed details for a retailer named Kiran Rao; only the mobile and the security money vary
     * between tests.
     */
    private static void fillRetailer(View form, String mobile, String security) {
        type(form, R.id.edname, "Kiran Rao");
        type(form, R.id.edcompany_name, "Rao Mobiles");
        type(form, R.id.edmobile, mobile);
        type(form, R.id.edemail, "kiran.rao@example.com");
        type(form, R.id.edadress, "9 Lake Road, Nagpur");
        type(form, R.id.edsecurity, security);
        type(form, R.id.edadhar, "123412341234");
        type(form, R.id.edpan, "ABCDE1234F");
    }

    /** Waits until the retailers are listed, then opens the spinner entry of that mobile. */
    private void pick(MaterialSpinner spinner, String mobile) {
        // Index 0 is never searched, so a result above 0 means the retailers have loaded and the
        // mobile is among them.
        waitFor(() -> position(spinner, mobile) > 0);
        // false selects the entry without animating.
        spinner.setSelection(position(spinner, mobile), false);
        // Idling lets the spinner's selection listener run before the form is used.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the first entry from index 1 on whose text starts with the mobile, or -1 when there
     * is none.
     */
    private static int position(MaterialSpinner spinner, String mobile) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).startsWith(mobile)) {
                return i;
            }
        }
        return -1;
    }

}

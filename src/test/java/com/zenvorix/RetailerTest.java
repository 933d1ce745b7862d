/*
 * Drives the retailer's flows through MainActivity and the activities it starts, namely
 * AddBenificary, SearchIfsc and Remiter_Detail. Robolectric records started activities without
 * launching them, so the helpers build each one from its recorded intent with buildActivity.
 * Results are read from screens, toasts and dialogs, and from the server's state JSON: the
 * retailer's balance, "remitters" with their "Beneficiaries", "pendingOtps" and "transactions".
 * Most requests show a ProgressDialog, and waitForAnswer blocks until none is showing. List rows
 * are read from a RecyclerView's attached children, not from its adapter. The seeded sender has
 * remitter id R1001 and one beneficiary, and several tests change that beneficiary before signing
 * in.
 */
package com.zenvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvorix.AllActivity.AddBenificary;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.AllActivity.Remiter_Detail;
import com.zenvorix.AllActivity.SearchIfsc;
import com.zenvorix.Fragement.AddMoneyWallet_Fragement;
import com.zenvorix.Fragement.AddSenderFragement;
import com.zenvorix.Fragement.Favorite_Fragement;
import com.zenvorix.Fragement.History_Fragement;
import com.zenvorix.Fragement.HowUse_Fragement;
import com.zenvorix.Fragement.Re_LastTrancastion_Fragement;
import com.zenvorix.Fragement.RechargerFragement;
import com.zenvorix.Fragement.SendMoney_Fragement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The retailer's screens: home tiles, recharge and plans, money transfer, history and drawer screens.
 * A tall screen keeps every row of the short lists in view.
 */
@Config(qualifiers = "h3000dp")
public class RetailerTest extends AppTest {

    /**
     * Mobile of the seeded remitter; searching it lists the seeded beneficiary.
     */
    private static final String SENDER = "9800000001";

    @Test
    public void homeTilesShowComingSoonAndAddMoneyDialogs() {
        View home = shown(login(RETAILER)).getView();
        // Each of the five tiles raises the same message dialog, which is closed before the next
        // tile, so dialogMessage always reads the newest one.
        for (int tile : new int[]{R.id.shoping_ll, R.id.travel_ll, R.id.gift_ll, R.id.reward_point_ll, R.id.wallet_ll}) {
            click(home, tile);
            assertEquals("Comming Soon.", dialogMessage());
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        click(home, R.id.addmoneytowallet);
        assertEquals("Please Contact to Administration for Money.", dialogMessage());
    }

    @Test
    public void rechargeDebitsBalanceAndListsItInCurrentTransactions() throws JSONException {
        MainActivity main = login(RETAILER);
        // A first visit loads the operators; back then returns home before the second visit.
        open(main, R.id.recharge_ll, RechargerFragement.class);
        main.onBackPressed();
        JSONArray operators = server.state().getJSONArray("operators");
        server.state().put("operators", new JSONArray()); // the second visit lists those cached by the first
        View v = open(main, R.id.recharge_ll, RechargerFragement.class);
        // The server list is restored only after the second screen has loaded, so that visit saw
        // an empty list.
        server.state().put("operators", operators);
        // No error toast appears even though the server answered with no operators.
        assertFalse(ShadowToast.showedToast("some problem occur"));
        assertEquals("₹ 5000", text(v, R.id.dasblnc));
        // each service tile lists its own operators
        int[] tiles = {R.id.R_dth_ll, R.id.R_gas_ll, R.id.R_eletricty_ll, R.id.R_datacard_ll, R.id.postpaid};
        String[] first = {"Tata Play", "Indraprastha Gas", "BSES Rajdhani", "Airtel", "Airtel Postpaid"};
        // Each service tile is chosen in turn, and the first operator in its picker is checked;
        // the picker is closed through its back layout before the next tile.
        for (int i = 0; i < tiles.length; i++) {
            click(v, tiles[i]);
            click(v, R.id.service_provider);
            Dialog picker = dialogTitled("Select Operator");
            assertEquals(first[i], texts(recycler(picker.findViewById(R.id.recycler_view)), R.id.title).get(0));
            picker.findViewById(R.id.backlayout).performClick();
        }
        click(v, R.id.R_recharge_ll);
        pickOperator(v, "jio", "Jio");
        type(v, R.id.edmobile, "9812345678");
        type(v, R.id.edamount, "149");
        click(v, R.id.recharge);
        // Only the start of the toast is matched, because the text continues past it.
        waitForToastStarting("Recharge of ₹ 149 on 9812345678 successful");
        // Trace: 5000 − 149 = 4851 left on the retailer after the recharge.
        assertEquals(4851, balance(RETAILER), 0);
        JSONObject last = lastTransaction();
        assertEquals("Jio", last.getString("Operator"));
        assertEquals("9812345678", last.getString("UserTo"));
        // After a successful recharge, current transactions are shown; one second of looper time
        // lets the list load before the new row is looked for by mobile.
        View history = waitForScreen(main, History_Fragement.class).getView();
        idleSeconds(1);
        RecyclerView rows = rows(history);
        waitFor(() -> texts(rows, R.id.mobile).contains("9812345678"));
        assertEquals("Jio", text(row(rows, R.id.mobile, "9812345678"), R.id.keyword));
    }

    @Test
    public void planPickFillsAmountForOperatorCircleAndCategory() {
        MainActivity main = login(RETAILER);
        View v = open(main, R.id.recharge_ll, RechargerFragement.class);
        click(v, R.id.plan);
        clickRow(recycler(dialogTitled("Select Operator").findViewById(R.id.recycler_view)), R.id.title, "Airtel");
        clickRow(recycler(dialogTitled("Select Circle").findViewById(R.id.recycler_view)), R.id.title, "Delhi NCR");
        Dialog plans = dialogTitled("Airtel - Delhi NCR Plan");
        RecyclerView list = recycler(plans.findViewById(R.id.recycler_view));
        waitFor(() -> texts(list, R.id.topup).equals(Arrays.asList("₹ 100", "₹ 500")));
        // The category spinner switches the plan list, and the two amounts shown change with it.
        pick(plans.findViewById(R.id.spiner), 5); // 4G Data
        waitFor(() -> texts(list, R.id.topup).equals(Arrays.asList("₹ 299", "₹ 449")));
        clickRow(list, R.id.topup, "₹ 449");
        // Picking a plan puts the bare number, without the rupee sign, into the amount field and
        // closes the plan dialog.
        assertEquals("449", text(v, R.id.edamount));
        assertFalse(plans.isShowing());
    }

    @Test
    public void planRequestFailingLeavesNoDialogUp() {
        View v = open(login(RETAILER), R.id.recharge_ll, RechargerFragement.class);
        click(v, R.id.plan);
        clickRow(recycler(dialogTitled("Select Operator").findViewById(R.id.recycler_view)), R.id.title, "Airtel");
        // Port 1 on the loopback address has no listener, so the request made after this point
        // fails.
        System.setProperty("api.server", "http://127.0.0.1:1"); // the server cannot be reached
        clickRow(recycler(dialogTitled("Select Circle").findViewById(R.id.recycler_view)), R.id.title, "Delhi NCR");
        waitForToast("Something happen wrong");
        // The failure must also close the progress dialog; waitForAnswer returns only when none is
        // showing.
        waitForAnswer();
    }

    @Test
    public void contactIconFillsMobileWithPickedNumber() {
        // Registers Contacts under the contacts authority so that the URI of the picked contact
        // can be queried.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = login(RETAILER);
        View v = open(main, R.id.recharge_ll, RechargerFragement.class);
        click(v, R.id.contact);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries contact id 7. The provider answers the phone query with 9898989898
        // for that id, and the screen copies the number into the mobile field.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        assertEquals("9898989898", text(v, R.id.edmobile));
    }

    @Test
    public void addMoneyLinkOpensBalanceScreenFromRechargeAndSendMoney() {
        MainActivity main = login(RETAILER);
        // The loop opens the balance screen from both the recharge and the send-money screen; two
        // backs return to home before the next pass.
        for (int tile : new int[]{R.id.recharge_ll, R.id.send}) {
            View v = open(main, tile, tile == R.id.send ? SendMoney_Fragement.class : RechargerFragement.class);
            click(v, R.id.addmoneytowallet);
            assertEquals("₹ 5000", text(waitForScreen(main, AddMoneyWallet_Fragement.class).getView(), R.id.dasblnc));
            main.onBackPressed();
            main.onBackPressed();
        }
    }

    @Test
    public void senderSearchListsBeneficiariesOrOffersAddSender() {
        View v = open(login(RETAILER), R.id.send, SendMoney_Fragement.class);
        RecyclerView rows = searchSender(v, SENDER);
        // A known sender lists its beneficiary with the account number and the monthly and yearly
        // limits left.
        waitFor(() -> texts(rows, R.id.sender_name).equals(Collections.singletonList("Priya Kumar")));
        View row = row(rows, R.id.sender_name, "Priya Kumar");
        assertEquals("30012345678", text(row, R.id.mobile));
        assertEquals("24000", text(row, R.id.limit_month));
        assertEquals("199000", text(row, R.id.limit_year));
        assertEquals(View.VISIBLE, v.findViewById(R.id.addbenifecery).getVisibility());

        // An unknown mobile swaps the buttons: Add Sender is shown and Add Beneficiary is hidden.
        searchSender(v, "9800000099");
        waitForToast("Sender 9800000099 is not registered. Please add the sender.");
        assertEquals(View.VISIBLE, v.findViewById(R.id.addsender).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.addbenifecery).getVisibility());
    }

    @Test
    public void addSenderWithOtpThenSenderIsFound() throws JSONException {
        MainActivity main = login(RETAILER);
        View a = addSenderScreen(main, "Ravi Mehta", "9811122233");
        // The OTP is read from the server's pending list, so the test needs no fixed code.
        type(a, R.id.edotp, otpFor("9811122233"));
        click(a, R.id.submit);
        waitForToast("Sender Added Sucessfully");
        main.onBackPressed();
        View v = waitForScreen(main, SendMoney_Fragement.class).getView();
        waitForAnswer(); // Send Money searches again for the number it still holds
        RecyclerView rows = recycler(v.findViewById(R.id.sender_list));
        // The new sender has one row with its beneficiary part hidden, because no beneficiary
        // exists yet.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.benf_layout).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.addbenifecery).getVisibility());
    }

    @Test
    public void addBeneficiaryWithIfscByAccountThenRowAppears() throws JSONException {
        MainActivity main = login(RETAILER);
        View v = open(main, R.id.send, SendMoney_Fragement.class);
        AddBenificary add = addBeneficiaryScreen(main, v);
        // Bank entry 2 is chosen with matching account numbers, so the IFSC button fills the code
        // for that account.
        fillAccount(add, "50100200300", "50100200300", 2); // HDFC Bank
        click(add, R.id.clickifsc);
        waitFor(() -> text(add, R.id.edifsc).equals("HDFC0000001"));
        type(add, R.id.edbenname, "Kiran Rao");
        type(add, R.id.edmobileno, "9822222222");
        type(add, R.id.edmpin, "1234");
        click(add, R.id.addnow);
        waitForToast("Beneficiary added Sucessfully");
        // Adding finishes AddBenificary, and the remitter then holds 2 beneficiaries: the seeded
        // one and the new one.
        assertTrue(add.isFinishing());
        assertEquals(2, remitter().getJSONArray("Beneficiaries").length());
        // A second search of the same sender shows both beneficiary rows.
        RecyclerView rows = searchSender(v, SENDER);
        waitFor(() -> texts(rows, R.id.sender_name).equals(Arrays.asList("Priya Kumar", "Kiran Rao")));
    }

    @Test
    public void searchIfscReturnsChosenBranchToAddBeneficiary() {
        MainActivity main = login(RETAILER);
        AddBenificary add = addBeneficiaryScreen(main, open(main, R.id.send, SendMoney_Fragement.class));
        click(add, R.id.search);
        ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
        SearchIfsc search = Robolectric.buildActivity(SearchIfsc.class, asked.intent).setup().get();
        Spinner bank = search.findViewById(R.id.bankname), state = search.findViewById(R.id.state),
                city = search.findViewById(R.id.city), branch = search.findViewById(R.id.bankdetail);
        // The bank spinner has 6 entries and the state spinner has 4, both counting the header
        // entry at index 0.
        waitFor(() -> items(bank).size() == 6 && items(state).size() == 4);
        pick(state, 1); // Delhi
        waitFor(() -> items(city).equals(Arrays.asList("City", "New Delhi", "Dwarka")));
        pick(city, 2);
        // Changing the state replaces the city list and resets its selection to the "City" header,
        // so the city chosen under the first state cannot carry over.
        pick(state, 2); // Maharashtra
        waitFor(() -> items(city).equals(Arrays.asList("City", "Mumbai", "Pune")));
        waitFor(() -> city.getSelectedItem().toString().equals("City"));
        pick(city, 1);
        pick(bank, 2); // HDFC Bank
        click(search, R.id.search);
        waitFor(() -> items(branch).equals(Arrays.asList("Branch", "( HDFC0000001 ) Sandoz House, Worli, Mumbai")));
        pick(branch, 1);
        shadowOf(getMainLooper()).idle();
        click(search, R.id.select);
        assertTrue(search.isFinishing());
        // The chosen branch goes back to AddBenificary as an activity result, handed over by hand
        // because Robolectric does not deliver it.
        shadowOf(add).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("HDFC0000001", text(add, R.id.edifsc));
    }

    @Test
    public void searchIfscSpinnersFollowTheirListsAndSelectWantsTheBranchShown() {
        MainActivity main = login(RETAILER);
        AddBenificary add = addBeneficiaryScreen(main, open(main, R.id.send, SendMoney_Fragement.class));
        // AddBenificary loads the same 6 banks on its own screen.
        assertEquals(6, ((Spinner) add.findViewById(R.id.bankname)).getCount());
        click(add, R.id.search);
        SearchIfsc search = Robolectric.buildActivity(SearchIfsc.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        Spinner bank = search.findViewById(R.id.bankname), state = search.findViewById(R.id.state),
                city = search.findViewById(R.id.city), branch = search.findViewById(R.id.bankdetail);
        waitFor(() -> items(bank).size() == 6 && items(state).size() == 4);
        assertEquals(6, bank.getCount());
        assertEquals(4, state.getCount());
        pick(state, 2); // Maharashtra
        waitFor(() -> items(city).size() == 3);
        assertEquals(3, city.getCount());
        pick(city, 1); // Mumbai
        pick(bank, 2); // HDFC Bank
        click(search, R.id.search);
        waitFor(() -> items(branch).size() == 2);
        // Select is refused while only the "Branch" header is chosen.
        click(search, R.id.select); // no branch picked yet
        assertFalse(search.isFinishing());
        pick(branch, 1);
        pick(bank, 3); // ICICI Bank
        click(search, R.id.search);
        waitFor(() -> items(branch).get(1).contains("ICIC0000001"));
        // A new search with another bank replaces the branch list, so the earlier pick is no
        // longer a valid choice.
        click(search, R.id.select); // the HDFC branch picked before is no longer listed
        assertFalse(search.isFinishing());
        pick(branch, 1);
        click(search, R.id.select);
        // The result intent carries the chosen code under the "ifsc" extra.
        assertEquals("ICIC0000001", shadowOf(search).getResultIntent().getStringExtra("ifsc"));
    }

    @Test
    public void beneficiaryDetailVerifiesDeactivatesAndActivates() throws JSONException {
        // The beneficiary is made unverified first, so the verify button has a change to make.
        beneficiary().put("VeriStatus", "NV");
        Remiter_Detail detail = detailScreen(login(RETAILER));
        assertEquals("Priya Kumar", text(detail, R.id.benificery_name));
        assertEquals("SBIN0001234", text(detail, R.id.bank_ifsc));
        click(detail, R.id.verify);
        waitForToast("Verified Sucessfully");
        assertEquals("V", beneficiary().getString("VeriStatus"));
        click(detail, R.id.deactivate);
        waitForToast("Deactivate Sucessfully");
        assertEquals("DEACTIVE", beneficiary().getString("Status"));
        // Deactivating changes the server status, the label on screen, and shows the activate
        // button.
        assertEquals("Deactive", text(detail, R.id.status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.active).getVisibility());
        click(detail, R.id.active);
        waitForToast("Activate Sucessfully");
        assertEquals("ACTIVE", beneficiary().getString("Status"));
        assertEquals("Active", text(detail, R.id.status));
    }

    @Test
    public void transferDebitsBalanceAndSenderLimitAndListsIt() throws JSONException {
        Remiter_Detail detail = detailScreen(login(RETAILER));
        transfer(detail, "1500");
        waitForToast("Money Transfer Sucessfully");
        assertEquals(3500, balance(RETAILER), 0);
        // Trace: 5000 − 1500 = 3500 for the balance, and the sender's monthly limit drops from
        // 24000 to 22500.
        assertEquals(22500, remitter().getDouble("TransferLimitLeft"), 0);
        assertEquals("IMPS", lastTransaction().getString("Operator"));
        // On success the detail activity shows History_Fragement in its own layout_container.
        Fragment history = detail.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(history instanceof History_Fragement);
        idleSeconds(1);
        RecyclerView rows = rows(history.getView());
        waitFor(() -> texts(rows, R.id.amount).contains("₹ 1500"));
        detail.onBackPressed(); // leaving the list ends its refresh
        // Twenty seconds of looper time pass after back; no refresh runnable may remain queued.
        idleSeconds(20);
        assertFalse(History_Fragement.handler.hasCallbacks(History_Fragement.historyrunabel));
    }

    @Test
    public void currentTransactionsListTodayAndReloadEveryTwentySeconds() throws JSONException {
        MainActivity main = login(RETAILER);
        drawer(main, R.id.recent_transaction_history);
        View v = waitForScreen(main, History_Fragement.class).getView();
        idleSeconds(1);
        RecyclerView rows = rows(v);
        // Three rows are listed for today, and the last of them is the seeded transfer to the
        // distributor's mobile.
        waitFor(() -> texts(rows, R.id.mobile).equals(Arrays.asList("30012345678", "9876543210", "9000000003")));
        // Copies ledger entry 9 with a new Id and a new mobile and appends it on the server; after
        // 20 seconds of looper time the list must show it without any click.
        JSONObject later = new JSONObject(server.state().getJSONArray("transactions").getJSONObject(9).toString()).put("Id", 99).put("UserTo", "9123123123");
        server.state().getJSONArray("transactions").put(later);
        idleSeconds(20);
        waitFor(() -> texts(rows(v), R.id.mobile).contains("9123123123"));
    }

    @Test
    public void transactionHistoryShowsLedgerForDatesAndMailsStatistics() {
        MainActivity main = login(RETAILER);
        drawer(main, R.id.transaction_history);
        View v = waitForScreen(main, Re_LastTrancastion_Fragement.class).getView();
        LocalDate from = LocalDate.now().minusDays(2);
        click(v, R.id.edsatartdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so one is taken off LocalDate's month, which counts from
        // 1.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(from.toString(), text(v, R.id.edsatartdate));
        click(v, R.id.ShowResult);
        idleSeconds(1);
        // Four ledger rows fall in the last two days.
        waitFor(() -> rows(v).getChildCount() == 4);
        View newest = rows(v).getChildAt(0);
        assertEquals("6000", text(newest, R.id.opening));
        assertEquals("1000", text(newest, R.id.debit));
        assertEquals("0", text(newest, R.id.credit));
        // Trace for the newest row: 6000 + 0 − 1000 = 5000, shown with one decimal place.
        assertEquals("5000.0", text(newest, R.id.closing));
        click(v, R.id.statics);
        waitForToast("Statistics report has mailed at your your registerd mail id.");
    }

    @Test
    public void transactionHistoryScrolledToItsEndLoadsTheNextPage() throws JSONException {
        JSONArray ledger = server.state().getJSONArray("transactions");
        // 200 copies of ledger entry 9, with Ids from 100 to 299, so the history has many more
        // rows than one screen; 203 is the count handed to waitForNextPage.
        for (int i = 0; i < 200; i++) {
            ledger.put(new JSONObject(ledger.getJSONObject(9).toString()).put("Id", 100 + i));
        }
        MainActivity main = login(RETAILER);
        drawer(main, R.id.transaction_history);
        Fragment history = waitForScreen(main, Re_LastTrancastion_Fragement.class);
        click(history.getView(), R.id.ShowResult);
        waitForNextPage(history, 203);
    }

    @Test
    public void drawerFavoriteAndHowToUseOpenTheirScreens() {
        MainActivity main = login(RETAILER);
        // Each drawer entry opens its screen and sets the shared toolbar title.
        drawer(main, R.id.favorite);
        waitForScreen(main, Favorite_Fragement.class);
        assertEquals("Favorite", MainActivity.title.getText().toString());
        drawer(main, R.id.howuse);
        waitForScreen(main, HowUse_Fragement.class);
        assertEquals("How to Use", MainActivity.title.getText().toString());
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void rechargeRefusesShortMobileAndTooLowBalance() {
        MainActivity main = login(RETAILER);
        View v = open(main, R.id.recharge_ll, RechargerFragement.class);
        pickOperator(v, "air", "Airtel");
        // Five digits are refused on the mobile field itself.
        type(v, R.id.edmobile, "98765");
        type(v, R.id.edamount, "100");
        click(v, R.id.recharge);
        assertEquals("please enter valid mobile no.", ((EditText) v.findViewById(R.id.edmobile)).getError().toString());
        type(v, R.id.edmobile, "9812345678");
        // 6000 is more than the balance of 5000, so the server refuses and the recharge screen
        // stays.
        type(v, R.id.edamount, "6000");
        click(v, R.id.recharge);
        waitForToast("Insufficient balance: you have ₹ 5000");
        assertTrue(shown(main) instanceof RechargerFragement);
    }

    @Test
    public void wrongOtpAndAccountMismatchAreRefused() throws JSONException {
        MainActivity main = login(RETAILER);
        View a = addSenderScreen(main, "Ravi Mehta", "9811122233");
        // The wrong code is chosen so that it can never equal the real one: if the OTP is 000000
        // then 111111 is typed, otherwise 000000.
        type(a, R.id.edotp, otpFor("9811122233").equals("000000") ? "111111" : "000000");
        click(a, R.id.submit);
        waitForToast("Invalid OTP");
        // After a refused code the OTP stays pending on the server, so the sender can still be
        // confirmed.
        assertTrue(server.state().getJSONObject("pendingOtps").has("9811122233"));

        main.onBackPressed();
        View sendMoney = waitForScreen(main, SendMoney_Fragement.class).getView();
        waitForAnswer(); // Send Money searches again for the number it still holds
        AddBenificary add = addBeneficiaryScreen(main, sendMoney);
        // The two account numbers differ only in their last two digits; the IFSC button refuses on
        // the confirm field and leaves the code empty.
        fillAccount(add, "50100200300", "50100200399", 1);
        click(add, R.id.clickifsc);
        assertEquals("please confirm Acc No", ((EditText) add.findViewById(R.id.edcon_accno)).getError().toString());
        assertEquals("", text(add, R.id.edifsc));
    }

    @Test
    public void withoutNetworkRechargeSaysSoAndLeavesNoDialogUp() {
        MainActivity main = login(RETAILER);
        // With the network removed after sign-in, opening recharge shows the toast, and open's
        // waitForAnswer checks that no progress dialog stays up.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(main, R.id.recharge_ll, RechargerFragement.class);
        assertTrue(ShadowToast.showedToast("No internet connection"));
    }

    @Test
    public void inactiveBeneficiaryTransferIsRefused() throws JSONException {
        beneficiary().put("Status", "DEACTIVE");
        Remiter_Detail detail = detailScreen(login(RETAILER));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.active).getVisibility());
        transfer(detail, "500");
        waitForToast("Beneficiary Priya Kumar is not active");
        // The refused transfer leaves the balance at 5000 and shows no history in the detail
        // activity.
        assertEquals(5000, balance(RETAILER), 0);
        assertNull(detail.getSupportFragmentManager().findFragmentById(R.id.layout_container));
    }

    // ------------------------------------------------------------------ helpers

    /** Content provider standing in for the phone's contacts: contact 7 with number 9898989898. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports that the provider started.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Queries on the phone URI get a single row with contact 7 and its number. Any other
            // URI gets contact 7 with "has_phone_number" set to "1", so the screen goes on to the
            // phone query.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data1"});
                phones.addRow(new Object[]{7, "9898989898"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "has_phone_number", "display_name"});
            contacts.addRow(new Object[]{7, "1", "Sunil Rao"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks a tile on the current screen, waits for the expected fragment, then waits for its
     * first request to finish before returning its view.
     */
    private View open(MainActivity main, int homeTile, Class<? extends Fragment> screen) {
        click(shown(main).getView(), homeTile);
        View v = waitForScreen(main, screen).getView();
        waitForAnswer();
        return v;
    }

    /** Waits until no progress dialog is showing any more. */
    private void waitForAnswer() {
        // The check passes only once every shown ProgressDialog is closed; it passes at once when
        // none was ever shown.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            }
            return true;
        });
    }

    private void waitForToastStarting(String start) {
        // The null check covers the time before any toast has been shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    private static void idleSeconds(int seconds) {
        // Moves the main looper's clock forward, so delayed posts such as the twenty-second
        // history refresh run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The showing dialog whose toolbar title is {@code title}, the newest first. */
    private static Dialog dialogTitled(String title) {
        // The looper is run first, so a dialog that has just been posted is counted as shown.
        shadowOf(getMainLooper()).idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The list is walked from its end, so the newest showing dialog with the title wins; an
        // AssertionError is thrown when none matches.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView t = dialogs.get(i).findViewById(R.id.toolbar_title);
            if (dialogs.get(i).isShowing() && t != null && t.getText().toString().equals(title)) return dialogs.get(i);
        }
        throw new AssertionError("no dialog " + title);
    }

    private void pickOperator(View recharge, String query, String name) {
        click(recharge, R.id.service_provider);
        Dialog picker = dialogTitled("Select Operator");
        ((SearchView) picker.findViewById(R.id.searchbox)).setQuery(query, false);
        RecyclerView list = recycler(picker.findViewById(R.id.recycler_view));
        waitFor(() -> texts(list, R.id.title).equals(Collections.singletonList(name)));
        clickRow(list, R.id.title, name);
        assertEquals(name, text(recharge, R.id.service_provider));
    }

    private static RecyclerView recycler(View view) {
        // Some screens wrap their list in a ViewGroup, and then the list is taken as its first
        // child; any other kind of view fails the cast.
        return view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) ((ViewGroup) view).getChildAt(0);
    }

    private static RecyclerView rows(View screen) {
        return recycler(screen.findViewById(R.id.recycler_view));
    }

    /**
     * Reads the text view with the given id from each attached row; rows without that view are
     * skipped, so the result can be shorter than the child count.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(((TextView) t).getText().toString());
        }
        return out;
    }

    /**
     * Returns the first attached row whose text view equals the text, and fails with an
     * AssertionError when there is none.
     */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t != null && ((TextView) t).getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static void clickRow(RecyclerView list, int id, String text) {
        row(list, id, text).performClick();
        // Running the looper lets the click's effects, such as a dialog closing, happen before the
        // caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Picks a spinner entry once, as a tap in its list does (Robolectric's setSelection(int) reports it twice). */
    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        // Lists every adapter entry as text, header entries included, so the counts asserted in
        // the tests include index 0.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) out.add(spinner.getAdapter().getItem(i).toString());
        return out;
    }

    private RecyclerView searchSender(View sendMoney, String mobile) {
        EditText field = sendMoney.findViewById(R.id.edsendermobile);
        shadowOf((Activity) field.getContext()).setCurrentFocus(field); // the user taps the field
        field.setText(mobile);
        // No search button is clicked; setting the text is what starts the search, and the helper
        // waits for it to finish.
        waitForAnswer();
        return recycler(sendMoney.findViewById(R.id.sender_list));
    }

    /** Send Money → unknown sender → Add Sender → name and mobile → Submit, up to the OTP field. */
    private View addSenderScreen(MainActivity main, String name, String mobile) {
        View v = open(main, R.id.send, SendMoney_Fragement.class);
        searchSender(v, mobile);
        click(v, R.id.addsender);
        View a = waitForScreen(main, AddSenderFragement.class).getView();
        type(a, R.id.edsender_name, name);
        type(a, R.id.edmobile, mobile);
        click(a, R.id.submit);
        // The OTP field shows only after the server has accepted the name and mobile.
        waitFor(() -> a.findViewById(R.id.input_otp).getVisibility() == View.VISIBLE);
        return a;
    }

    private String otpFor(String mobile) throws JSONException {
        // Throws JSONException when no OTP is pending for the mobile.
        return server.state().getJSONObject("pendingOtps").getJSONObject(mobile).getString("Otp");
    }

    /** Searches the seeded sender and opens Add Beneficiary with the banks loaded. */
    private AddBenificary addBeneficiaryScreen(MainActivity main, View sendMoney) {
        RecyclerView rows = searchSender(sendMoney, SENDER);
        waitFor(() -> rows.getChildCount() > 0);
        click(sendMoney, R.id.addbenifecery);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started intent must carry the seeded remitter's id, which AddBenificary needs in
        // order to attach the new beneficiary.
        assertEquals("R1001", next.getStringExtra("remiter_id"));
        AddBenificary add = Robolectric.buildActivity(AddBenificary.class, next).setup().get();
        // Returns only after the bank list has loaded all 6 entries, so fillAccount can pick by
        // index.
        waitFor(() -> items(add.findViewById(R.id.bankname)).size() == 6);
        return add;
    }

    private static void fillAccount(AddBenificary add, String account, String confirm, int bank) {
        type(add, R.id.edaccno, account);
        type(add, R.id.edcon_accno, confirm);
        pick(add.findViewById(R.id.bankname), bank);
    }

    /** Send Money → seeded sender → the beneficiary row's Proceed. */
    private Remiter_Detail detailScreen(MainActivity main) {
        RecyclerView rows = searchSender(open(main, R.id.send, SendMoney_Fragement.class), SENDER);
        waitFor(() -> rows.getChildCount() > 0);
        row(rows, R.id.sender_name, "Priya Kumar").findViewById(R.id.proceed).performClick();
        // Remiter_Detail is built from the intent that Proceed recorded, as Robolectric does not
        // launch it.
        return Robolectric.buildActivity(Remiter_Detail.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void transfer(Remiter_Detail detail, String amount) {
        click(detail, R.id.zenvorix);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edamount)).setText(amount);
        // Entry 1 of the transfer-mode spinner is the mode that the ledger later records as the
        // operator.
        pick(dialog.findViewById(R.id.txnmode), 1); // IMPS
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private JSONObject remitter() throws JSONException {
        // The seeded sender is always the first remitter in the server state.
        return server.state().getJSONArray("remitters").getJSONObject(0);
    }

    private JSONObject beneficiary() throws JSONException {
        return remitter().getJSONArray("Beneficiaries").getJSONObject(0);
    }

    private JSONObject lastTransaction() throws JSONException {
        JSONArray all = server.state().getJSONArray("transactions");
        // The newest ledger entry is at the end of the array, where new transactions are appended.
        return all.getJSONObject(all.length() - 1);
    }
}

/*
 * Base class for Robolectric UI tests that run the real app against an ApiServer started inside
 * the test JVM. Each test gets a new server, whose address is published as the api.server system
 * property. stopServer waits for OkHttp calls still in flight before it shuts the server down.
 * Helpers sign in through the Login screen, drive views by id, read lists, dialogs and toasts, and
 * read or change the server's user records. waitFor ties them together by idling the main looper
 * until a condition holds.
 */
package com.zenvorix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenvorix.AllActivity.Login;
import com.zenvorix.AllActivity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens against the stand-in server started in-process, as a person would:
 * type, click, and let the main looper run until the answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * These are the login mobiles the subclasses sign in with, and they all share PASSWORD; user()
     * looks them up by the same values.
     */
    protected static final String MD = "9000000001", DISTRIBUTOR = "9000000002",
            RETAILER = "9000000003", RETAILER7 = "9000000004", PASSWORD = "pass123";

    protected ApiServer server;

    @Before
    public void startServer() {
        // Asks for port 0 and reads the port actually bound back through port().
        server = ApiServer.start(0);
        // The address is set before any screen is built and is cleared again in stopServer.
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
        // Grants the same two permissions that BaseAppCompactActivity.checkPermissions asks for,
        // so the screens find them granted and do not prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
    }

    @After
    public void stopServer() {
        // requests still in flight (OkHttp names its thread after the URL while it runs one)
        // answer within this test, not in the next one
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("OkHttp http")));
        // Runs the callbacks that the finished requests posted, so they land in this test before
        // the server goes away.
        shadowOf(getMainLooper()).idle();
        server.stop();
        System.clearProperty("api.server");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(Callable<Boolean> condition) {
        // Ten seconds counted from now.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // The looper is idled before each check, so a condition that is already true
                // returns at once, without a sleep.
                shadowOf(getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, which the catch for Exception does not catch, so
                    // the timeout message reaches JUnit unwrapped.
                    fail("condition not reached");
                }
                // The pause gives the app's background request threads time to finish before the
                // looper is idled again.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition, such as JSONException, is wrapped so that the
            // test fails.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the given toast text has been shown. */
    protected void waitForToast(final String text) {
        // Matches any toast shown so far in the test, not only the latest one.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /**
     * Does not wait for an answer, so callers can check a refusal on the returned Login screen.
     */
    protected Login loginScreen(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.input_username, user);
        type(login, R.id.input_password, password);
        click(login, R.id.login);
        return login;
    }

    /** Signs in through the Login screen and opens the MainActivity it starts. */
    protected MainActivity login(String user) {
        final Login login = loginScreen(user, PASSWORD);
        // peek leaves the intent in place; the get on the next line then takes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // Built from the intent that Login started, so any extras it carries reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    protected Fragment shown(AppCompatActivity activity) {
        // Idling first applies pending fragment commits; the lookup returns null while the
        // container is empty.
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    protected <T extends Fragment> T waitForScreen(final AppCompatActivity activity, final Class<T> screen) {
        waitFor(() -> screen.isInstance(shown(activity)));
        return screen.cast(shown(activity));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        // android.R.id.message is the message view of a standard alert dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the AlertDialog shown last. */
    protected static void pressDialogButton(int which) {
        // The cast requires the latest dialog to be a support AlertDialog; which is a
        // DialogInterface.BUTTON_* constant.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        Button button = dialog.getButton(which);
        button.performClick();
    }

    /**
     * Searches the server's users array by Mobile and returns null when no user matches.
     * DistributorTest puts values into the returned object to change what the server reports.
     */
    protected JSONObject user(String mobile) throws JSONException {
        JSONArray users = server.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("Mobile").equals(mobile)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    protected double balance(String mobile) throws JSONException {
        // Throws NullPointerException for an unknown mobile, because user returns null.
        return user(mobile).getDouble("Balance");
    }

    /**
     * performIdentifierAction fires the menu item as if it were tapped; 0 passes no flags.
     */
    protected static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
    }

    protected Fragment openFromDrawer(MainActivity main, int item, Class<? extends Fragment> screen) {
        drawer(main, item);
        return waitForScreen(main, screen);
    }

    protected static void search(Fragment screen, String name, String mobile) {
        // Empty strings clear the field, so one search can use a name, a mobile or both.
        type(screen.getView(), R.id.sname, name);
        type(screen.getView(), R.id.smobile, mobile);
        click(screen.getView(), R.id.search);
    }

    protected static String error(View form, int layout) {
        CharSequence error = ((TextInputLayout) form.findViewById(layout)).getError();
        // null means the field shows no error.
        return error == null ? null : error.toString();
    }

    /** The rows the list lays out on a tall screen. */
    protected static List<View> rows(Fragment screen, int list) {
        // The list id names a ViewGroup whose first child is the RecyclerView.
        RecyclerView recycler = (RecyclerView) ((ViewGroup) screen.getView().findViewById(list)).getChildAt(0);
        // RecyclerView only creates views for rows that fit. Measuring and laying out at 1080 by
        // 20000 pixels makes the tested lists fit whole, so every row becomes a child.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    protected static List<String> column(Fragment screen, int list, int field) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(screen, list)) {
            // Rows without the field, such as header or footer views, are skipped.
            if (row.findViewById(field) != null) {
                texts.add(text(row, field));
            }
        }
        return texts;
    }

    /** Shows a history's first 200 rows, scrolls to their end and waits until it holds {@code rows}. */
    protected void waitForNextPage(Fragment history, int rows) {
        // Advancing the clock by one second lets delayed posts, such as the first page load, run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) ((ViewGroup) history.getView().findViewById(R.id.recycler_view)).getChildAt(0);
        // Waits until the first page of 200 items has arrived.
        waitFor(() -> list.getAdapter().getItemCount() >= 200);
        // Scrolling to the last item is what makes the list ask for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // getAllData counts only the loaded data items, which are then compared with the expected
        // total.
        waitFor(() -> ((RecyclerArrayAdapter<?>) list.getAdapter()).getAllData().size() == rows);
    }

    protected void waitForNames(Fragment screen, int list, String... names) {
        // The comparison is exact, so the names must match in order and in count.
        waitFor(() -> column(screen, list, R.id.txtname).equals(Arrays.asList(names)));
    }
}

package com.zenvorix;

import android.support.design.widget.NavigationView;
import android.view.View;

import com.zenvorix.AllActivity.Login;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.Fragement.HomeFragemnt;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs that every role shares: sign in, refresh, log out, bottom bar, settings, profile, back. */
public class EveryRoleTest extends AppTest {

    @Test
    public void signInShowsRoleHomeAndDrawerHeader() {
        MainActivity main = login(RETAILER);
        assertTrue(shown(main) instanceof HomeFragemnt);
        View header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Anita Shah", text(header, R.id.user_name));
        assertEquals("₹ 5000", text(header, R.id.myblnce));
    }
}

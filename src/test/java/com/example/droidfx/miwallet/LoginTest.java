/*
 * Drives the Login screen under Robolectric against the in-process server. A valid sign-in stores
 * the session and profile and opens the dashboard, and the server's subscription status decides
 * whether that dashboard stays. Empty or refused input keeps the user on Login with no session
 * stored.
 */
package com.example.droidfx.miwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.droidfx.miwallet.activities.DashboardActivity;
import com.example.droidfx.miwallet.activities.Login;
import com.example.droidfx.miwallet.classes.SharedPreferencesUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StartApp;

public class LoginTest extends AppTestBase {

    @Test
    public void signInStoresSessionAndOpensDashboard() throws Exception {
        // The server answers expired for any account with no status set, so a fresh sign-in stores
        // expired.
        Login login = signIn("0999123456");
        assertEquals(DashboardActivity.class.getName(), next(login).getComponent().getClassName());
        assertFalse(prefs().getString("user_uuid", "").isEmpty());
        assertEquals("Shopkeeper 0999123456", prefs().getString("name", null));
        assertEquals("expired", prefs().getString("subscription_status", null));
        SharedPreferencesUtility profile = new SharedPreferencesUtility(app);
        assertEquals("0999123456", profile.getAccountNumber());
        assertEquals(prefs().getString("user_uuid", null), profile.getAccountId());
    }

    @Test
    public void renewedAccountReachesDashboardAgainButUnpaidOneLeaves() throws Exception {
        DashboardActivity unpaid = StartApp.open(DashboardActivity.class, next(signIn("0999555666")));
        await("subscription page", unpaid::isFinishing);
        assertTrue(next(unpaid).getDataString().contains("expired.html"));
        // After the status is renewed on the server, signing in again must let the dashboard stay
        // open, since the new sign-in stores active.
        StandInServer.setSubscriptionStatus(StandInServer.accountOf("0999555666"), "active");
        DashboardActivity renewed = StartApp.open(DashboardActivity.class, next(signIn("0999555666")));
        assertFalse(renewed.isFinishing());
        await("counts", () -> text(renewed, R.id.tvCustomers).equals("Customers: 0"));
        assertEquals("active", prefs().getString("subscription_status", null));
    }

    @Test
    public void emptyFieldsGetErrorsAndNothingIsSent() throws Exception {
        Login login = launch(Login.class, null);
        TextView phone = login.findViewById(R.id.phoneEmail);
        TextView password = login.findViewById(R.id.password);
        login.findViewById(R.id.signin).performClick();
        assertEquals("Phone number is required", phone.getError().toString());
        phone.setText("0999123456");
        login.findViewById(R.id.signin).performClick();
        assertEquals("Password is required", password.getError().toString());
        // The sleep and await leave time for any request to answer; none may have been made, so no
        // toast appears and the screen stays.
        Thread.sleep(300);
        await("idle", () -> true);
        assertFalse(login.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refusedSignInToastsAndStays() throws Exception {
        Login login = launch(Login.class, null);
        ((TextView) login.findViewById(R.id.phoneEmail)).setText("not-a-phone");
        ((TextView) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.signin).performClick();
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign in failed"));
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.signin).isEnabled());
        assertFalse(prefs().contains("user_uuid"));
    }
}

/*
 * Drives DashboardActivity under Robolectric against the in-process server from StandInServer.
 * Each test sets up a session, local rows or server settings through the AppTestBase helpers, then
 * launches the screen and clicks its views. It then checks texts, stored preferences, database
 * rows, shown dialogs, toasts and the Intent the screen hands on. Background work is waited on
 * with await, and the main looper's clock is moved with idleFor to fire the screen's one-minute
 * sync and five-minute reload timers. Some steps depend on order: a subscription is confirmed
 * before it is lapsed on the server, and logout syncs before it clears.
 */
package com.example.droidfx.miwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.droidfx.miwallet.activities.AddCustomerActivity;
import com.example.droidfx.miwallet.activities.CustomersActivity;
import com.example.droidfx.miwallet.activities.DashboardActivity;
import com.example.droidfx.miwallet.activities.Login;
import com.example.droidfx.miwallet.data.CustomerEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;
import standin.StartApp;

public class DashboardTest extends AppTestBase {

    @Test
    public void launchWithoutSessionOpensLogin() {
        // The package's launch intent acts as a tap on the app icon. StartApp.open only starts and
        // resumes a screen that onCreate did not finish, so with no stored session the check below
        // catches a finish made in onCreate.
        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DashboardActivity a = StartApp.open(DashboardActivity.class, tap);
        assertTrue(a.isFinishing());
        assertEquals(Login.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void dashboardShowsCountsAndReloads() throws Exception {
        session("active");
        // One customer has two credits. The 1000 credit is paid in full and marked paid, so only
        // the 500.5 credit stays open: the credits line must show one, and the owing line MWK
        // 500.50.
        String ama = customer("Ama", "0888111222");
        String credit = credit(ama, 1000, 1);
        credit(ama, 500.5, 2);
        payment(credit, 1000);
        off(() -> { db().creditDao().markPaid(credit); return null; });
        DashboardActivity a = launch(DashboardActivity.class, null);
        // The counts load off the main thread, so the first count is awaited before the other
        // texts are read.
        await("counts", () -> text(a, R.id.tvCustomers).equals("Customers: 1"));
        assertEquals("Ama Phiri", text(a, R.id.tvUserName));
        assertEquals("Open credits: 1", text(a, R.id.tvCredits));
        assertEquals("MWK 500.50", text(a, R.id.tvOwing));
        assertEquals("Last Backup: Never", text(a, R.id.tvLastSync));

        // Each new customer is added after the screen is up, so the count only rises if the
        // refresh button, and then the pull gesture, really reload from the database: 1, then 2,
        // then 3.
        customer("Kofi", "");
        a.findViewById(R.id.btnrefresh).performClick();
        await("refresh", () -> text(a, R.id.tvCustomers).equals("Customers: 2"));
        customer("Esi", "");
        pull((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshDashboard));
        await("pull", () -> text(a, R.id.tvCustomers).equals("Customers: 3"));

        // Each click hands on one Intent, read with next, so the four checks must run in this
        // order; the screen itself stays open throughout.
        a.findViewById(R.id.tvPrivacy).performClick();
        assertEquals("https://credit-app.example/privacy", next(a).getDataString());
        a.findViewById(R.id.tvTerms).performClick();
        assertEquals("https://credit-app.example/terms", next(a).getDataString());
        a.findViewById(R.id.cardAddCustomer).performClick();
        assertEquals(AddCustomerActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.cardViewCustomers).performClick();
        assertEquals(CustomersActivity.class.getName(), next(a).getComponent().getClassName());
        assertFalse(a.isFinishing());
    }

    @Test
    public void timersSyncEveryMinuteAndReloadEveryFive() throws Exception {
        session("active");
        DashboardActivity a = launch(DashboardActivity.class, null);
        await("counts", () -> text(a, R.id.tvCustomers).equals("Customers: 0"));
        // The sleep lets both startup loads end, so the customer added next can only be counted by
        // the five-minute reload and not by a late startup load.
        Thread.sleep(300); // the loads of onCreate and onResume have both ended
        customer("Ama", "");
        // The clock moves 59 seconds, one short of the sync period, so no backup may exist yet;
        // the next second reaches 60 and must send it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(StandInServer.backupOf(user));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("auto sync", () -> StandInServer.backupOf(user) != null);
        // The sync does not reload the counts, so the screen still shows 0 after it.
        assertEquals("Customers: 0", text(a, R.id.tvCustomers));
        // Four more minutes bring the total to five, when the reload timer fires and the customer
        // added earlier appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        await("auto reload", () -> text(a, R.id.tvCustomers).equals("Customers: 1"));
    }

    /** A dashboard that shows the update dialog for version 3. */
    private DashboardActivity updateOffered(String critical) throws Exception {
        // The server's update check reads these two properties on each request. 3 is above its
        // default version code of 2, so an update is offered, and the second property picks
        // whether it is critical.
        System.setProperty("standin.versionCode", "3");
        System.setProperty("standin.updateCritical", critical);
        session("active");
        DashboardActivity a = launch(DashboardActivity.class, null);
        await("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Update Required", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return a;
    }

    @Test
    public void criticalUpdateCannotBeDismissedAndDownloadCloses() throws Exception {
        DashboardActivity a = updateOffered("true");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A critical update can neither be cancelled nor postponed, since its negative button is
        // hidden.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted click handling before the Intent and the finish are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/download", next(a).getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionalUpdateCanWait() throws Exception {
        DashboardActivity a = updateOffered("false");
        // A minute later the sync timer fires, and a second update check answers during the sleep.
        // Still exactly one dialog must have been shown, so repeated checks do not stack dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await("auto sync", () -> !text(a, R.id.tvLastSync).endsWith("Never"));
        Thread.sleep(300); // its update check has answered too
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(d).isCancelable());
        assertEquals("Later", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the update opens the download as a view Intent but, unlike the critical case,
        // leaves the dashboard open.
        assertEquals(Intent.ACTION_VIEW, next(a).getAction());
        assertFalse(a.isFinishing());
    }

    @Test
    public void unpaidAccountGoesToSubscriptionPage() throws Exception {
        // No active status is set for this account, so the server's status check answers expired.
        // The screen must then drop the stored user id, store the expired status and open the
        // subscription page with the user id in its query.
        session(null);
        DashboardActivity a = launch(DashboardActivity.class, null);
        await("subscription page", a::isFinishing);
        Intent page = next(a);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://credit-app.example/expired.html?uuid=" + user, page.getDataString());
        assertFalse(prefs().contains("user_uuid"));
        assertEquals("expired", prefs().getString("subscription_status", null));
    }

    @Test
    public void storedExpiredStatusLeavesAtOnce() throws Exception {
        // Version 3 would bring an update dialog. The stored expired status must finish the screen
        // inside onCreate, which is checked without any await, and the later answer to the update
        // check must not open a dialog on the finished screen.
        System.setProperty("standin.versionCode", "3");
        session("active");
        prefs().edit().putString("subscription_status", "expired").apply();
        DashboardActivity a = launch(DashboardActivity.class, null);
        assertTrue(a.isFinishing());
        assertTrue(next(a).getDataString().contains("expired.html"));
        Thread.sleep(300); // the update check has answered
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A dashboard whose subscription the server has confirmed. */
    private DashboardActivity confirmed() throws Exception {
        // Waits until the server's check has stored active, so the status is settled before a test
        // goes on.
        session("active");
        DashboardActivity a = launch(DashboardActivity.class, null);
        await("status", () -> "active".equals(prefs().getString("subscription_status", null)));
        return a;
    }

    /** A confirmed dashboard whose subscription then lapses. */
    private DashboardActivity lapsed() throws Exception {
        DashboardActivity a = confirmed();
        // Only the server's record changes here while the app still holds active, so the next sync
        // or restore is what learns of the lapse, through a 403 reply.
        StandInServer.setSubscriptionStatus(user, "expired");
        return a;
    }

    @Test
    public void syncRefusedWith403DropsSession() throws Exception {
        DashboardActivity a = lapsed();
        a.findViewById(R.id.cardSync).performClick();
        await("subscription page", a::isFinishing);
        assertFalse(prefs().contains("user_uuid"));
        // A refused sync stores no backup time, so the label keeps Never.
        assertEquals("Last Backup: Never", text(a, R.id.tvLastSync));
    }

    @Test
    public void restoreRefusedWith403DropsSession() throws Exception {
        DashboardActivity a = lapsed();
        a.findViewById(R.id.cardRestore).performClick();
        await("subscription page", a::isFinishing);
        assertEquals("expired", prefs().getString("subscription_status", null));
        assertTrue(next(a).getDataString().contains("expired.html"));
    }

    @Test
    public void syncCardBacksUpEverything() throws Exception {
        session("active");
        String ama = customer("Ama", "0888111222");
        // One customer, one credit of 300 and a payment of 100, so the backup must hold one row of
        // each with these amounts.
        String credit = credit(ama, 300, 5);
        payment(credit, 100);
        DashboardActivity a = launch(DashboardActivity.class, null);
        a.findViewById(R.id.cardSync).performClick();
        await("backup", () -> !text(a, R.id.tvLastSync).endsWith("Never"));
        JSONObject backup = StandInServer.backupOf(user);
        assertEquals(ama, backup.getJSONArray("customers").getJSONObject(0).getString("uuid"));
        assertEquals(300, backup.getJSONArray("credits").getJSONObject(0).getDouble("amount"), 0);
        assertEquals(100, backup.getJSONArray("payments").getJSONObject(0).getDouble("amount_paid"), 0);
        // The label is built from the stored last sync time, so both must agree.
        assertEquals("Last Backup: " + prefs().getString("last_sync_time", null), text(a, R.id.tvLastSync));
    }

    @Test
    public void logoutSyncsThenClearsEverything() throws Exception {
        session("active");
        DashboardActivity a = confirmed();
        customer("Ama", "");
        // Logout must sync first: the backup time is stored while the user id is still there. Only
        // after three more seconds of idle clock is everything cleared and Login opened.
        a.findViewById(R.id.btnLogout).performClick();
        await("final sync", () -> prefs().contains("last_sync_time"));
        assertTrue(prefs().contains("user_uuid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("login", a::isFinishing);
        assertEquals(Login.class.getName(), next(a).getComponent().getClassName());
        // After logout no preference and no local customer of the user may remain.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(off(() -> db().customerDao().getByUser(user)).isEmpty());
        // Even once destroyed, the screen's one-minute timer must not send another sync. Each sync
        // replaces the server's backup whole, so a sync of the emptied tables would lose the
        // customer.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(300); // an auto sync would have sent the emptied tables
        assertEquals(1, StandInServer.backupOf(user).getJSONArray("customers").length());
    }

    @Test
    public void backupComesBackAfterLogoutAndSignIn() throws Exception {
        // The user id comes from the phone through StandInServer.accountOf, the same id sign-in
        // returns, so the server status can be set before signing in.
        user = StandInServer.accountOf("0999777888");
        StandInServer.setSubscriptionStatus(user, "active");
        Login login = signIn("0999777888");
        DashboardActivity a = StartApp.open(DashboardActivity.class, next(login));
        String ama = customer("Ama", "0888111222");
        // A credit of 700 with a payment of 200 leaves 500 owing, the figure checked after the
        // restore.
        payment(credit(ama, 700, 1_700_000_100_000L), 200);
        a.findViewById(R.id.btnLogout).performClick();
        await("final sync", () -> prefs().contains("last_sync_time"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("logout", a::isFinishing);
        assertTrue(off(() -> db().customerDao().getByUser(user)).isEmpty());

        // Signing in again with the same phone gives back the same user id, which is what lets the
        // restore find the backup.
        login = signIn("0999777888");
        assertEquals(user, prefs().getString("user_uuid", null));
        DashboardActivity b = StartApp.open(DashboardActivity.class, next(login));
        b.findViewById(R.id.cardRestore).performClick();
        await("restore", () -> "Restore completed".equals(ShadowToast.getTextOfLatestToast()));
        await("counts", () -> text(b, R.id.tvOwing).equals("MWK 500.00"));
        // Restored rows keep their phone and their createdAt millisecond values.
        CustomerEntity back = off(() -> db().customerDao().getCustomerByUuid(ama));
        assertEquals("0888111222", back.phone);
        assertEquals(1_700_000_000_000L, back.createdAt);
        assertEquals(1_700_000_100_000L, off(() -> db().creditDao().getByUser(user)).get(0).createdAt);
    }

    @Test
    public void restoreReplacesLocalRowsReadingBothDateForms() throws Exception {
        session("active");
        String stale = customer("Stale", "");
        // The backup is written straight to the server. The customer's created_at is a date
        // string, the credit's a millisecond number, and the credit has no status.
        post("/api/sync", new JSONObject().put("user_uuid", user)
                .put("customers", new JSONArray().put(new JSONObject().put("uuid", "c1")
                        .put("name", "Yaw").put("created_at", "2024-01-02 03:04:05")))
                .put("credits", new JSONArray().put(new JSONObject().put("uuid", "k1")
                        .put("customer_uuid", "c1").put("amount", 80).put("created_at", 1_700_000_000_123L)))
                .put("payments", new JSONArray()));
        DashboardActivity a = launch(DashboardActivity.class, null);
        a.findViewById(R.id.cardRestore).performClick();
        await("restore", () -> "Restore completed".equals(ShadowToast.getTextOfLatestToast()));
        // Restore replaces the local rows, so the customer made before it is gone.
        assertNull(off(() -> db().customerDao().getCustomerByUuid(stale)));
        List<CustomerEntity> customers = off(() -> db().customerDao().getByUser(user));
        assertEquals(1, customers.size());
        // The date string is read in the default time zone, as this SimpleDateFormat reads it,
        // while the numeric form is kept as is; the credit without a status comes back open.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05").getTime(),
                customers.get(0).createdAt);
        assertEquals(1_700_000_000_123L, off(() -> db().creditDao().getByUser(user)).get(0).createdAt);
        assertEquals("open", off(() -> db().creditDao().getUnpaidCredits("c1")).get(0).status);
    }

    @Test
    public void restoreWithBadRowRollsBackWhole() throws Exception {
        session("active");
        String kept = customer("Kept", "");
        // This credit names a customer the backup lacks, so applying the backup must fail.
        post("/api/sync", new JSONObject().put("user_uuid", user)
                .put("customers", new JSONArray())
                .put("credits", new JSONArray().put(new JSONObject().put("uuid", "k1")
                        .put("customer_uuid", "nobody").put("amount", 80))));
        DashboardActivity a = launch(DashboardActivity.class, null);
        a.findViewById(R.id.cardRestore).performClick();
        await("error", () -> "Data processing error".equals(ShadowToast.getTextOfLatestToast()));
        // The local customer is still there after the failure, so none of the backup took effect
        // and no local row was removed.
        assertEquals("Kept", off(() -> db().customerDao().getCustomerByUuid(kept)).name);
    }

    @Test
    public void restoreWithServerDownSaysSo() throws Exception {
        session("active");
        DashboardActivity a = launch(DashboardActivity.class, null);
        // With the server stopped the restore cannot connect; the screen must report it by toast
        // and stay open.
        StandInServer.stop();
        a.findViewById(R.id.cardRestore).performClick();
        await("failure", () -> "Server connection failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}

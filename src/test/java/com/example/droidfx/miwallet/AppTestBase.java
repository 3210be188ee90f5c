/*
 * Base class for Robolectric tests of the app. Before each test it starts StandInServer and
 * captures the application. After each test it closes and clears the Room singleton by reflection
 * and clears the server's system properties, so the next test gets a fresh database. Helpers seed
 * customers, credits and payments through the DAOs on a worker thread, write a session to the
 * preferences Login uses, and launch activities with a customerUuid extra. await idles the main
 * looper while polling, because the app's network and database work runs on real threads.
 */
package com.example.droidfx.miwallet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.droidfx.miwallet.activities.Login;
import com.example.droidfx.miwallet.data.AppDatabase;
import com.example.droidfx.miwallet.data.CreditEntity;
import com.example.droidfx.miwallet.data.CustomerEntity;
import com.example.droidfx.miwallet.data.PaymentEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.StartApp;

/** Runs each test on a fresh application and database, with the stand-in server up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context app;
    /**
     * Random per test instance, so seeded rows and StandInServer backups belong to one test only.
     */
    protected String user = UUID.randomUUID().toString();

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void dropDatabase() throws Exception {
        // Room's singleton outlives Robolectric's per-test application.
        Field f = AppDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Reads AppDatabase's private static instance directly. Closing and nulling it makes the
        // next getInstance build against the new application.
        AppDatabase db = (AppDatabase) f.get(null);
        if (db != null) db.close();
        f.set(null, null);
        // Clears the two properties tests may set for StandInServer, so they don't carry over into
        // later tests.
        System.clearProperty("standin.versionCode");
        System.clearProperty("standin.updateCritical");
    }

    protected AppDatabase db() {
        return AppDatabase.getInstance(app);
    }

    /** Runs database work off the main thread, as Room requires, and waits for its result. */
    protected static <T> T off(Callable<T> work) throws Exception {
        // A new executor on every call. get() blocks until the work ends and rethrows its failure
        // wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("omnipos", Context.MODE_PRIVATE);
    }

    /** A signed-in user; a status given is what the stand-in's subscription check answers. */
    protected void session(String status) {
        // Writes the same user_uuid and name keys that Login stores on success. With a null
        // status, no subscription answer is registered with StandInServer.
        prefs().edit().putString("user_uuid", user).putString("name", "Ama Phiri").apply();
        if (status != null) StandInServer.setSubscriptionStatus(user, status);
    }

    protected <A extends Activity> A launch(Class<A> type, String customerUuid) {
        Intent intent = new Intent(app, type);
        // Passed under the extra name the customer screens read.
        if (customerUuid != null) intent.putExtra("customerUuid", customerUuid);
        return StartApp.open(type, intent);
    }

    /** Signs in through the sign-in screen and returns it, closed. */
    protected Login signIn(String phone) throws Exception {
        Login login = launch(Login.class, null);
        ((TextView) login.findViewById(R.id.phoneEmail)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText("secret");
        // The click sends the sign-in request. Login finishes only on a response carrying a
        // user_uuid, so waiting for isFinishing waits for success.
        login.findViewById(R.id.signin).performClick();
        await("sign-in", login::isFinishing);
        return login;
    }

    /** Idles the main looper until the condition holds; the app's own threads are real. */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten-second budget. Each round runs the queued main-thread tasks before testing the
        // condition, so callbacks posted by background threads are delivered first, then sleeps 20
        // ms.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // Fails the test instead of returning, so callers need no check of their own.
        fail("timed out waiting for " + what);
    }

    protected static Intent next(Activity activity) {
        // Robolectric removes the intent it returns, so each call yields a later started activity,
        // or null when none is pending.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays a pull-to-refresh gesture's outcome: the layout calls its listener. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is private to SwipeRefreshLayout, so it's read by reflection and called
        // directly, without any gesture or animation.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** The texts of the list's rows as they are bound, one string a row. */
    protected static List<String> rows(RecyclerView list) {
        // An exact 1080x4000 size forces measure and layout, so the RecyclerView creates and binds
        // child views. Only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    private static String texts(View v) {
        // A visible TextView contributes its text plus "|", and an invisible or gone one
        // contributes nothing. For example, a row whose phone view is hidden gives "name|owing|".
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        StringBuilder sb = new StringBuilder();
        // Children are walked depth-first in order, so the string follows the layout's view order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    protected String customer(String name, String phone) throws Exception {
        CustomerEntity c = new CustomerEntity();
        c.uuid = UUID.randomUUID().toString();
        c.userUuid = user;
        c.name = name;
        c.phone = phone;
        // Fixed time that the sync test formats and compares with the backup's created_at.
        c.createdAt = 1_700_000_000_000L;
        off(() -> { db().customerDao().insert(c); return null; });
        return c.uuid;
    }

    protected String credit(String customerUuid, double amount, long createdAt) throws Exception {
        CreditEntity cr = new CreditEntity();
        cr.uuid = UUID.randomUUID().toString();
        cr.customerUuid = customerUuid;
        cr.userUuid = user;
        cr.amount = amount;
        cr.description = "Sugar";
        // Seeded as "unpaid", like a newly added credit. The "Sugar" description is what the
        // ledger rows are expected to show.
        cr.status = "unpaid";
        cr.createdAt = createdAt;
        off(() -> { db().creditDao().insert(cr); return null; });
        return cr.uuid;
    }

    protected void payment(String creditUuid, double amount) throws Exception {
        PaymentEntity p = new PaymentEntity();
        p.uuid = UUID.randomUUID().toString();
        p.userUuid = user;
        p.creditUuid = creditUuid;
        p.amountPaid = amount;
        // Both timestamps share one fixed value, which the sync test formats to check
        // payment_date.
        p.paymentDate = p.createdAt = 1_700_000_500_000L;
        off(() -> { db().paymentDao().insert(p); return null; });
    }

    /** Sends a request to the stand-in as the server's other clients would. */
    protected static void post(String path, JSONObject body) throws Exception {
        // Goes directly to StandInServer's port rather than through the app's own requests.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code waits for the server to answer before disconnecting. The code
        // itself is ignored.
        c.getResponseCode();
        c.disconnect();
    }
}

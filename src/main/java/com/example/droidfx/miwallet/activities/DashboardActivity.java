/*
 * Runs the signed-in user's dashboard. It lets the user in only with a stored user id and a status
 * other than "expired", shows counts and the owed total from the local Room database, and moves
 * the user's customers, credits and payments to and from a server with Volley. onCreate wires the
 * views and starts two repeating Handler timers, one reloading totals and one uploading data, and
 * onDestroy cancels both. Database work runs on the database's query executor and returns to the
 * UI thread through runOnUiThread. A 403 from sync, restore or the status check, or an "expired"
 * status from the server, ends in openSubscriptionPage, which drops the stored login and closes
 * the screen.
 */
package com.example.droidfx.miwallet.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.droidfx.miwallet.BuildConfig;
import com.example.droidfx.miwallet.R;
import com.example.droidfx.miwallet.classes.DashboardRow;
import com.example.droidfx.miwallet.data.AppDatabase;
import com.example.droidfx.miwallet.data.CreditEntity;
import com.example.droidfx.miwallet.data.CustomerEntity;
import com.example.droidfx.miwallet.data.PaymentEntity;
import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    AppDatabase db;
    TextView tvUserName, tvCustomers, tvCredits, tvOwing, tvPrivacy, tvTerms, tvLastSync;
    MaterialCardView cardAddCustomer, cardViewCustomers, cardSync, cardRestore;
    Button btnRefresh;
    ImageButton btnLogout;

    /**
     * Both repeating timers post to this one Handler, so the single
     * removeCallbacksAndMessages(null) in onDestroy stops both. Built with no Looper argument
     * during construction, it posts to the main thread.
     */
    private final Handler handler = new Handler();
    private final int REFRESH_INTERVAL = 300_000; // aka 5 min
    private final int SYNC_INTERVAL = 60_000;   // aka 1 min
    private static final String TAG = "DashboardSync";

    private RequestQueue queue;
    /**
     * Kept so showUpdateDialog can tell whether an update prompt is already showing. The update
     * check also runs on every sync, once a minute, so without this field prompts could stack.
     */
    private AlertDialog updateDialog;
    /**
     * Read from a string resource in onCreate. Sync, restore and the status check each return
     * early unless it starts with "http", so any other value turns all three off.
     */
    private String BASE_URL;
    private String UPDATE_URL;

    private SwipeRefreshLayout swipeRefreshDashboard;
    SharedPreferences prefs;
    String userUuid;
    /**
     * Fallback pattern for parseDate, tried after the ISO form. It uses the device locale and
     * default time zone, so the same text can give a different instant on devices in other zones.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no stored user id there is no data to show, so the user goes to Login and this
        // screen closes before any view is built.
        prefs = getSharedPreferences("omnipos", MODE_PRIVATE);
        if (!prefs.contains("user_uuid")) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }

        // The queue is created before the status check because checkAppUpdate, which runs first,
        // needs it.
        queue = Volley.newRequestQueue(this);
        BASE_URL = getString(R.string.restore_sync_live);
        UPDATE_URL = getString(R.string.check_update_live);

        // Check for app version before doing anything else
        checkAppUpdate();

        // A missing status counts as "trial". Only the exact text "expired" blocks the dashboard
        // here, and the server check at the end of onCreate can still change the stored value.
        String status = prefs.getString("subscription_status", "trial");
        if ("expired".equals(status)) {
            openSubscriptionPage();
            return;
        }

        userUuid = prefs.getString("user_uuid", null);
        setContentView(R.layout.activity_dashboard);

        db = AppDatabase.getInstance(this);

        // Initialize Views
        tvUserName = findViewById(R.id.tvUserName);
        tvCustomers = findViewById(R.id.tvCustomers);
        tvCredits = findViewById(R.id.tvCredits);
        tvOwing = findViewById(R.id.tvOwing);
        tvLastSync = findViewById(R.id.tvLastSync);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvTerms = findViewById(R.id.tvTerms);

        cardAddCustomer = findViewById(R.id.cardAddCustomer);
        cardViewCustomers = findViewById(R.id.cardViewCustomers);
        cardSync = findViewById(R.id.cardSync);
        cardRestore = findViewById(R.id.cardRestore);

        btnRefresh = findViewById(R.id.btnrefresh);
        btnLogout = findViewById(R.id.btnLogout);

        // Falls back to "Valued User" when no name was stored at login.
        String userName = prefs.getString("name", "Valued User");
        tvUserName.setText(userName);

        // Navigation Listeners
        cardAddCustomer.setOnClickListener(v -> startActivity(new Intent(this, AddCustomerActivity.class)));
        cardViewCustomers.setOnClickListener(v -> startActivity(new Intent(this, CustomersActivity.class)));
        // Sync uploads local rows, Restore replaces local rows with the server copy, and Refresh
        // only re-reads the local totals.
        cardSync.setOnClickListener(v -> syncDataOnline());
        cardRestore.setOnClickListener(v -> restoreDataFromServer());
        btnRefresh.setOnClickListener(v -> loadDashboard());
        btnLogout.setOnClickListener(v -> logout());

        // Shows the time of the last successful upload kept in preferences, or "Never" when none
        // is stored.
        updateSyncStatusText();

        tvPrivacy.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://credit-app.example/privacy"))));
        tvTerms.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://credit-app.example/terms"))));

        // Swipe to Refresh
        swipeRefreshDashboard = findViewById(R.id.swipeRefreshDashboard);
        swipeRefreshDashboard.setColorSchemeResources(R.color.colorBlue, android.R.color.holo_green_dark);
        // A pull starts an upload and a local reload. Both run asynchronously, so the spinner
        // stops after a fixed 1,500 ms, not when either one finishes.
        swipeRefreshDashboard.setOnRefreshListener(() -> {
            syncDataOnline();
            loadDashboard();
            new Handler().postDelayed(() -> swipeRefreshDashboard.setRefreshing(false), 1500);
        });

        // Totals load at once, but the timers first fire only after their interval, so the first
        // automatic upload comes one minute after opening.
        loadDashboard();
        startAutoRefresh();
        startAutoSync();
        checkSubscriptionWithServer();
    }

    // --- UPDATE CHECKER ---
    private void checkAppUpdate() {
        // Skipped unless the configured update address starts with "http".
        if (UPDATE_URL == null || !UPDATE_URL.startsWith("http")) return;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, UPDATE_URL, null,
                response -> {
                    try {
                        // Acts only when "success" is true. A missing versionCode or url throws,
                        // is caught, and shows no dialog. isCritical defaults to true when absent.
                        // Example: a server versionCode of 12 against this build's 11 shows the
                        // dialog, while 11 or lower does nothing.
                        if (response.optBoolean("success")) {
                            int serverVersionCode = response.getInt("versionCode");
                            String downloadUrl = response.getString("url");
                            boolean critical = response.optBoolean("isCritical", true);

                            // Compared with this build's versionCode.
                            if (serverVersionCode > BuildConfig.VERSION_CODE) {
                                showUpdateDialog(downloadUrl, critical);
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }, error -> Log.e(TAG, "Update check failed"));

        queue.add(request);
    }

    private void showUpdateDialog(String url, boolean critical) {
        // A closed screen has no window for a dialog, and an update dialog already open is enough.
        if (isFinishing() || isDestroyed() || (updateDialog != null && updateDialog.isShowing())) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Required");
        builder.setMessage("A new version of Mi Wallet Credit is available. Please update to continue.");
        // A critical update cannot be dismissed with Back or an outside tap and gets no Later
        // button, and its Download button also closes this screen after opening the link.
        builder.setCancelable(!critical);

        builder.setPositiveButton("Download Now", (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            if (critical) {
                finish(); // Close app so user has to update
            }
        });

        if (!critical) {
            builder.setNegativeButton("Later", null);
        }

        // show() returns the dialog it opened, which is kept so the next check can see it is still
        // on screen.
        updateDialog = builder.show();
    }

    // --- DATA SYNC ---
    private void syncDataOnline() {
        checkAppUpdate(); // Also check for updates during sync
        if (BASE_URL == null || !BASE_URL.startsWith("http")) return;
        // Room refuses queries on the main thread by default, so the reads, the JSON building and
        // the queueing of the request all happen on the query executor. Volley delivers the
        // callbacks on the main thread.
        db.getQueryExecutor().execute(() -> {
            try {
                // All rows the DAOs return for this user are sent on every sync; syncStatus is not
                // read or changed here.
                List<CustomerEntity> customers = db.customerDao().getByUser(userUuid);
                List<CreditEntity> credits = db.creditDao().getByUser(userUuid);
                List<PaymentEntity> payments = db.paymentDao().getByUser(userUuid);

                JSONArray customersArray = new JSONArray();
                for (CustomerEntity c : customers) {
                    JSONObject obj = new JSONObject();
                    obj.put("uuid", c.uuid);
                    obj.put("name", c.name);
                    obj.put("phone", c.phone);
                    obj.put("created_at", c.createdAt);
                    customersArray.put(obj);
                }

                JSONArray creditsArray = new JSONArray();
                for (CreditEntity cr : credits) {
                    JSONObject obj = new JSONObject();
                    obj.put("uuid", cr.uuid);
                    obj.put("customer_uuid", cr.customerUuid);
                    obj.put("amount", cr.amount);
                    obj.put("description", cr.description);
                    obj.put("status", cr.status);
                    obj.put("created_at", cr.createdAt);
                    creditsArray.put(obj);
                }

                JSONArray paymentsArray = new JSONArray();
                for (PaymentEntity p : payments) {
                    JSONObject obj = new JSONObject();
                    obj.put("uuid", p.uuid);
                    obj.put("credit_uuid", p.creditUuid);
                    obj.put("amount_paid", p.amountPaid);
                    obj.put("created_at", p.createdAt);
                    obj.put("payment_date", p.paymentDate);
                    paymentsArray.put(obj);
                }

                // Body shape: user_uuid plus three arrays. Credits carry customer_uuid and
                // payments carry credit_uuid, which link the rows on the server.
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("user_uuid", userUuid);
                jsonBody.put("customers", customersArray);
                jsonBody.put("credits", creditsArray);
                jsonBody.put("payments", paymentsArray);

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BASE_URL + "/sync", jsonBody,
                        response -> {
                            Log.d(TAG, "Sync successful");
                            // Only a successful response records the upload time.
                            saveSyncTimestamp();
                        },
                        error -> {
                            // A 403 is taken as an ended subscription. Other network failures are
                            // dropped without a message, and exceptions thrown before queueing are
                            // logged by the catch below.
                            if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                                prefs.edit().putString("subscription_status", "expired").apply();
                                openSubscriptionPage();
                            }
                        });
                queue.add(request);
            } catch (Exception e) {
                Log.e(TAG, "Sync error", e);
            }
        });
    }

    // --- HELPER FUNCTIONS ---
    private void updateSyncStatusText() {
        String lastTime = prefs.getString("last_sync_time", "Never");
        // runOnUiThread runs the update at once when already on the main thread, as in onCreate
        // and the Volley success callback, and posts it otherwise.
        runOnUiThread(() -> tvLastSync.setText("Last Backup: " + lastTime));
    }

    private void saveSyncTimestamp() {
        // Month abbreviation, day and 24-hour time in the device locale, with no year.
        String timestamp = new SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault()).format(new Date());
        prefs.edit().putString("last_sync_time", timestamp).apply();
        updateSyncStatusText();
    }

    private void loadDashboard() {
        db.getQueryExecutor().execute(() -> {
            // getDashboard may return null, and then the previous text stays. Example: a
            // totalOwing of 12345.5 shows as "MWK 12,345.50" in an English locale, because %,.2f
            // adds grouping and two decimals.
            DashboardRow dash = db.dashboardDao().getDashboard();
            runOnUiThread(() -> {
                if (dash != null) {
                    tvCustomers.setText("Customers: " + dash.customers);
                    tvCredits.setText("Open credits: " + dash.openCredits);
                    tvOwing.setText("MWK " + String.format(Locale.getDefault(), "%,.2f", dash.totalOwing));
                }
            });
        });
    }

    private void checkSubscriptionWithServer() {
        // Also skipped when no user id was stored, since the body would have nothing to identify.
        if (BASE_URL == null || !BASE_URL.startsWith("http") || userUuid == null) return;
        try {
            JSONObject body = new JSONObject();
            body.put("user_uuid", userUuid);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BASE_URL + "/check-status", body,
                    response -> {
                        try {
                            // A missing field counts as "trial". Any other text the server sends
                            // is stored as is and read again on the next onCreate.
                            String status = response.optString("subscription_status", "trial");
                            prefs.edit().putString("subscription_status", status).apply();
                            if ("expired".equals(status)) openSubscriptionPage();
                        } catch (Exception e) { Log.e(TAG, "Status parse error", e); }
                    },
                    error -> {
                        // openSubscriptionPage stores the expired status itself, so nothing is
                        // written here first.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 403) openSubscriptionPage();
                    });
            queue.add(request);
        } catch (Exception e) { Log.e(TAG, "JSON Error", e); }
    }

    private void startAutoRefresh() {
        // The runnable posts itself again after each run, so reloads repeat every five minutes
        // until onDestroy clears the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { loadDashboard(); handler.postDelayed(this, REFRESH_INTERVAL); }
        }, REFRESH_INTERVAL);
    }

    private void startAutoSync() {
        // Same self-posting loop every minute, and each syncDataOnline call also triggers an
        // update check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { syncDataOnline(); handler.postDelayed(this, SYNC_INTERVAL); }
        }, SYNC_INTERVAL);
    }

    private void restoreDataFromServer() {
        if (BASE_URL == null || !BASE_URL.startsWith("http")) return;
        Toast.makeText(this, "Restoring data...", Toast.LENGTH_SHORT).show();

        try {
            JSONObject body = new JSONObject();
            body.put("user_uuid", userUuid);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BASE_URL + "/restore", body,
                    response -> {
                        // The response arrives on the main thread, so the delete-and-insert work
                        // moves to the query executor.
                        db.getQueryExecutor().execute(() -> {
                            try {
                                JSONArray customers = response.optJSONArray("customers");
                                JSONArray credits = response.optJSONArray("credits");
                                JSONArray payments = response.optJSONArray("payments");

                                // All deletes and inserts share one transaction. A malformed array
                                // entry is rethrown as a RuntimeException out of the lambda, which
                                // rolls back the whole restore, keeps the old local rows, and
                                // lands in the outer catch that shows the error toast.
                                db.runInTransaction(() -> {
                                    // 1. Clear old local data
                                    db.paymentDao().deleteByUser(userUuid);
                                    db.creditDao().deleteByUser(userUuid);
                                    db.customerDao().deleteByUser(userUuid);

                                    // 2. Restore Customers
                                    if (customers != null) {
                                        for (int i = 0; i < customers.length(); i++) {
                                            try {
                                                JSONObject obj = customers.getJSONObject(i);
                                                CustomerEntity c = new CustomerEntity();
                                                // Missing fields get defaults: an empty uuid and
                                                // phone and the name "Unknown". The owner id comes
                                                // from this device, not the response, and every
                                                // restored row gets syncStatus 1.
                                                c.uuid = obj.optString("uuid", "");
                                                c.userUuid = userUuid;
                                                c.name = obj.optString("name", "Unknown");
                                                c.phone = obj.optString("phone", "");
                                                c.createdAt = parseDate(obj.opt("created_at"));
                                                c.syncStatus = 1;
                                                db.customerDao().insert(c);
                                            } catch (JSONException e) { throw new RuntimeException(e); }
                                        }
                                    }

                                    // 3. Restore Credits
                                    if (credits != null) {
                                        for (int i = 0; i < credits.length(); i++) {
                                            try {
                                                JSONObject obj = credits.getJSONObject(i);
                                                CreditEntity cr = new CreditEntity();
                                                cr.uuid = obj.optString("uuid", "");
                                                cr.userUuid = userUuid;
                                                cr.customerUuid = obj.optString("customer_uuid", "");
                                                // A missing amount becomes 0 and a missing status
                                                // becomes "open".
                                                cr.amount = obj.optDouble("amount", 0);
                                                cr.description = obj.optString("description", "");
                                                cr.status = obj.optString("status", "open");
                                                cr.createdAt = parseDate(obj.opt("created_at"));
                                                cr.syncStatus = 1;
                                                db.creditDao().insert(cr);
                                            } catch (JSONException e) { throw new RuntimeException(e); }
                                        }
                                    }

                                    // 4. Restore Payments
                                    if (payments != null) {
                                        for (int i = 0; i < payments.length(); i++) {
                                            try {
                                                JSONObject obj = payments.getJSONObject(i);
                                                PaymentEntity p = new PaymentEntity();
                                                p.uuid = obj.optString("uuid", "");
                                                p.userUuid = userUuid;
                                                p.creditUuid = obj.optString("credit_uuid", "");
                                                p.amountPaid = obj.optDouble("amount_paid", 0);
                                                // Payments carry two dates, and each one is parsed
                                                // separately, so either can come out as 0 on its
                                                // own.
                                                p.paymentDate = parseDate(obj.opt("payment_date"));
                                                p.createdAt = parseDate(obj.opt("created_at"));
                                                p.syncStatus = 1;
                                                db.paymentDao().insert(p);
                                            } catch (JSONException e) { throw new RuntimeException(e); }
                                        }
                                    }
                                });

                                // Totals reload only after the transaction has committed, so the
                                // new counts reflect the restored rows.
                                runOnUiThread(() -> {
                                    loadDashboard();
                                    Toast.makeText(this, "Restore completed", Toast.LENGTH_SHORT).show();
                                });
                            } catch (Exception e) {
                                Log.e(TAG, "Critical Restore Loop Error", e);
                                runOnUiThread(() -> Toast.makeText(this, "Data processing error", Toast.LENGTH_SHORT).show());
                            }
                        });
                    },
                    error -> {
                        Log.e(TAG, "Network Error: " + error.toString());
                        // A 403 marks the subscription expired and leaves the screen. Any other
                        // failure, including no network response at all, only shows a toast.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                            prefs.edit().putString("subscription_status", "expired").apply();
                            openSubscriptionPage();
                        } else {
                            Toast.makeText(this, "Server connection failed", Toast.LENGTH_SHORT).show();
                        }
                    });

            queue.add(request);
        } catch (Exception e) {
            Log.e(TAG, "Restore Initialization Error", e);
        }
    }

    /**
     * Turns a server date into epoch milliseconds and returns 0 for a Java null, a JSON null, or
     * text that neither pattern can parse. A digits-only value is taken as milliseconds already,
     * so "1234" returns 1234, and a digit string too long for a long fails parseLong and gives 0.
     */
    private long parseDate(Object dateObj) {
        // opt returns JSONObject.NULL for a JSON null, and its toString is "null", so this test
        // catches that case as well as a real null.
        if (dateObj == null || dateObj.toString().equalsIgnoreCase("null")) return 0;
        String dateStr = dateObj.toString();
        if (dateStr.matches("\\d+")) {
            try { return Long.parseLong(dateStr); } catch (Exception ignored) {}
            return 0;
        }
        try {
            // A new formatter is built on each call. This pattern needs exactly three fraction
            // digits and a literal Z, so text without them falls through to the local pattern
            // below.
            SimpleDateFormat isoSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            isoSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = isoSdf.parse(dateStr);
            if (d != null) return d.getTime();
        } catch (Exception ignored) {}
        try {
            Date d = sdf.parse(dateStr);
            if (d != null) return d.getTime();
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * Removes only the user id and name, so the next start of this screen goes to Login while
     * other preferences stay. The saved id is read first because it is appended to the
     * subscription page address.
     */
    private void openSubscriptionPage() {
        String savedUuid = prefs.getString("user_uuid", "");
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("user_uuid");
        editor.remove("name");
        editor.putString("subscription_status", "expired");
        editor.apply();

        String subscriptionUrl = "https://credit-app.example/expired.html?uuid=" + savedUuid;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void logout() {
        // The upload is started but not awaited. After a fixed three seconds every preference and
        // every local table is cleared, whether or not the upload has finished.
        Toast.makeText(this, "Finalizing sync...", Toast.LENGTH_SHORT).show();
        syncDataOnline();
        new Handler().postDelayed(() -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
            db.getQueryExecutor().execute(() -> {
                // clearAllTables must not run on the main thread, so it runs on the database's
                // query executor before going to Login.
                db.clearAllTables();
                runOnUiThread(() -> {
                    Intent i = new Intent(this, Login.class);
                    // NEW_TASK together with CLEAR_TASK empties the current task, so Back from
                    // Login cannot return to the dashboard.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                });
            });
        }, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the totals whenever the screen comes back into view, for example after adding a
        // customer on another screen.
        loadDashboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers stop with the screen, so a closed dashboard no longer reloads or syncs.
        handler.removeCallbacksAndMessages(null);
    }
}

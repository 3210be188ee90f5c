/*
 * Uploads a full snapshot of one user's local customers, credits and payments to the server's sync
 * endpoint. syncNow returns at once, and the database reads and JSON building run on one shared
 * background thread, so calls are handled one after another in the order made. The payload goes
 * out as a single POST through a shared Volley queue. Success and failure are only logged: the
 * response changes no local data, and a failed sync is not retried.
 */
package com.example.droidfx.miwallet.classes;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.droidfx.miwallet.R;
import com.example.droidfx.miwallet.data.AppDatabase;
import com.example.droidfx.miwallet.data.CreditEntity;
import com.example.droidfx.miwallet.data.CustomerEntity;
import com.example.droidfx.miwallet.data.PaymentEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncHelper {
    private static final String TAG = "SyncHelper";
    // One worker and one request queue serve every sync, so no threads are left behind per call.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created on the first sync and reused afterwards; the static field keeps it for the life of
     * the process.
     */
    private static RequestQueue queue;

    public static void syncNow(Context context, String userUuid) {
        // With no user there is nothing to select, so the call does nothing.
        if (userUuid == null) return;

        AppDatabase db = AppDatabase.getInstance(context);
        // The base address comes from the restore_sync_live string resource, with "/sync"
        // appended.
        String url = context.getString(R.string.restore_sync_live) + "/sync";
        // Built per call and used only by this call's task, so no other thread shares it; times
        // are sent in the device's local zone with no zone marker.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        executor.execute(() -> {
            try {
                // 1. Fetch current local data
                List<CustomerEntity> customers = db.customerDao().getByUser(userUuid);
                // These database reads run on the worker thread, not on the caller's thread.
                List<CreditEntity> credits = db.creditDao().getByUser(userUuid);
                List<PaymentEntity> payments = db.paymentDao().getByUser(userUuid);

                // 2. Build the Payload
                JSONObject payload = new JSONObject();
                // Every record of the user is sent each time, not only the records changed since
                // the last sync.
                payload.put("user_uuid", userUuid);

                JSONArray jsonCustomers = new JSONArray();
                for (CustomerEntity c : customers) {
                    JSONObject o = new JSONObject();
                    o.put("uuid", c.uuid);
                    o.put("name", c.name);
                    o.put("phone", c.phone);
                    // Epoch milliseconds become text, so a createdAt of 0 would be sent as the
                    // epoch moment in local time.
                    o.put("created_at", isoFormat.format(new Date(c.createdAt)));
                    jsonCustomers.put(o);
                }
                payload.put("customers", jsonCustomers);

                JSONArray jsonCredits = new JSONArray();
                for (CreditEntity cr : credits) {
                    JSONObject o = new JSONObject();
                    o.put("uuid", cr.uuid);
                    o.put("customer_uuid", cr.customerUuid);
                    o.put("amount", cr.amount);
                    o.put("description", cr.description);
                    o.put("status", cr.status);
                    o.put("created_at", isoFormat.format(new Date(cr.createdAt)));
                    jsonCredits.put(o);
                }
                payload.put("credits", jsonCredits);

                JSONArray jsonPayments = new JSONArray();
                for (PaymentEntity p : payments) {
                    JSONObject o = new JSONObject();
                    o.put("uuid", p.uuid);
                    o.put("credit_uuid", p.creditUuid);
                    o.put("amount_paid", p.amountPaid);
                    o.put("created_at", isoFormat.format(new Date(p.createdAt)));
                    // Both the record's creation time and the payment date are sent, each in the
                    // same format.
                    o.put("payment_date", isoFormat.format(new Date(p.paymentDate)));
                    jsonPayments.put(o);
                }
                payload.put("payments", jsonPayments);

                // 3. Send to Server (Volley)
                // Only the worker thread touches the queue; it keeps the application context.
                if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
                // Volley posts the JSON body and calls the listeners on the main thread.
                JsonObjectRequest request = new JsonObjectRequest(
                        Request.Method.POST, url, payload,
                        response -> Log.d(TAG, "Instant Sync Success"),
                        error -> Log.e(TAG, "Instant Sync Error: " + error.toString())
                );
                // The request runs asynchronously, and the task ends here without waiting for the
                // reply.
                queue.add(request);

            } catch (Exception e) {
                // Any failure while reading or building, including JSON errors, is logged and that
                // sync is dropped.
                Log.e(TAG, "Error building sync payload", e);
            }
        });
    }
}

/*
 * Records a new unpaid credit, an amount owed, for the customer whose id arrives in the
 * "customerUuid" intent extra, tagged with the user id stored in shared preferences. onCreate
 * closes the screen at once when no user id is stored. Otherwise the save button runs
 * saveTransaction, which validates the input on the UI thread, inserts the row on the database's
 * query executor, starts a sync and then closes the screen from the UI thread.
 */
package com.example.droidfx.miwallet.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.droidfx.miwallet.R;
import com.example.droidfx.miwallet.classes.SyncHelper;
import com.example.droidfx.miwallet.data.AppDatabase;
import com.example.droidfx.miwallet.data.CreditEntity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.UUID;

public class AddCreditActivity extends AppCompatActivity {

    private AppDatabase db;
    private String userUuid;
    private String customerUuid;

    private TextInputEditText etAmount,
            etDesc;
    private MaterialButton btnSave;

    private ImageButton btnBack;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit);

        db = AppDatabase.getInstance(this);
        prefs = getSharedPreferences("omnipos", MODE_PRIVATE);
        // The "user_uuid" key holds the logged-in user; null means there is no session.
        userUuid = prefs.getString("user_uuid", null);

        if (userUuid == null) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        customerUuid = getIntent().getStringExtra("customerUuid");

        etAmount = findViewById(R.id.etAmount);
        etDesc = findViewById(R.id.etDesc);
        btnSave = findViewById(R.id.btnSave);

        btnBack = findViewById(R.id.btnBack);


        btnBack.setOnClickListener(v -> finish());
        btnSave.setOnClickListener(v -> saveTransaction());
    }

    /**
     * Each failed check returns early and leaves the button enabled, so the user can correct the
     * field and tap again.
     */
    private void saveTransaction() {

        String amountStr = etAmount.getText().toString().trim();
        String descStr = etDesc.getText().toString().trim();

        if (amountStr.isEmpty()) {
            etAmount.setError("Amount is required");
            return;
        }

        double amount;
        try {
            // parseDouble accepts text such as "250", "250.5" or "1e3"; text like "12a" throws and
            // is shown as a field error instead of crashing.
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            etAmount.setError("Invalid number");
            return;
        }

        // A blank description is stored as "General Credit", so the saved description is never
        // empty.
        if (descStr.isEmpty())
            descStr = "General Credit";

        // The lambda below needs an effectively final copy of descStr.
        final String finalDesc = descStr;
        // A second tap while saving would record the credit twice.
        btnSave.setEnabled(false);
        db.getQueryExecutor().execute(() -> {
            CreditEntity credit = new CreditEntity();
            // A random UUID gives the credit its id on the device before any sync.
            credit.uuid = UUID.randomUUID().toString();
            credit.customerUuid = customerUuid;
            credit.userUuid = userUuid;
            credit.amount = amount;
            credit.description = finalDesc;
            // Every new credit starts as "unpaid"; AddPaymentActivity changes it through markPaid
            // once payments cover the amount.
            credit.status = "unpaid";
            credit.createdAt = System.currentTimeMillis();
            credit.syncStatus = 0;

            db.creditDao().insert(credit);
            // The sync starts only after the insert has returned, on the same background thread.
            SyncHelper.syncNow(this, userUuid);
            runOnUiThread(() -> {
                Toast.makeText(
                                this,
                                "Credit record saved",
                                Toast.LENGTH_SHORT)
                        .show();
                // When this screen was opened from the ledger, closing returns there, and that
                // screen's onResume reloads so the new credit shows.
                finish();
            });
        });
    }
}

/*
 * Spreads one payment amount across a customer's unpaid credits. onCreate reads the customer id
 * from the intent and the user id from preferences, and closes when no user is stored.
 * processPayment validates the amount. Then, on the database executor, it walks the unpaid credits
 * in the order getUnpaidCredits returns them. It writes one PaymentEntity for each credit it
 * settles until the money runs out, marks credits paid once their balance is covered, then syncs
 * and closes the screen.
 */
package com.example.droidfx.miwallet.activities;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.droidfx.miwallet.R;
import com.example.droidfx.miwallet.classes.SyncHelper;
import com.example.droidfx.miwallet.data.AppDatabase;
import com.example.droidfx.miwallet.data.CreditEntity;
import com.example.droidfx.miwallet.data.PaymentEntity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;
import java.util.UUID;

public class AddPaymentActivity extends AppCompatActivity {

    private AppDatabase db;
    private String customerUuid;
    private String userUuid;

    private TextInputEditText etAmount;
    private MaterialButton btnPay;
    private ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);

        db = AppDatabase.getInstance(this);

        customerUuid = getIntent().getStringExtra("customerUuid");
        userUuid = getSharedPreferences("omnipos", MODE_PRIVATE).getString("user_uuid", null);

        if (userUuid == null) {
            Toast.makeText(this, "Session expired", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        etAmount = findViewById(R.id.etAmount);
        btnPay = findViewById(R.id.btnPay);
        btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(v -> finish());
        btnPay.setOnClickListener(v -> processPayment());
    }

    private void processPayment() {
        String amountStr = etAmount.getText().toString().trim();

        if (amountStr.isEmpty()) {
            etAmount.setError("Please enter amount");
            return;
        }

        double totalPayAmount;
        try {
            totalPayAmount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            etAmount.setError("Invalid number");
            return;
        }

        // A second tap while paying would spread the same amount again.
        btnPay.setEnabled(false);
        db.getQueryExecutor().execute(() -> {
            // A local copy that shrinks as each credit is settled, because totalPayAmount is
            // captured by the lambda and cannot change.
            double remainingFunds = totalPayAmount;

            // Get all unpaid invoices for this customer
            List<CreditEntity> unpaidInvoices = db.creditDao().getUnpaidCredits(customerUuid);

            for (CreditEntity invoice : unpaidInvoices) {
                // Stops as soon as the payment is used up; later credits keep their balance and
                // their unpaid status.
                if (remainingFunds <= 0)
                    break;

                // 1. Calculate what is already paid on this specific invoice
                double alreadyPaid = db.paymentDao().totalPaid(invoice.uuid);
                // The balance is the credit amount minus all earlier payments on it, so partial
                // payments from past visits are counted.
                double invoiceBalance = invoice.amount - alreadyPaid;

                // Skip if this invoice is already paid
                if (invoiceBalance <= 0) {
                    // A credit still listed as unpaid but already fully covered gets its status
                    // corrected, with no payment recorded.
                    db.creditDao().markPaid(invoice.uuid);
                    continue;
                }

                // 2. Determine how much to settle on this invoice
                double settleAmount = Math.min(invoiceBalance, remainingFunds);

                // 3. Create the payment record
                PaymentEntity payment = new PaymentEntity();
                payment.uuid = UUID.randomUUID().toString();
                payment.userUuid = userUuid;
                payment.creditUuid = invoice.uuid;
                payment.amountPaid = settleAmount;
                payment.paymentDate = System.currentTimeMillis();
                payment.createdAt = System.currentTimeMillis();
                payment.syncStatus = 0;

                db.paymentDao().insert(payment);
                remainingFunds -= settleAmount;

                // 4. Update the credit status
                // If we covered the whole thing (or more), mark as paid
                if (settleAmount >= invoiceBalance) {
                    db.creditDao().markPaid(invoice.uuid);
                }
            }
            // The sync runs once, after all payment rows and status changes are written.
            SyncHelper.syncNow(this, userUuid);
            runOnUiThread(() -> {
                Toast.makeText(
                                this,
                                "Payment processed and debts updated",
                                Toast.LENGTH_LONG
                        )
                        .show();
                finish();
            });
        });
    }
}

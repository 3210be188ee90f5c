/*
 * Shows one customer's header (name, phone and amount owing) and their credit ledger, and links to
 * the screens that add a credit or a payment for that customer. The customer id comes from the
 * "customerUuid" intent extra; when no user id is stored, the screen goes to Login instead. The
 * header and the ledger are each read on the database executor and applied on the UI thread. Both
 * reload in onResume, so records added on the child screens show up on return. Deletion goes
 * through a confirmation dialog before the customer row is removed and a sync starts.
 */
package com.example.droidfx.miwallet.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.droidfx.miwallet.R;
import com.example.droidfx.miwallet.classes.CreditLedgerAdapter;
import com.example.droidfx.miwallet.classes.CreditLedgerRow;
import com.example.droidfx.miwallet.classes.CustomerBalanceRow;
import com.example.droidfx.miwallet.classes.SyncHelper;
import com.example.droidfx.miwallet.data.AppDatabase;
import com.example.droidfx.miwallet.data.CustomerEntity;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.List;
import java.util.Locale;

public class CustomerLedgerActivity extends AppCompatActivity {

    private AppDatabase db;
    private TextView tvName, tvPhone, tvBalance;
    private RecyclerView recycler;
    private MaterialCardView cardAddCredit,
            cardPayment;
    private ImageButton btnBack, btnDelete;
    private String customerUuid;
    private String userUuid;
    private SharedPreferences prefs;
    private ExtendedFloatingActionButton btnHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_ledger);

        prefs = getSharedPreferences("omnipos", MODE_PRIVATE);
        userUuid = prefs.getString("user_uuid", null);

        if (userUuid == null) {

            // Without a stored user id, the screen sends the user to Login and closes itself so
            // Back does not return here.
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }

        db = AppDatabase.getInstance(this);

        customerUuid = getIntent().getStringExtra("customerUuid");
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        btnHome = findViewById(R.id.btnHome);
        tvName = findViewById(R.id.tvCustomerName);
        tvPhone = findViewById(R.id.tvCustomerPhone);

        tvBalance = findViewById(R.id.tvBalance);
        cardAddCredit = findViewById(R.id.cardAddCredit);
        cardPayment = findViewById(R.id.cardPayment);
        btnBack = findViewById(R.id.btnBack);

        btnDelete = findViewById(R.id.btnDeleteCustomer);

        btnBack.setOnClickListener(v -> finish());

        btnDelete.setOnClickListener(v -> confirmDeletion());

        // Both child screens get the same customer id, which they attach to the records they
        // create.
        cardAddCredit.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddCreditActivity.class);
            intent.putExtra("customerUuid", customerUuid);
            startActivity(intent);
        });

        cardPayment.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddPaymentActivity.class);
            intent.putExtra("customerUuid", customerUuid);
            startActivity(intent);
        });

        btnHome.setOnClickListener(v -> {
            Intent intent = new Intent(this, DashboardActivity.class);
            // With CLEAR_TOP, a dashboard already in the task is brought forward and the
            // activities above it are closed, so Home does not stack a second dashboard.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        });

        loadCustomerHeader();
        loadLedger();
    }

    /**
     * Runs two separate queries on the background thread, then updates all header views in a
     * single UI-thread callback.
     */
    private void loadCustomerHeader() {
        db.getQueryExecutor().execute(() -> {

            // Fetch customer basic info
            CustomerEntity customer = db.customerDao().getCustomerByUuid(customerUuid);

            // Fetch calculated balance
            CustomerBalanceRow balanceRow = db.customerDao().getCustomerBalanceByUuid(customerUuid);

            runOnUiThread(() -> {
                // When the customer row or the balance row is missing, the matching views keep
                // whatever text they already had.
                if (customer != null) {
                    tvName.setText(customer.name);
                    // Display phone or a placeholder if empty
                    tvPhone.setText(
                            (customer.phone != null && !customer.phone.isEmpty())
                                    ? customer.phone
                                    : "No Phone Number");
                }

                if (balanceRow != null) {
                    // For example, a totalOwing of 12345.5 shows as "MWK 12,345.50"; the grouping
                    // and decimal separators follow the device locale.
                    tvBalance.setText(
                            String.format(
                                    Locale.getDefault(),
                                    "MWK %,.2f",
                                    balanceRow.totalOwing));

                    // White while owing, green once settled
                    if (balanceRow.totalOwing > 0) {
                        // Colors are ARGB ints with full alpha in the top byte.
                        tvBalance.setTextColor(0xFFFFFFFF); // White

                    } else {
                        // Zero or a negative balance counts as settled and shows in green.
                        tvBalance.setTextColor(0xFF4CAF50); // Green
                    }
                }
            });
        });
    }

    private void loadLedger() {
        db.getQueryExecutor().execute(() -> {
            // A new adapter is set on each load.
            List<CreditLedgerRow> ledger = db.creditDao().getCustomerLedger(customerUuid);
            runOnUiThread(() -> {
                // Setting a new adapter on each load redraws the whole list from the latest rows.
                recycler.setAdapter(new CreditLedgerAdapter(ledger));
            });
        });
    }

    private void confirmDeletion() {
        // The message reads the name from the header view, so it shows whatever that view holds at
        // the moment the dialog opens.
        new AlertDialog.Builder(this)
                .setTitle("Delete Customer Profile?")
                .setMessage(
                        "Are you sure? This will erase all bread, sugar, and payment records for "
                                + tvName.getText().toString()
                                + ". This cannot be undone.")

                .setPositiveButton("Delete Everything", (dialog, which) -> {
                    // Nothing is deleted unless the positive button is tapped; Cancel only
                    // dismisses the dialog.
                    deleteCustomerData();
                })
                .setNegativeButton("Cancel", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void deleteCustomerData() {
        db.getQueryExecutor().execute(() -> {
            // Fetch the customer object first
            CustomerEntity customer = db.customerDao().getCustomerByUuid(customerUuid);

            // If no such customer exists, nothing is deleted, no message appears and the screen
            // stays open.
            if (customer != null) {
                db.customerDao().delete(customer);
                // The sync starts only after the delete has returned, on the same background
                // thread.
                SyncHelper.syncNow(this, userUuid);
                runOnUiThread(() -> {
                    Toast.makeText(
                                    this,
                                    "Profile deleted permanently",
                                    Toast.LENGTH_SHORT
                            )
                            .show();

                    // Close the activity
                    finish();
                });
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on each return from another screen, such as AddCreditActivity or
        // AddPaymentActivity, so the balance and ledger include records saved there.
        super.onResume();
        loadCustomerHeader();
        loadLedger();
    }

}

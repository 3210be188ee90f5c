/*
 * Creates a customer profile and, while the name is typed, suggests existing customers so one can
 * be opened instead of entered twice. onCreate loads every customer balance row into allCustomers
 * in the background. Each change to the name field filters that list case-insensitively by name
 * and shows the hits in rvSuggestions. Tapping a suggestion opens that customer's ledger. Saving
 * inserts a new CustomerEntity, starts a sync and opens the new customer's ledger. Either way this
 * form finishes, so Back does not return to it.
 */
package com.example.droidfx.miwallet.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.droidfx.miwallet.R;
import com.example.droidfx.miwallet.classes.CustomerAdapter;
import com.example.droidfx.miwallet.classes.CustomerBalanceRow;
import com.example.droidfx.miwallet.classes.SyncHelper;
import com.example.droidfx.miwallet.data.AppDatabase;
import com.example.droidfx.miwallet.data.CustomerEntity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddCustomerActivity extends AppCompatActivity {

    private AppDatabase db;
    private String userUuid;
    /**
     * Starts empty and is replaced in one step when the background load returns; until then,
     * typing finds no suggestions.
     */
    private List<CustomerBalanceRow> allCustomers = new ArrayList<>();
    private CustomerAdapter suggestionAdapter;

    private TextInputEditText etName, etPhone;
    private MaterialButton btnSave;
    private ImageButton btnBack;

    private RecyclerView rvSuggestions;
    private TextView tvSuggestionLabel;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);

        db = AppDatabase.getInstance(this);
        prefs = getSharedPreferences("omnipos", MODE_PRIVATE);
        userUuid = prefs.getString("user_uuid", null);
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        btnSave = findViewById(R.id.btnSave);
        btnBack = findViewById(R.id.btnBack);
        rvSuggestions = findViewById(R.id.rvSuggestions);

        tvSuggestionLabel = findViewById(R.id.tvSuggestionLabel);
        rvSuggestions.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts with an empty list, and filterSuggestions later swaps in the matches
        // through filterList.
        suggestionAdapter = new CustomerAdapter(new ArrayList<>(), row -> {
            Intent intent = new Intent(this, CustomerLedgerActivity.class);
            intent.putExtra("customerUuid", row.customerUuid);
            startActivity(intent);
            // Finishing here keeps the half-filled form out of the back stack.
            finish();
        });
        rvSuggestions.setAdapter(suggestionAdapter);

        loadCustomerList();

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change, deletions included, so the suggestions always
                // match the current text.
                filterSuggestions(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSave.setOnClickListener(v -> saveCustomer());
        btnBack.setOnClickListener(v -> finish());
    }

    private void loadCustomerList() {
        db.getQueryExecutor().execute(() -> {
            // The reference is replaced rather than the list being filled in place, so
            // filterSuggestions sees either the initial empty list or the fully loaded one.
            allCustomers = db.customerDao().getAllCustomerBalances();
        });
    }

    /**
     * An empty query clears the suggestions and hides the label rather than listing everyone.
     * Example: with customers "Mary Banda" and "Rosemary", typing "MAR" matches both, because both
     * sides are lowercased.
     */
    private void filterSuggestions(String query) {
        if (query.isEmpty()) {
            suggestionAdapter.filterList(new ArrayList<>());
            tvSuggestionLabel.setVisibility(View.GONE);
            return;
        }

        List<CustomerBalanceRow> filtered = new ArrayList<>();
        for (CustomerBalanceRow c : allCustomers) {
            // Only the name is compared here; phone numbers play no part in suggestions.
            if (c.name.toLowerCase().contains(query.toLowerCase())) {
                filtered.add(c);
            }
        }

        suggestionAdapter.filterList(filtered);
        // Only show the suggestion label if we actually found matches
        tvSuggestionLabel.setVisibility(filtered.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void saveCustomer() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();

        // Name is checked before phone, so when both are empty only the name error shows until the
        // name is filled in.
        if (name.isEmpty()) {
            etName.setError("Full name is required");
            return;
        }

        if (phone.isEmpty()) {
            etPhone.setError("Phone number is required");
            return;
        }

        // A second tap while saving would create the profile twice.
        btnSave.setEnabled(false);

        db.getQueryExecutor().execute(() -> {
            CustomerEntity customer = new CustomerEntity();
            // The id is made here rather than by the database, so the UI-thread callback can pass
            // customer.uuid straight to the ledger.
            customer.uuid = UUID.randomUUID().toString();
            customer.name = name;
            customer.phone = phone;
            customer.createdAt = System.currentTimeMillis();
            customer.syncStatus = 0;
            customer.userUuid = userUuid;

            db.customerDao().insert(customer);
            // The sync starts only after the insert has returned, on the same background thread.
            SyncHelper.syncNow(this, userUuid);
            runOnUiThread(() -> {
                Toast.makeText(
                                this,
                                "Success! Profile created.",
                                Toast.LENGTH_SHORT)
                        .show();

                // The ledger opens on the newly created customer, and finish removes this form so
                // Back from the ledger skips it.
                Intent intent = new Intent(this, CustomerLedgerActivity.class);
                intent.putExtra("customerUuid", customer.uuid);
                startActivity(intent);
                finish();
            });
        });
    }
}

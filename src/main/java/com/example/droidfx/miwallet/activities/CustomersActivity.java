/*
 * Lists every customer with their balance, and offers a search box, pull-to-refresh and a button
 * to add a customer. loadCustomers reads all balance rows on the database executor. Then, on the
 * UI thread, it builds a new adapter, reapplies the current search text and stops the refresh
 * spinner. It runs from onCreate, from onResume and on each pull. performFilter narrows
 * allCustomers into the adapter without touching the database, and tapping a row opens that
 * customer's ledger.
 */
package com.example.droidfx.miwallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.droidfx.miwallet.R;
import com.example.droidfx.miwallet.classes.CustomerAdapter;
import com.example.droidfx.miwallet.classes.CustomerBalanceRow;
import com.example.droidfx.miwallet.classes.SyncHelper;
import com.example.droidfx.miwallet.data.AppDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class CustomersActivity extends AppCompatActivity {

    private AppDatabase db;
    private RecyclerView recycler;
    private EditText etSearch;
    private List<CustomerBalanceRow> allCustomers = new ArrayList<>();
    private CustomerAdapter adapter;
    private ImageButton btnBack;
    private String userUuid;
    private SwipeRefreshLayout swipeRefresh;
    FloatingActionButton btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);

        db = AppDatabase.getInstance(this);
        recycler = findViewById(R.id.recyclerCustomers);
        etSearch = findViewById(R.id.etSearch);
        btnBack = findViewById(R.id.btnBack);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // May be null; here it only decides whether a pull also starts a sync.
        userUuid = getSharedPreferences("omnipos", MODE_PRIVATE).getString("user_uuid", null);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        btnBack.setOnClickListener(v -> finish());
        btnAdd = findViewById(R.id.btnAddCustomer);

        swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_blue_dark
        );
        // A pull starts a sync only when a user is stored, but it always reloads the local list.
        swipeRefresh.setOnRefreshListener(() -> {
            if (userUuid != null) {
                SyncHelper.syncNow(this, userUuid);
            }
            loadCustomers();
        });

        loadCustomers();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                performFilter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnAdd.setOnClickListener(v -> {
            startActivity(new Intent(this, AddCustomerActivity.class));
        });
    }

    /**
     * Builds a fresh adapter each time and applies the search text still in the field.
     */
    private void loadCustomers() {
        // The spinner shows for every load, not only for pulls, and is cleared once the rows are
        // on screen.
        if (!swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(true);
        db.getQueryExecutor().execute(() -> {
            allCustomers = db.customerDao().getAllCustomerBalances();

            runOnUiThread(() -> {
                adapter = new CustomerAdapter(
                        allCustomers,
                        row -> {

                            Intent i = new Intent(
                                    CustomersActivity.this,
                                    CustomerLedgerActivity.class);

                            i.putExtra("customerUuid", row.customerUuid);
                            // CustomerLedgerActivity reads only the customerUuid extra and loads
                            // the name itself from the database.
                            i.putExtra("customerName", row.name);

                            startActivity(i);
                        });

                recycler.setAdapter(adapter);
                performFilter(etSearch.getText().toString());
                swipeRefresh.setRefreshing(false);
            });
        });
    }

    private void performFilter(String text) {
        // Before the first load finishes there is no adapter; the load applies the text instead.
        if (allCustomers == null || adapter == null)
            return;

        List<CustomerBalanceRow> filteredList = new ArrayList<>();
        // The query is lowercased and trimmed once; an empty query is contained in every name, so
        // clearing the box brings back the full list.
        String query = text.toLowerCase().trim();

        for (CustomerBalanceRow row : allCustomers) {
            // Names match case-insensitively, while phones are matched against the query as typed,
            // so "0999" finds "0999123456".
            if (row.name.toLowerCase().contains(query) ||
                    (row.phone != null && row.phone.contains(query))) {
                filteredList.add(row);
            }
        }

        // Each call passes a new list to filterList and never shortens allCustomers, so widening
        // the search brings hidden rows back.
        adapter.filterList(filteredList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every return to the screen, customers added or deleted elsewhere
        // appear without a manual pull.
        loadCustomers();
    }

}

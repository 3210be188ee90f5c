/*
 * Robolectric tests for the customer screens: the searchable customer list, the add-customer form
 * with live suggestions, and the per-customer ledger with balance colours, navigation and
 * deletion. Each test seeds rows through AppTestBase, launches a screen, waits for background
 * loads with await, and reads rendered rows with rows(). Several tests also wait for StandInServer
 * to hold a backup for the user, to confirm a sync ran. The list test counts Volley
 * NetworkDispatcher threads to check that repeated refreshes don't keep creating request queues.
 */
package com.example.droidfx.miwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.example.droidfx.miwallet.activities.AddCreditActivity;
import com.example.droidfx.miwallet.activities.AddCustomerActivity;
import com.example.droidfx.miwallet.activities.AddPaymentActivity;
import com.example.droidfx.miwallet.activities.CustomerLedgerActivity;
import com.example.droidfx.miwallet.activities.CustomersActivity;
import com.example.droidfx.miwallet.activities.DashboardActivity;
import com.example.droidfx.miwallet.activities.Login;
import com.example.droidfx.miwallet.data.CustomerEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

public class CustomersTest extends AppTestBase {

    @Test
    public void customersListSearchesAndOpensLedger() throws Exception {
        session("active");
        String ama = customer("Ama Banda", "0888111222");
        // A 1000 credit with 250 paid gives the 750.00 in the first row. The second customer has
        // no credits, so owes 0.00, and its empty phone view is hidden, adding nothing to the row
        // text.
        payment(credit(ama, 1000, 1), 250);
        customer("Kofi", "");
        CustomersActivity a = launch(CustomersActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerCustomers);
        // The list loads off the main thread, so the adapter may still be null on the first polls.
        await("list", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Ama Banda|0888111222|Owing: MWK 750.00|", "Kofi|Owing: MWK 0.00|"), rows(rv));

        TextView search = a.findViewById(R.id.etSearch);
        // Search ignores case, also matches phone digits, and filters at once, with no wait.
        search.setText("aMA");
        assertEquals(List.of("Ama Banda|0888111222|Owing: MWK 750.00|"), rows(rv));
        search.setText("0888");
        assertEquals(1, rv.getAdapter().getItemCount());
        // The only row left opens the ledger, carrying that customer's uuid.
        rv.getChildAt(0).performClick();
        Intent ledger = next(a);
        assertEquals(CustomerLedgerActivity.class.getName(), ledger.getComponent().getClassName());
        assertEquals(ama, ledger.getStringExtra("customerUuid"));

        a.findViewById(R.id.btnAddCustomer).performClick();
        assertEquals(AddCustomerActivity.class.getName(), next(a).getComponent().getClassName());
        // Added after the list loaded, so it appears only if a pull reloads from the database.
        // With "0888" still in the search, two customers match.
        customer("Esi", "0888000111");
        // Baseline of dispatcher threads before the pulls. Volley starts four dispatchers per
        // queue by default, so a rise of at most 4 means at most one new queue across the three
        // pulls.
        long dispatchers = volleyThreads();
        for (int i = 0; i < 3; i++) pull((SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh));
        await("reload, still searched", () -> rv.getAdapter().getItemCount() == 2);
        await("sync", () -> StandInServer.backupOf(user) != null);
        Thread.sleep(300); // every pull's sync has sent
        assertTrue(volleyThreads() - dispatchers <= 4); // at most one queue, first use
    }

    private static long volleyThreads() {
        // Counts every live NetworkDispatcher in the process, including any left from earlier
        // queues, which is why the test compares with a baseline.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void addCustomerSavesSyncsAndOpensLedger() throws Exception {
        session("active");
        AddCustomerActivity a = launch(AddCustomerActivity.class, null);
        ((TextView) a.findViewById(R.id.etName)).setText("Yaw Mensah");
        ((TextView) a.findViewById(R.id.etPhone)).setText("0999555444");
        a.findViewById(R.id.btnSave).performClick();
        await("saved", a::isFinishing);
        assertEquals("Success! Profile created.", ShadowToast.getTextOfLatestToast());
        // The new customer's uuid is read from the intent the form starts after saving.
        String uuid = next(a).getStringExtra("customerUuid");
        CustomerEntity saved = off(() -> db().customerDao().getCustomerByUuid(uuid));
        assertEquals("Yaw Mensah", saved.name);
        assertEquals(user, saved.userUuid);
        await("sync", () -> StandInServer.backupOf(user) != null);
    }

    @Test
    public void addCustomerRequiresNameAndPhone() throws Exception {
        session("active");
        AddCustomerActivity a = launch(AddCustomerActivity.class, null);
        TextView name = a.findViewById(R.id.etName);
        TextView phone = a.findViewById(R.id.etPhone);
        // Each click reports one error, name before phone, and nothing is saved while either is
        // empty.
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Full name is required", name.getError().toString());
        name.setText("Yaw");
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("Phone number is required", phone.getError().toString());
        assertTrue(off(() -> db().customerDao().getByUser(user)).isEmpty());
    }

    @Test
    public void typingSuggestsExistingCustomers() throws Exception {
        session("active");
        String ama = customer("Ama Banda", "0888111222");
        customer("Kofi", "");
        AddCustomerActivity a = launch(AddCustomerActivity.class, null);
        TextView name = a.findViewById(R.id.etName);
        View label = a.findViewById(R.id.tvSuggestionLabel);
        RecyclerView rv = a.findViewById(R.id.rvSuggestions);
        // Setting the text inside the poll re-runs the filter on each try, so a match shows once
        // the customers have loaded in the background. "BAN" matches one name, ignoring case.
        await("suggestion", () -> {
            name.setText("BAN");
            return label.getVisibility() == View.VISIBLE;
        });
        assertEquals(1, rv.getAdapter().getItemCount());
        // Clearing the field hides the suggestion label immediately.
        name.setText("");
        assertEquals(View.GONE, label.getVisibility());
        name.setText("ama");
        // Called only for its layout pass, so the RecyclerView has a child to click.
        rows(rv);
        rv.getChildAt(0).performClick();
        // Picking a suggestion starts an activity with the existing customer's uuid and finishes
        // the form instead of creating a customer.
        assertEquals(ama, next(a).getStringExtra("customerUuid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void ledgerShowsCustomerAndCredits() throws Exception {
        session("active");
        String ama = customer("Ama", "");
        // This credit is older, so it lists second, since the ledger shows newest first.
        String paid = credit(ama, 1000, 1_700_000_000_000L);
        payment(paid, 1000);
        String open = credit(ama, 300, 1_700_000_100_000L);
        // payment() doesn't change status, so the credit is marked paid directly.
        off(() -> { db().creditDao().markPaid(paid); return null; });
        CustomerLedgerActivity a = launch(CustomerLedgerActivity.class, ama);
        RecyclerView rv = a.findViewById(R.id.recycler);
        await("ledger", () -> rv.getAdapter() != null && text(a, R.id.tvCustomerName).equals("Ama"));
        assertEquals("No Phone Number", text(a, R.id.tvCustomerPhone));
        // Header balance is 1000 + 300 credited less 1000 paid. A non-zero header balance is
        // white, and a settled one is green, as the next test shows.
        assertEquals("MWK 300.00", text(a, R.id.tvBalance));
        assertEquals(0xFFFFFFFF, ((TextView) a.findViewById(R.id.tvBalance)).getCurrentTextColor());
        List<String> rows = rows(rv);
        assertEquals(2, rows.size());
        // Rows are matched by suffix because they begin with a date. Amounts use thousands
        // separators, as in 1,000.00.
        assertTrue(rows.get(0), rows.get(0).endsWith("|Sugar|Total: MWK 300.00|Paid: MWK 0.00|MWK 300.00|"));
        assertTrue(rows.get(1), rows.get(1).endsWith("|Total: MWK 1,000.00|Paid: MWK 1,000.00|MWK 0.00|"));
        // Per-row colour: ledger_red while a balance is open, holo_green_dark once it reaches
        // zero.
        assertEquals(a.getColor(R.color.ledger_red), ((TextView) rv.getChildAt(0).findViewById(R.id.tvBalance)).getCurrentTextColor());
        assertEquals(a.getColor(android.R.color.holo_green_dark), ((TextView) rv.getChildAt(1).findViewById(R.id.tvBalance)).getCurrentTextColor());

        a.findViewById(R.id.cardAddCredit).performClick();
        Intent add = next(a);
        assertEquals(AddCreditActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(ama, add.getStringExtra("customerUuid"));
        a.findViewById(R.id.cardPayment).performClick();
        assertEquals(AddPaymentActivity.class.getName(), next(a).getComponent().getClassName());
        // Home starts the dashboard with FLAG_ACTIVITY_CLEAR_TOP and closes the ledger.
        a.findViewById(R.id.btnHome).performClick();
        Intent home = next(a);
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void settledLedgerShowsNoDescriptionAndGreenBalance() throws Exception {
        session("active");
        String ama = customer("Ama", "0888111222");
        String id = credit(ama, 50, 0);
        // The description is blanked with raw SQL, because credit() always seeds "Sugar", to reach
        // the "No Description" text.
        off(() -> { db().getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE credits SET description = '' WHERE uuid = ?", new Object[]{id}); return null; });
        payment(id, 50);
        CustomerLedgerActivity a = launch(CustomerLedgerActivity.class, ama);
        RecyclerView rv = a.findViewById(R.id.recycler);
        await("ledger", () -> rv.getAdapter() != null && text(a, R.id.tvBalance).equals("MWK 0.00"));
        assertEquals(0xFF4CAF50, ((TextView) a.findViewById(R.id.tvBalance)).getCurrentTextColor());
        assertEquals("0888111222", text(a, R.id.tvCustomerPhone));
        // With createdAt 0 the row's date text is "-".
        assertEquals("-|No Description|Total: MWK 50.00|Paid: MWK 50.00|MWK 0.00|", rows(rv).get(0));
    }

    @Test
    public void ledgerWithoutSessionOpensLogin() {
        // With no session the ledger finishes itself and starts Login.
        CustomerLedgerActivity a = launch(CustomerLedgerActivity.class, "any");
        assertTrue(a.isFinishing());
        assertEquals(Login.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void deleteCustomerTakesCreditsAndPayments() throws Exception {
        session("active");
        String ama = customer("Ama", "");
        String kofi = customer("Kofi", "");
        // The first customer has a credit with a payment, and the second has a credit that must
        // survive the delete.
        payment(credit(ama, 100, 1), 40);
        credit(kofi, 70, 1);
        CustomerLedgerActivity a = launch(CustomerLedgerActivity.class, ama);
        await("header", () -> text(a, R.id.tvCustomerName).equals("Ama"));
        a.findViewById(R.id.btnDeleteCustomer).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog runs the delete. The looper is idled so the click's posted work
        // runs.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await("deleted", a::isFinishing);
        // The cascading foreign keys removed the customer's credit and, through it, the credit's
        // payment.
        assertNull(off(() -> db().customerDao().getCustomerByUuid(ama)));
        assertEquals(1, off(() -> db().creditDao().getByUser(user)).size());
        assertTrue(off(() -> db().paymentDao().getByUser(user)).isEmpty());
        await("sync", () -> StandInServer.backupOf(user) != null);
        // The backup sent after the delete lists only the remaining customer.
        assertEquals(1, StandInServer.backupOf(user).getJSONArray("customers").length());
    }
}

/*
 * Robolectric tests for adding credits and payments through AddCreditActivity and
 * AddPaymentActivity. They check validation errors, stored rows and toasts, and that a backup
 * reaches StandInServer afterwards. The payment tests fix how one payment is spread over unpaid
 * credits: oldest first, counting what earlier payments already covered, marking fully covered
 * credits paid, and dropping any amount beyond the total owed. The last test calls
 * SyncHelper.syncNow directly and checks the dates in the uploaded backup.
 */
package com.example.droidfx.miwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.droidfx.miwallet.activities.AddCreditActivity;
import com.example.droidfx.miwallet.activities.AddPaymentActivity;
import com.example.droidfx.miwallet.classes.SyncHelper;
import com.example.droidfx.miwallet.data.CreditEntity;
import com.example.droidfx.miwallet.data.PaymentEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

public class CreditPaymentTest extends AppTestBase {

    /** Types the amount (and description) and presses the screen's save or pay button. */
    private static TextView submit(Activity a, String amount, String description, int button) {
        TextView field = a.findViewById(R.id.etAmount);
        field.setText(amount);
        // A null description leaves that field untouched, which is how the payment screen, which
        // has no description field, is driven.
        if (description != null) ((TextView) a.findViewById(R.id.etDesc)).setText(description);
        a.findViewById(button).performClick();
        // The amount field is returned so callers can read the error set on it.
        return field;
    }

    @Test
    public void addCreditStoresUnpaidCreditAndSyncs() throws Exception {
        session("active");
        String ama = customer("Ama", "");
        AddCreditActivity a = launch(AddCreditActivity.class, ama);
        submit(a, "250.75", "Bread", R.id.btnSave);
        await("saved", a::isFinishing);
        assertEquals("Credit record saved", ShadowToast.getTextOfLatestToast());
        CreditEntity saved = off(() -> db().creditDao().getByUser(user)).get(0);
        assertEquals(ama, saved.customerUuid);
        assertEquals(250.75, saved.amount, 0);
        assertEquals("Bread", saved.description);
        assertEquals("unpaid", saved.status);
        // Saving is followed by a sync, shown by StandInServer holding a backup for this user.
        await("sync", () -> StandInServer.backupOf(user) != null);
    }

    @Test
    public void creditAmountMustBeANumberAndBlankDescriptionIsGeneral() throws Exception {
        session("active");
        String ama = customer("Ama", "");
        AddCreditActivity a = launch(AddCreditActivity.class, ama);
        // An empty amount and a lone "." each leave an error and keep the screen open, so all
        // three submits run on the same activity.
        assertEquals("Amount is required", submit(a, "", null, R.id.btnSave).getError().toString());
        assertEquals("Invalid number", submit(a, ".", null, R.id.btnSave).getError().toString());
        assertFalse(a.isFinishing());
        // A description of only spaces counts as blank.
        submit(a, "40", "   ", R.id.btnSave);
        await("saved", a::isFinishing);
        assertEquals("General Credit", off(() -> db().creditDao().getByUser(user)).get(0).description);
    }

    @Test
    public void addCreditWithoutSessionCloses() {
        // No session was written, so both screens finish during launch.
        assertTrue(launch(AddCreditActivity.class, "any").isFinishing());
        assertTrue(launch(AddPaymentActivity.class, "any").isFinishing());
    }

    private List<PaymentEntity> pay(String customerUuid, String amount) throws Exception {
        AddPaymentActivity a = launch(AddPaymentActivity.class, customerUuid);
        submit(a, amount, null, R.id.btnPay);
        await("paid", a::isFinishing);
        return off(() -> db().paymentDao().getByUser(user));
    }

    /**
     * Finds the credit by uuid among the user's credits. get() throws if there is none.
     */
    private String status(String creditUuid) throws Exception {
        return off(() -> db().creditDao().getByUser(user)).stream()
                .filter(c -> c.uuid.equals(creditUuid)).findFirst().get().status;
    }

    @Test
    public void paymentSettlesOldestCreditsFirst() throws Exception {
        session("active");
        String ama = customer("Ama", "");
        // The newer credit is inserted first, so settling order has to come from createdAt, not
        // from insertion order.
        String newer = credit(ama, 250, 2_000);
        String older = credit(ama, 200, 1_000);
        // Worked split: 300 pays 200 to the older credit, closing it, and the remaining 100 to the
        // newer one, which stays unpaid with 150 left.
        List<PaymentEntity> payments = pay(ama, "300");
        assertEquals("Payment processed and debts updated", ShadowToast.getTextOfLatestToast());
        assertEquals(2, payments.size());
        for (PaymentEntity p : payments) {
            assertEquals(p.creditUuid.equals(older) ? 200 : 100, p.amountPaid, 0);
        }
        assertEquals("paid", status(older));
        assertEquals("unpaid", status(newer));
        await("sync", () -> StandInServer.backupOf(user) != null);
    }

    @Test
    public void paymentCountsEarlierPaymentsAndDropsSurplus() throws Exception {
        session("active");
        String ama = customer("Ama", "");
        // Worked case: the credits owe 0 (200 paid of 200) and 250 (50 paid of 300). The first
        // still has status unpaid, so it's marked paid with no new payment. The second gets one
        // payment of 250, making 3 payment rows totalling 200 + 50 + 250 = 500. The other 750 of
        // the 1000 isn't recorded, leaving total owing at 0.
        String covered = credit(ama, 200, 1_000);
        payment(covered, 200);
        String partPaid = credit(ama, 300, 2_000);
        payment(partPaid, 50);
        List<PaymentEntity> payments = pay(ama, "1000");
        assertEquals(3, payments.size());
        assertEquals(250 + 250, payments.stream().mapToDouble(p -> p.amountPaid).sum(), 0);
        assertEquals("paid", status(covered));
        assertEquals("paid", status(partPaid));
        assertEquals(0, off(() -> db().dashboardDao().getDashboard()).totalOwing, 0);
    }

    @Test
    public void paymentAmountMustBeANumber() throws Exception {
        session("active");
        String ama = customer("Ama", "");
        credit(ama, 100, 1);
        AddPaymentActivity a = launch(AddPaymentActivity.class, ama);
        assertEquals("Please enter amount", submit(a, "", null, R.id.btnPay).getError().toString());
        assertEquals("Invalid number", submit(a, ".", null, R.id.btnPay).getError().toString());
        // Neither invalid attempt stored a payment.
        assertTrue(off(() -> db().paymentDao().getByUser(user)).isEmpty());
    }

    @Test
    public void instantSyncSendsAllSetsWithDates() throws Exception {
        session("active");
        String ama = customer("Ama", "0888111222");
        // One customer, one credit and one 30 payment, each with its own fixed epoch time, give
        // three dated records to compare.
        payment(credit(ama, 90, 1_700_000_200_000L), 30);
        SyncHelper.syncNow(app, user);
        await("sync", () -> StandInServer.backupOf(user) != null);
        JSONObject backup = StandInServer.backupOf(user);
        // Expected values are the seeded epoch millis formatted in this pattern in the JVM's
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(format.format(new Date(1_700_000_000_000L)),
                backup.getJSONArray("customers").getJSONObject(0).getString("created_at"));
        assertEquals(format.format(new Date(1_700_000_200_000L)),
                backup.getJSONArray("credits").getJSONObject(0).getString("created_at"));
        JSONObject payment = backup.getJSONArray("payments").getJSONObject(0);
        assertEquals(format.format(new Date(1_700_000_500_000L)), payment.getString("payment_date"));
        assertEquals(30, payment.getDouble("amount_paid"), 0);
    }
}

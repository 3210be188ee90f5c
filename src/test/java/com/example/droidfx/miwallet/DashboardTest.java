package com.example.droidfx.miwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.droidfx.miwallet.activities.AddCustomerActivity;
import com.example.droidfx.miwallet.activities.CustomersActivity;
import com.example.droidfx.miwallet.activities.DashboardActivity;
import com.example.droidfx.miwallet.activities.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends AppTestBase {

    @Test
    public void launchWithoutSessionOpensLogin() {
        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class, tap).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(Login.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void dashboardShowsCountsAndReloads() throws Exception {
        session("active");
        String ama = customer("Ama", "0888111222");
        String credit = credit(ama, 1000, 1);
        credit(ama, 500.5, 2);
        payment(credit, 1000);
        off(() -> { db().creditDao().markPaid(credit); return null; });
        DashboardActivity a = launch(DashboardActivity.class, null);
        await("counts", () -> text(a, R.id.tvCustomers).equals("Customers: 1"));
        assertEquals("Ama Phiri", text(a, R.id.tvUserName));
        assertEquals("Open credits: 1", text(a, R.id.tvCredits));
        assertEquals("MWK 500.50", text(a, R.id.tvOwing));
        assertEquals("Last Backup: Never", text(a, R.id.tvLastSync));

        customer("Kofi", "");
        a.findViewById(R.id.btnrefresh).performClick();
        await("refresh", () -> text(a, R.id.tvCustomers).equals("Customers: 2"));
        customer("Esi", "");
        pull((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshDashboard));
        await("pull", () -> text(a, R.id.tvCustomers).equals("Customers: 3"));

        a.findViewById(R.id.tvPrivacy).performClick();
        assertEquals("https://credit-app.example/privacy", next(a).getDataString());
        a.findViewById(R.id.tvTerms).performClick();
        assertEquals("https://credit-app.example/terms", next(a).getDataString());
        a.findViewById(R.id.cardAddCustomer).performClick();
        assertEquals(AddCustomerActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.cardViewCustomers).performClick();
        assertEquals(CustomersActivity.class.getName(), next(a).getComponent().getClassName());
        assertFalse(a.isFinishing());
    }
}

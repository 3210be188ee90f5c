/*
 * Shows a customer's credit entries in a RecyclerView, one item_ledger row per CreditLedgerRow,
 * with date, description, total, paid and remaining balance. The adapter keeps the list it is
 * given and never changes it, so the caller must notify the adapter when that list's contents
 * change. Each bind writes every view, including the balance colour, because recycled holders
 * still carry the previous row's text and colour.
 */
package com.example.droidfx.miwallet.classes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.droidfx.miwallet.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreditLedgerAdapter extends RecyclerView.Adapter<CreditLedgerAdapter.Holder> {

    /**
     * Held by reference rather than copied; getItemCount and onBindViewHolder read it directly.
     */
    private final List<CreditLedgerRow> list;

    /**
     * One formatter shared by every bind; the pattern gives day, short month name, year and
     * 24-hour time in the device locale.
     */
    private final SimpleDateFormat df =
            new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());

    public CreditLedgerAdapter(List<CreditLedgerRow> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ledger, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        CreditLedgerRow row = list.get(position);

        // Format date (safe)
        String dateText;
        // Zero or negative timestamps count as missing and show "-" instead of a date near the
        // epoch.
        if (row.createdAt > 0) {
            dateText = df.format(new Date(row.createdAt));
        } else {
            dateText = "-";
        }
        h.tvDate.setText(dateText);

        // Description
        if (row.description == null || row.description.isEmpty()) {
            h.tvDescription.setText("No Description");
        } else {
            h.tvDescription.setText(row.description);
        }

        // Amounts
        h.tvAmount.setText("Total: " + formatMoney(row.amount));
        h.tvPaid.setText("Paid: " + formatMoney(row.paid));

        // Balance display
        h.tvBalance.setText(formatMoney(row.balance));

        // Green when settled, red while still owing
        if (row.balance <= 0) {
            // A balance of zero or below counts as settled and turns green, so an overpaid balance
            // of -100 is green too.
            h.tvBalance.setTextColor(h.itemView.getContext().getResources()
                    .getColor(android.R.color.holo_green_dark));
        } else {
            h.tvBalance.setTextColor(h.itemView.getContext().getResources()
                    .getColor(R.color.ledger_red));
        }
    }

    /**
     * Prefixes the currency and groups thousands with two decimals in the device locale, so 1234.5
     * becomes "MWK 1,234.50" in an English locale.
     */
    private String formatMoney(double amount) {
        return "MWK " + String.format(Locale.getDefault(), "%,.2f", amount);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the five text views once per inflated row, so binds do not search the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView tvDescription, tvDate, tvAmount, tvPaid, tvBalance;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvPaid = itemView.findViewById(R.id.tvPaid);
            tvBalance = itemView.findViewById(R.id.tvBalance);
        }
    }
}

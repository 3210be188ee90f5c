/*
 * Lists customers with their phone and total owed, and passes a tapped row to the OnClick callback
 * given at construction. The shown list can be swapped whole through filterList, which makes the
 * adapter redraw every item. Rows come from item_customer, and each bind sets every field, so
 * recycled holders never show an earlier customer's data.
 */
package com.example.droidfx.miwallet.classes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.droidfx.miwallet.R;

import java.util.List;
import java.util.Locale;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.Holder> {

    /**
     * Not final because filterList replaces it; the adapter keeps the caller's list rather than a
     * copy.
     */
    private List<CustomerBalanceRow> list;
    private final OnClick onClick;

    /**
     * Receives the row object bound to the tapped item, so the caller gets its customerUuid and
     * balance directly.
     */
    public interface OnClick { void onClick(CustomerBalanceRow row); }

    public CustomerAdapter(List<CustomerBalanceRow> list, OnClick onClick) {
        this.list = list;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_customer, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        CustomerBalanceRow row = list.get(position);

        // Name
        h.tvName.setText(row.name);

        // Phone
        if (row.phone != null && !row.phone.isEmpty()) {
            h.tvPhone.setText(row.phone);
            // Visibility is reset here because a recycled holder may have been hidden by an
            // earlier row that had no phone.
            h.tvPhone.setVisibility(View.VISIBLE);
        } else {
            h.tvPhone.setVisibility(View.GONE);
        }

        // Owing amount
        String owingText = String.format(Locale.getDefault(), "%,.2f", row.totalOwing);
        // A totalOwing of 2500 shows as "Owing: MWK 2,500.00" in an English locale.
        h.tvOwing.setText("Owing: MWK " + owingText);

        // Click
        h.itemView.setOnClickListener(v -> onClick.onClick(row));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** Replaces the displayed list */
    public void filterList(List<CustomerBalanceRow> filteredList) {
        // Takes the new list by reference, so later changes the caller makes to it show only after
        // another notify.
        this.list = filteredList;
        // The old and new lists are not compared, so every visible row is rebound.
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName, tvPhone, tvOwing;

        public Holder(@NonNull View v) {
            super(v);
            tvName = v.findViewById(R.id.tvCustomerName);
            tvPhone = v.findViewById(R.id.tvCustomerPhone);
            tvOwing = v.findViewById(R.id.tvOwingAmount);
        }
    }
}

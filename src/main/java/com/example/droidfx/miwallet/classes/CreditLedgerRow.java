/*
 * Holds one credit's description, total, amount paid, balance and creation time in milliseconds,
 * as read by CreditLedgerAdapter.
 */
package com.example.droidfx.miwallet.classes;

public class CreditLedgerRow {
    public String creditUuid;
    public String description;
    public double amount;
    public double paid;
    public double balance;
    public long createdAt;
}

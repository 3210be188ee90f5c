/*
 * Holds one customer's id, name, optional phone and total amount owed, as shown by
 * CustomerAdapter.
 */
package com.example.droidfx.miwallet.classes;

public class CustomerBalanceRow {
    public String customerUuid;
    public String name;
    public String phone;
    public double totalOwing;
}

/*
 * Holds summary figures: the customer count, the open credit count and the total amount owed.
 */
package com.example.droidfx.miwallet.classes;

public class DashboardRow {
    public int customers;
    public int openCredits;
    public double totalOwing;
}

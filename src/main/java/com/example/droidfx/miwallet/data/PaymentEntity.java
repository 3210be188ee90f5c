/*
 * Room row for a payment, keyed by a string uuid and tied to its credit through creditUuid, which
 * is indexed for the foreign key and the per-credit sums.
 */
package com.example.droidfx.miwallet.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A payment made on one credit; deleting the credit deletes it.
 */
@Entity(tableName = "payments",
        foreignKeys = @ForeignKey(entity = CreditEntity.class, parentColumns = "uuid",
                childColumns = "creditUuid", onDelete = ForeignKey.CASCADE),
        indices = @Index("creditUuid"))
public class PaymentEntity {
    @PrimaryKey
    @NonNull
    public String uuid = "";
    public String userUuid;
    public String creditUuid;
    /**
     * Summed per credit and over all payments by the DAO queries that derive balances.
     */
    public double amountPaid;
    public long paymentDate;
    public long createdAt;
    public int syncStatus;
}

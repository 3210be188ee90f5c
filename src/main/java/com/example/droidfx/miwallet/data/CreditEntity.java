package com.example.droidfx.miwallet.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A credit given to a customer; status is "unpaid" when added and "paid" once covered. Deleting
 * the customer deletes it.
 */
@Entity(tableName = "credits",
        foreignKeys = @ForeignKey(entity = CustomerEntity.class, parentColumns = "uuid",
                childColumns = "customerUuid", onDelete = ForeignKey.CASCADE),
        indices = @Index("customerUuid"))
public class CreditEntity {
    @PrimaryKey
    @NonNull
    public String uuid = "";
    /**
     * Must name an existing customer or the foreign key rejects the insert.
     */
    public String customerUuid;
    public String userUuid;
    public double amount;
    public String description;
    public String status;
    public long createdAt;
    public int syncStatus;
}

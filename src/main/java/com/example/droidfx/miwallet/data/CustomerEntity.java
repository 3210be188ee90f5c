package com.example.droidfx.miwallet.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A customer of the signed-in user; createdAt is epoch milliseconds.
 */
@Entity(tableName = "customers")
public class CustomerEntity {
    @PrimaryKey
    @NonNull
    public String uuid = "";
    /**
     * Rows belong to one user through this column; getByUser and deleteByUser filter on it.
     */
    public String userUuid;
    public String name;
    public String phone;
    public long createdAt;
    public int syncStatus;
}

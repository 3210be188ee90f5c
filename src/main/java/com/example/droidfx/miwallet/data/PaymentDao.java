/*
 * Room access to the payments table, by user for bulk reads and deletes and by credit for the
 * total paid on it.
 */
package com.example.droidfx.miwallet.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PaymentDao {
    @Insert
    void insert(PaymentEntity payment);

    @Query("SELECT * FROM payments WHERE userUuid = :userUuid")
    List<PaymentEntity> getByUser(String userUuid);

    @Query("DELETE FROM payments WHERE userUuid = :userUuid")
    void deleteByUser(String userUuid);

    /**
     * IFNULL makes a credit with no payments total 0 rather than NULL, which the double return
     * type couldn't hold.
     */
    @Query("SELECT IFNULL(SUM(amountPaid), 0) FROM payments WHERE creditUuid = :creditUuid")
    double totalPaid(String creditUuid);
}

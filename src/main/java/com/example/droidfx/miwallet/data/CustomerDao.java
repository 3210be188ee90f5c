/*
 * Room access to the customers table, plus two balance queries that compute each customer's total
 * owing in SQL. Both queries splice the OWING expression into their select list, which sums
 * credits and the payments linked to them through the credits join.
 */
package com.example.droidfx.miwallet.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.droidfx.miwallet.classes.CustomerBalanceRow;

import java.util.List;

@Dao
public interface CustomerDao {
    /** A customer's credits less the payments made on them. */
    String OWING = "IFNULL((SELECT SUM(amount) FROM credits WHERE customerUuid = c.uuid), 0)"
            + " - IFNULL((SELECT SUM(p.amountPaid) FROM payments p"
            + " JOIN credits cr ON p.creditUuid = cr.uuid WHERE cr.customerUuid = c.uuid), 0)";

    @Insert
    void insert(CustomerEntity customer);

    @Delete
    void delete(CustomerEntity customer);

    @Query("SELECT * FROM customers WHERE userUuid = :userUuid")
    List<CustomerEntity> getByUser(String userUuid);

    @Query("DELETE FROM customers WHERE userUuid = :userUuid")
    void deleteByUser(String userUuid);

    @Query("SELECT * FROM customers WHERE uuid = :uuid")
    CustomerEntity getCustomerByUuid(String uuid);

    /**
     * Every customer is listed, including those without credits, whose two IFNULLs give 0 - 0. For
     * example, a 1000 credit with a 250 payment gives 750. Names are sorted ignoring case.
     */
    @Query("SELECT c.uuid AS customerUuid, c.name, c.phone, " + OWING + " AS totalOwing"
            + " FROM customers c ORDER BY c.name COLLATE NOCASE")
    List<CustomerBalanceRow> getAllCustomerBalances();

    /**
     * Room returns null for this single-row query when no customer has the given uuid.
     */
    @Query("SELECT c.uuid AS customerUuid, c.name, c.phone, " + OWING + " AS totalOwing"
            + " FROM customers c WHERE c.uuid = :uuid")
    CustomerBalanceRow getCustomerBalanceByUuid(String uuid);
}

/*
 * Room database over the customers, credits and payments tables, with one DAO per table plus
 * DashboardDao, which reads across all three. getInstance builds the single instance lazily from
 * the application context, using double-checked locking.
 */
package com.example.droidfx.miwallet.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {CustomerEntity.class, CreditEntity.class, PaymentEntity.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // volatile so that a thread passing the unlocked null check sees a fully built database.
    private static volatile AppDatabase instance;

    public abstract CustomerDao customerDao();

    public abstract CreditDao creditDao();

    public abstract PaymentDao paymentDao();

    public abstract DashboardDao dashboardDao();

    /** One database per process. */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "omnipos.db").build();
                }
            }
        }
        return instance;
    }
}

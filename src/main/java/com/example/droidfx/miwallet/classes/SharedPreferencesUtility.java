/*
 * Keeps the signed-in user's profile as string values in one private preferences file.
 * saveUserData copies selected fields from a server JSON response in one batch, while the getters
 * read single keys back and return an empty string for any key never stored. Each setter writes
 * and applies one key on its own. Some keys differ from the method names: the account number is
 * stored under "phone" and the location under "address".
 */
package com.example.droidfx.miwallet.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.droidfx.miwallet.common.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtility {

    /**
     * Every instance opens this same file, so values written through one instance are visible to
     * all the others.
     */
    private static final String PREFS_NAME = "mypreference";
    private SharedPreferences sharedPreferences;

    public SharedPreferencesUtility(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Accepts either a wrapper holding a "user" object or the user object itself, and writes only
     * the fields it finds.
     */
    public void saveUserData(JSONObject response) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {

            // Fields may be nested under "user" or sit at the top level
            JSONObject user = response.has("user") ? response.getJSONObject("user") : response;

            // Keys absent from the response are left untouched, so an older stored value stays
            // instead of being cleared.
            if (user.has("account_id")) editor.putString("account_id", user.getString("account_id"));
            if (user.has("first_name")) editor.putString("first_name", user.getString("first_name"));
            if (user.has("points")) editor.putString("points", user.getString("points"));
            if (user.has("status")) editor.putString("status", user.getString("status"));
            if (user.has("email")) editor.putString("email", user.getString("email"));
            if (user.has("phone")) editor.putString("phone", user.getString("phone"));
            if (user.has("last_name")) editor.putString("last_name", user.getString("last_name"));
            if (user.has("address")) editor.putString("address", user.getString("address"));
            // getString turns numeric JSON values into text, so a latitude sent as a number is
            // stored as its string form.
            if (user.has("latitude")) editor.putString("latitude", user.getString("latitude"));
            if (user.has("longitude")) editor.putString("longitude", user.getString("longitude"));

            // Applied only after all fields are read, so a JSON error partway through saves none
            // of them; apply writes to disk in the background.
            editor.apply();

        } catch (JSONException e) {
            // A failure, such as "user" not being an object, is only logged; nothing is stored and
            // the caller is not told.
            Log.e("JSONException", "Error saving data to SharedPreferences", e);
        }
    }

    // Getter methods
    public String getAccountNumber() {
        // Reads the "phone" key, the same one saveUserData fills from the response's phone field.
        return sharedPreferences.getString("phone", "");
    }

    public String getAccountId() {
        return sharedPreferences.getString("account_id", "");
    }

    public String getUserName() {
        return sharedPreferences.getString("first_name", "");
    }

    public String getLastName() {
        return sharedPreferences.getString("last_name", "");
    }

    public String getAccountPoints() {
        return sharedPreferences.getString("points", "");
    }

    public String getEmail() {
        return sharedPreferences.getString("email", "");
    }

    public String getAccountStatus() {
        return sharedPreferences.getString("status", "");
    }

    public String getLongitude() {
        return sharedPreferences.getString("longitude", "");
    }

    public String getAddress() {
        return sharedPreferences.getString("address", "");
    }   

    public String getLatitude() {
        return sharedPreferences.getString("latitude", "");
    }

    // Setter methods
    public void setAccountNumber(String accountNumber) {
        // Writes the "phone" key, replacing any phone number saved by saveUserData.
        sharedPreferences.edit().putString("phone", accountNumber).apply();
    }
    public void setAccountId(String accountId) {
        sharedPreferences.edit().putString("account_id", accountId).apply();
    }

    public void setUserName(String userName) {
        sharedPreferences.edit().putString("first_name", userName).apply();
    }

    public void setAccountPoints(String accountPoints) {
        sharedPreferences.edit().putString("points", accountPoints).apply();
    }

    public void setAccountStatus(String accountStatus) {
        sharedPreferences.edit().putString("status", accountStatus).apply();
    }

    /**
     * Stores the location under "address", which getAddress reads back.
     */
    public void setLocation(String location) {
        sharedPreferences.edit().putString("address", location).apply();
    }
}

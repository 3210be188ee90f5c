/*
 * Validates the phone and password fields and posts them as a JSON body with Volley to the URL in
 * signin_url_live. On a response with a non-empty user_uuid it writes the session to private
 * preferences, passes the whole response to SharedPreferencesUtility.saveUserData, opens
 * DashboardActivity and finishes. The sign-in button is disabled while the request is in flight.
 * failed() re-enables it and shows a toast, both for a response without user_uuid and for any
 * Volley error, so the user can try again.
 */
package com.example.droidfx.miwallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.droidfx.miwallet.R;
import com.example.droidfx.miwallet.classes.SharedPreferencesUtility;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: posts phone and password to the sign-in service and, on success, stores the
 * session in the "omnipos" preferences and opens the dashboard.
 */
public class Login extends AppCompatActivity {

    private TextInputEditText phoneEmail, password;
    private MaterialButton signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        phoneEmail = findViewById(R.id.phoneEmail);
        password = findViewById(R.id.password);
        signin = findViewById(R.id.signin);

        signin.setOnClickListener(v -> signIn());
    }

    private void signIn() {
        // The phone is trimmed but the password is not, so spaces at either end of a password are
        // sent as typed.
        String phone = phoneEmail.getText().toString().trim();
        String pass = password.getText().toString();

        // Validation stops at the first empty field, phone before password, and nothing is sent.
        if (phone.isEmpty()) {
            phoneEmail.setError("Phone number is required");
            return;
        }
        if (pass.isEmpty()) {
            password.setError("Password is required");
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("password", pass);
        } catch (JSONException e) {
            // If the body can't be built the method returns quietly, and the button is still
            // enabled because it hasn't been disabled yet.
            return;
        }

        // Disabled before sending so repeated taps can't queue duplicate requests. Each callback
        // outcome either calls failed(), which re-enables it, or finishes the activity.
        signin.setEnabled(false);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                getString(R.string.signin_url_live), body,
                response -> {
                    // A response without user_uuid yields the empty default and counts as a failed
                    // sign-in.
                    String userUuid = response.optString("user_uuid", "");
                    if (userUuid.isEmpty()) {
                        failed();
                        return;
                    }
                    // A missing name or subscription_status falls back to "Valued User" or
                    // "trial". apply() writes asynchronously, before the dashboard starts.
                    getSharedPreferences("omnipos", MODE_PRIVATE).edit()
                            .putString("user_uuid", userUuid)
                            .putString("name", response.optString("name", "Valued User"))
                            .putString("subscription_status", response.optString("subscription_status", "trial"))
                            .apply();
                    new SharedPreferencesUtility(this).saveUserData(response);
                    startActivity(new Intent(this, DashboardActivity.class));
                    finish();
                },
                error -> failed());
        // A new request queue is created on each sign-in attempt.
        Volley.newRequestQueue(this).add(request);
    }

    private void failed() {
        signin.setEnabled(true);
        Toast.makeText(this, "Sign in failed. Check your phone and password.", Toast.LENGTH_SHORT).show();
    }
}

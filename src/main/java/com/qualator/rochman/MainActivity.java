/*
 * Sign-in screen. The button handler checks that both fields are filled, then signIn posts them as
 * form fields through a Volley queue owned by this activity. The JSON reply either starts
 * Agent_Profile with the same email and password plus a change-password flag, or shows the
 * backend's message. Transport failures map to short toasts by Volley error class. The button
 * stays disabled from the post until either listener runs, so a login cannot be posted twice from
 * one tap sequence.
 */
package com.qualator.rochman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher and sign-in screen. The credentials are checked with the login call before
 * Agent_Profile is started with them; a refused login stays here with the backend's message.
 */
public class MainActivity extends AppCompatActivity {

    EditText editEmail, editPassword;
    Button btnSignIn;
    /**
     * One queue per activity instance, created in onCreate; signIn relies on it being set before
     * any click.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        editEmail = (EditText) findViewById(R.id.editEmailMain);
        editPassword = (EditText) findViewById(R.id.editPasswordMain);
        btnSignIn = (Button) findViewById(R.id.btnSignInMain);
        queue = Volley.newRequestQueue(this);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed before the empty check, so "  " counts as empty; the
                // password is checked and sent exactly as typed, spaces included.
                String email = editEmail.getText().toString().trim();
                String password = editPassword.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Enter your email and password", Toast.LENGTH_SHORT).show();
                    return;
                }
                signIn(email, password);
            }
        });
    }

    /**
     * Posts email and password to the login call. {"success": true, "change_password": "yes"|"no"}
     * starts Agent_Profile; success false shows "message".
     */
    private void signIn(final String email, final String password) {
        // Disabled before queuing so a second tap cannot post twice; both the response and error
        // listeners turn it back on, including when the reply fails to parse.
        btnSignIn.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/apps/sales/_updated_login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                btnSignIn.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply without "success", or without "change_password" on success, throws
                    // JSONException and lands in the Parse Error toast with no screen started.
                    // Volley delivers these callbacks on the main thread, so views can be touched
                    // here.
                    if (jsonObject.getBoolean("success")) {
                        Intent intent = new Intent(MainActivity.this, Agent_Profile.class);
                        intent.putExtra("email", email);
                        intent.putExtra("password", password);
                        // Any value other than exactly "yes", e.g. "YES" or "no", becomes "no".
                        intent.putExtra("openChangePassword", jsonObject.getString("change_password").equals("yes") ? "yes" : "no");
                        // A fresh main screen for this account, also after a log out.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                btnSignIn.setEnabled(true);
                // TimeoutError and NoConnectionError are tested first because NoConnectionError is
                // a subclass of NetworkError; moving the NetworkError branch above would show
                // "Network Error!" for a missing connection. A plain VolleyError matches no branch
                // and shows nothing.
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "No Network!", Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("email", email);
                map.put("password", password);
                return map;
            }
        };
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier; set
        // before add so the queue uses it for this request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}

/*
 * Builds a password-change AlertDialog whose CHANGE button is rewired in onStart to check the
 * three fields and, only when they pass, call changePassword. changePassword posts the agent's
 * email and both passwords with Volley and hands the server's message to the Callback. On success
 * it writes the new password into the host activity's intent and into any activity-level fragment
 * arguments that already hold one, then dismisses. The lockExit argument, read once in
 * onCreateDialog, decides whether the dialog can be left without a successful change.
 */
package com.qualator.rochman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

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
 * Changes the signed-in agent's password (current, new, confirm). Argument "lockExit" "yes" means
 * the password must change: the dialog then cannot be cancelled and shows no close button until a
 * change succeeds. The backend's answer is reported through the Callback.
 */
public class Settings_Dialog extends AppCompatDialogFragment {

    public interface Callback {
        void onActionClick(String s);
    }

    /**
     * Optional. While it is null, the server's message is dropped and only network errors are
     * shown, as toasts.
     */
    private Callback callback;
    EditText editCurrent, editNew, editConfirm;
    /**
     * A new queue is made each time the dialog is created.
     */
    RequestQueue queue;
    View view;

    /**
     * Sets no arguments, so lockExit reads false unless the caller adds a "lockExit" argument
     * before showing the dialog.
     */
    public static Settings_Dialog newInstance() {
        return new Settings_Dialog();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);

        editCurrent = view.findViewById(R.id.editCurrentPasswordSettings);
        editNew = view.findViewById(R.id.editNewPasswordSettings);
        editConfirm = view.findViewById(R.id.editConfirmPasswordSettings);
        queue = Volley.newRequestQueue(getActivity());

        // Missing arguments, or any value other than "yes", give false, so by default the dialog
        // can be closed.
        boolean lockExit = getArguments() != null && "yes".equals(getArguments().getString("lockExit"));

        builder.setView(view)
                .setTitle(lockExit ? "Change your password to continue" : "Change password")
                .setPositiveButton("CHANGE", new DialogInterface.OnClickListener() {
                    // real handling is attached in onStart so the dialog can stay open
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // With no negative button and setCancelable(false), the only way out is a successful
        // change, which calls dismiss().
        if (!lockExit) {
            builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        // Back and taps outside close the dialog only when the change is not required.
        setCancelable(!lockExit);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getButton returns the button only once the dialog has been shown, which super.onStart()
        // does, so this lookup must come after that call.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // Replacing the button's View listener stops AlertDialog from dismissing on tap. The
            // dialog now closes only through dismiss() in changePassword or through the CLOSE
            // button.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String current = editCurrent.getText().toString();
                    String newPassword = editNew.getText().toString();
                    String confirm = editConfirm.getText().toString();
                    // An empty field is checked before a mismatch, so it takes priority. Spaces
                    // count as content, so "  " passes. Example: new "abc" with confirm "abd"
                    // shows "Passwords do not match" and sends nothing.
                    if (current.isEmpty() || newPassword.isEmpty() || confirm.isEmpty()) {
                        Toast.makeText(getContext(), "Fill in all the fields", Toast.LENGTH_SHORT).show();
                    } else if (!newPassword.equals(confirm)) {
                        Toast.makeText(getContext(), "Passwords do not match", Toast.LENGTH_SHORT).show();
                    } else {
                        changePassword(current, newPassword);
                    }
                }
            });
        }
    }

    /**
     * Posts email (the host activity's extra), password (current) and new_password. The answer
     * {"success": bool, "message": "..."} is reported through the callback; only success closes.
     */
    private void changePassword(final String current, final String newPassword) {
        // Read from the host activity's intent when the button is tapped.
        final String email = getActivity().getIntent().getStringExtra("email");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/change_password.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // A body that is not JSON, or that lacks "success" or "message", throws
                    // JSONException before the callback runs. Nothing is then reported and the
                    // dialog stays open.
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    if (callback != null) {
                        // The message is reported for failures too, for example a wrong current
                        // password; only the success flag decides whether the dialog closes.
                        callback.onActionClick(message);
                    }
                    if (success) {
                        // Later calls that post the password (the login refresh of the Leads tab,
                        // the zones of the Listing tab) read it from these places.
                        if (getActivity() != null) {
                            getActivity().getIntent().putExtra("password", newPassword);
                            // getFragments lists only fragments added to the activity's own
                            // manager, so nested child fragments are not updated. Only fragments
                            // whose arguments already contain "password" are changed.
                            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                Bundle arguments = fragment.getArguments();
                                if (arguments != null && arguments.containsKey("password")) {
                                    arguments.putString("password", newPassword);
                                }
                            }
                        }
                        // Runs after the callback, so the host already has the message when the
                        // dialog leaves.
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() != null) {
                    // Timeout and no-connection are tested before NetworkError because Volley's
                    // NoConnectionError is a NetworkError. Any other error type shows no toast,
                    // and the getContext() check skips toasts once the dialog is detached.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", current);
                params.put("new_password", newPassword);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}

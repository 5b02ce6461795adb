/*
 * Shows a spec's type, brief, detail and number from the arguments in an AlertDialog, and a tap on
 * UPDATE posts the edited values. On {"success":true} the new detail text goes to whichever host
 * listener onAttach found, and then the dialog closes. On any other answer, a network error or a
 * parse failure, it stays open for another try. onAttach and onDetach tie the two listener fields
 * to the host's lifetime.
 */
package com.qualator.rochman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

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
 * Edits one spec of a listing. Arguments: specs_id, specs_type, specs_brief, specs_detail,
 * specs_number, listing_id, agent_id. Once saved, the host hears of it through FragToActivity
 * or FragmentAListener, whichever it implements.
 */
public class SpecsEditFragment extends AppCompatDialogFragment {

    View view;
    TextView txtType;
    EditText edtBrief, edtDetail, edtNumber;
    /**
     * The fragment's arguments, kept so getParams can post the ids and the type, which the form
     * does not edit.
     */
    Bundle extras;
    RequestQueue queue;
    FragToActivity fragToActivity;
    /**
     * Either, both or neither may be set, depending on which interfaces the host implements; both
     * are cleared on detach.
     */
    FragmentAListener fragmentAListener;

    String updateSpecUrl = "https://sales.example/apps/sales/update_spec.php";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_specs_edit, null);

        // Cancel has an empty listener and closes the dialog through AlertDialog's default
        // behaviour, without posting anything.
        builder.setView(view)
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    // real handling is attached in onStart so the dialog stays open until the answer
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        txtType = view.findViewById(R.id.textTypeSpecsEdit);
        edtBrief = view.findViewById(R.id.editBriefSpecsEdit);
        edtDetail = view.findViewById(R.id.editDetailSpecsEdit);
        edtNumber = view.findViewById(R.id.editNumberSpecsEdit);
        queue = Volley.newRequestQueue(getContext());

        // Arguments must be present. A missing key leaves its field empty, since getString returns
        // null. The type sits in a TextView, cannot be edited and is posted back unchanged.
        extras = getArguments();
        txtType.setText(extras.getString("specs_type"));
        edtBrief.setText(extras.getString("specs_brief"));
        edtDetail.setText(extras.getString("specs_detail"));
        edtNumber.setText(extras.getString("specs_number"));

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button exists only once super.onStart() has shown the dialog, so this lookup must
        // come after that call.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSpec();
                }
            });
        }
    }

    /**
     * Posts the spec and expects {"success":true}.
     */
    private void updateSpec() {
        // Shown before the request and dismissed first in both the response and error listeners,
        // so it closes whatever the outcome.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Updating...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, updateSpecUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing "success" key throws and lands in the catch. The progress dialog
                    // is already gone by then, no toast shows and the edit dialog stays open.
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getContext(), "Updated", Toast.LENGTH_SHORT).show();
                        // Only the detail text is passed on, read from its field after the save;
                        // the brief and number are not reported.
                        String detail = edtDetail.getText().toString();
                        if (fragToActivity != null) {
                            fragToActivity.sendBack(detail);
                        }
                        if (fragmentAListener != null) {
                            fragmentAListener.onInputASent(detail);
                        }
                        // Called after both listeners, so the host already has the new detail when
                        // the dialog leaves.
                        dismiss();
                    } else {
                        // A false success keeps the dialog open with its edits, so UPDATE can be
                        // tapped again.
                        Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    // NoConnectionError extends NetworkError in Volley, so it must be tested
                    // first. Error types not listed here show no toast.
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
                // Volley calls getParams when it builds the request body, so the fields are read
                // at that point. The brief field is posted under the key specs_name.
                Map<String, String> params = new HashMap<>();
                params.put("specs_id", extras.getString("specs_id"));
                params.put("specs_type", extras.getString("specs_type"));
                params.put("specs_name", edtBrief.getText().toString());
                params.put("specs_detail", edtDetail.getText().toString());
                params.put("specs_number", edtNumber.getText().toString());
                params.put("listing_id", extras.getString("listing_id"));
                params.put("agent_id", extras.getString("agent_id"));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host implements one of the two (ListingSpecsActivity or Listing_Info).
        if (context instanceof FragToActivity) {
            // Checked separately, so a host that implements both interfaces is told through both.
            fragToActivity = (FragToActivity) context;
        }
        if (context instanceof FragmentAListener) {
            fragmentAListener = (FragmentAListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a response arriving after detach does not call into a host that is gone.
        fragToActivity = null;
        fragmentAListener = null;
    }

    /**
     * ListingSpecsActivity reloads its specs.
     */
    public interface FragToActivity {
        /**
         * Receives the saved detail text.
         */
        void sendBack(String message);
    }

    /**
     * Listing_Info passes the input on to Fragment_ListingSpecs.
     */
    public interface FragmentAListener {
        /**
         * Receives the saved detail text as a CharSequence.
         */
        void onInputASent(CharSequence input);
    }
}

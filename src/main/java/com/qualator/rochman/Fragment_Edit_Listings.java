/*
 * Edits one listing in a dialog form prefilled from the arguments, posts every field to the
 * backend, and passes the raw answer to the target fragment. onCreateDialog inflates the form,
 * fills it and wires the Specs button. onStart then replaces the SAVE button's click handler so
 * that it checks the title and calls updateListing without closing the dialog. A successful answer
 * that holds a "projects" object goes through sendResult, which calls the target's sendFragData
 * and onActivityResult and only then dismisses the dialog. onAttach takes the interface from the
 * target fragment; a target of another type fails the attach with a ClassCastException.
 */
package com.qualator.rochman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * Edits one listing. The arguments prefill the form; the backend's answer
 * {"projects":{"project_name":[...]}} goes back to the target fragment through sendFragData and
 * onActivityResult.
 */
public class Fragment_Edit_Listings extends AppCompatDialogFragment {

    public static String TAG = Fragment_Edit_Listings.class.getSimpleName();

    View view;
    EditText edtTitle, edtType, edtCategory, edtFor, edtUnitTypes, edtTotalUnits, edtCountry, edtTown, edtCounty, edtLatitude, edtLongitude;
    TextView txtListingName;
    Button btnSpecs;
    Bundle extras;
    RequestQueue queue;
    /**
     * Set in onAttach from the target fragment; it is null when no target was set.
     */
    FragmentEditToActivity fragmentEditToActivity;

    String updateListingUrl = "https://sales.example/apps/sales/update_listing.php";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent because the AlertDialog takes the view through setView.
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_listings, null);

        // The Cancel listener is empty; the builder's default behaviour closes the dialog when the
        // button is clicked.
        builder.setView(view)
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    // real handling is attached in onStart so the dialog stays open until the answer
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        txtListingName = view.findViewById(R.id.textListingNameEditListings);
        edtTitle = view.findViewById(R.id.editTitleEditListings);
        edtType = view.findViewById(R.id.editTypeEditListings);
        edtCategory = view.findViewById(R.id.editCategoryEditListings);
        edtFor = view.findViewById(R.id.editForEditListings);
        edtUnitTypes = view.findViewById(R.id.editUnitTypesEditListings);
        edtTotalUnits = view.findViewById(R.id.editTotalUnitsEditListings);
        edtCountry = view.findViewById(R.id.editCountryEditListings);
        edtTown = view.findViewById(R.id.editTownEditListings);
        edtCounty = view.findViewById(R.id.editCountyEditListings);
        edtLatitude = view.findViewById(R.id.editLatitudeEditListings);
        edtLongitude = view.findViewById(R.id.editLongitudeEditListings);
        btnSpecs = view.findViewById(R.id.btnSpecsEditListings);
        // A queue per dialog creation, used by updateListing.
        queue = Volley.newRequestQueue(getContext());

        //Prefill from the listing
        extras = getArguments();
        // listing_name fills both the header and the title field. A missing argument gives null,
        // which the TextView shows as empty.
        txtListingName.setText(extras.getString("listing_name"));
        edtTitle.setText(extras.getString("listing_name"));
        edtType.setText(extras.getString("listing_type"));
        edtCategory.setText(extras.getString("listing_category"));
        edtFor.setText(extras.getString("listing_for"));
        edtUnitTypes.setText(extras.getString("listing_unitTypes"));
        edtTotalUnits.setText(extras.getString("listing_totalUnits"));
        edtCountry.setText(extras.getString("listing_Country"));
        edtTown.setText(extras.getString("listing_town"));
        edtCounty.setText(extras.getString("listing_county"));
        edtLatitude.setText(extras.getString("listing_latitude"));
        edtLongitude.setText(extras.getString("listing_longitude"));

        //Specs of this listing
        btnSpecs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the specs screen while the dialog stays open. The ids are passed under
                // different keys: listing_id becomes listingID and agent_id becomes agentID.
                Intent intent = new Intent(getActivity(), ListingSpecsActivity.class);
                intent.putExtra("listingID", extras.getString("listing_id"));
                intent.putExtra("listing_name", extras.getString("listing_name"));
                intent.putExtra("agentID", extras.getString("agent_id"));
                startActivity(intent);
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already shown the dialog, so its buttons exist and can be looked up
        // here.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // Setting the button's own listener replaces the builder's handler, so a click no
            // longer closes the dialog automatically. It closes only through dismiss in
            // sendResult.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title is the only field checked; whitespace alone, such as "  ", trims
                    // to empty and is rejected. All other fields are sent as typed, even when
                    // empty.
                    if (edtTitle.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getContext(), "Fill the title", Toast.LENGTH_SHORT).show();
                    } else {
                        updateListing();
                    }
                }
            });
        }
    }

    private void updateListing() {
        // Stays visible until either callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Updating...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, updateListingUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    // Only an answer holding the listings goes back to the target.
                    new JSONObject(s).getJSONObject("projects");
                    Toast.makeText(getContext(), "Updated", Toast.LENGTH_SHORT).show();
                    // Passes the raw response string on, not the parsed object.
                    sendResult(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer that is not JSON or has no "projects" object leaves the dialog
                    // open with the entered values, so the user can try again.
                    Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    // Timeout and no-connection are tested before NetworkError because
                    // NoConnectionError is a subclass of it in Volley. Errors of any type not
                    // listed here show nothing.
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
                // Form-to-key mapping: Unit Types goes under li_units, Total Units under li_total
                // and Country under li_countrycode. listing_id and agent_id come from the
                // arguments, not from the form.
                Map<String, String> params = new HashMap<>();
                params.put("listing_id", extras.getString("listing_id"));
                params.put("li_title", edtTitle.getText().toString());
                params.put("li_type", edtType.getText().toString());
                params.put("li_category", edtCategory.getText().toString());
                params.put("li_for", edtFor.getText().toString());
                params.put("li_units", edtUnitTypes.getText().toString());
                params.put("li_total", edtTotalUnits.getText().toString());
                params.put("li_countrycode", edtCountry.getText().toString());
                params.put("li_town", edtTown.getText().toString());
                params.put("li_county", edtCounty.getText().toString());
                params.put("li_latitude", edtLatitude.getText().toString());
                params.put("li_longtude", edtLongitude.getText().toString());
                params.put("agent_id", extras.getString("agent_id"));
                return params;
            }
        };
        // Keeps Volley's default retry count and backoff, so a failed attempt can send the same
        // update again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Hands the answer to the target fragment: sendFragData rebuilds its listings,
     * onActivityResult stores them and shows the zones again.
     */
    private void sendResult(String message) {
        // With no target, the method returns before dismiss, so the dialog stays open even though
        // the update succeeded.
        if (getTargetFragment() == null) {
            return;
        }
        // Null when onAttach found no target; sendFragData rebuilds the target's listings from the
        // answer.
        if (fragmentEditToActivity != null) {
            fragmentEditToActivity.sendFragData(message);
        }
        // The same raw answer also goes to onActivityResult, with RESULT_OK and the request code
        // given when the target was set.
        Intent intent = Fragment_Campaigns.newIntent(message);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        // Dismissed only after both deliveries have run.
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A null target casts to null without an exception. A target of another type has its
            // ClassCastException replaced by one with a generic message, which fails the attach.
            fragmentEditToActivity = (FragmentEditToActivity) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    /**
     * Implemented by the target fragment (Fragment_Campaigns).
     */
    public interface FragmentEditToActivity {
        /**
         * Receives the backend's raw answer, which holds the "projects" object.
         */
        void sendFragData(String request);
    }
}

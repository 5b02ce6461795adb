/*
 * Collects a listing's details in twelve text fields and posts them with the agent id from the
 * starting intent. The submit handler requires title, type and zone. addListing then shows a
 * progress dialog, sends the form fields through this activity's Volley queue and dismisses the
 * dialog in either listener. On a success reply, the new listing id, the agent id and some field
 * values go as extras to PriceAndTextActivity, and this form finishes. Other outcomes leave the
 * form open with a toast or only a logged stack trace.
 */
package com.qualator.rochman;

import android.app.ProgressDialog;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new listing, started from the Listing tab's shared button with extra "agent_id".
 * Once the backend stores it, PriceAndTextActivity opens for the new listing's specs.
 */
public class NewListing extends AppCompatActivity {

    /**
     * Only title, type and zone are validated; the rest, including latitude and longitude, may be
     * empty or any text and are sent as is.
     */
    EditText edtTitle, edtType, edtCategory, edtFor, edtUnitTypes, edtTotalUnits, edtCountry, edtTown, edtCounty, edtLatitude, edtLongitude, edtZone;
    Button btnSubmit;
    RequestQueue queue;
    /**
     * Read once from the "agent_id" extra, and null if the starting intent lacks it; passed on to
     * PriceAndTextActivity and sent with the listing.
     */
    String agentID;

    String addListingUrl = "https://sales.example/apps/sales/add_listing.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_listing);

        edtTitle = findViewById(R.id.editTitleNewListing);
        edtType = findViewById(R.id.editTypeNewListing);
        edtCategory = findViewById(R.id.editCategoryNewListing);
        edtFor = findViewById(R.id.editForNewListing);
        edtUnitTypes = findViewById(R.id.editUnitTypesNewListing);
        edtTotalUnits = findViewById(R.id.editTotalUnitsNewListing);
        edtCountry = findViewById(R.id.editCountryNewListing);
        edtTown = findViewById(R.id.editTownNewListing);
        edtCounty = findViewById(R.id.editCountyNewListing);
        edtLatitude = findViewById(R.id.editLatitudeNewListing);
        edtLongitude = findViewById(R.id.editLongitudeNewListing);
        edtZone = findViewById(R.id.editZoneNewListing);
        btnSubmit = findViewById(R.id.btnSubmitNewListing);

        queue = Volley.newRequestQueue(this);
        agentID = getIntent().getStringExtra("agent_id");

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty for these three fields, e.g. "  " as title
                // shows the toast and nothing is posted.
                if (edtTitle.getText().toString().trim().isEmpty()
                        || edtType.getText().toString().trim().isEmpty()
                        || edtZone.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Fill title, type and zone", Toast.LENGTH_SHORT).show();
                } else {
                    addListing();
                }
            }
        });
    }

    /**
     * Posts the listing's fields and expects {"success":true,"listing_id":...}.
     */
    private void addListing() {
        // Dismissed as the first step of both listeners, before any parsing, so a reply that
        // cannot be parsed still closes it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, addListingUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply missing "success", or missing "listing_id" on success, throws
                    // JSONException, which is only printed: the dialog is gone, the user sees no
                    // message and the form stays.
                    if (jsonObject.getBoolean("success")) {
                        String listing_id = jsonObject.getString("listing_id");
                        Toast.makeText(getApplicationContext(), "Recorded", Toast.LENGTH_SHORT).show();

                        //Specs of the new listing
                        Intent intent = new Intent(getApplicationContext(), PriceAndTextActivity.class);
                        intent.putExtra("listing_id", listing_id);
                        intent.putExtra("agent_id", agentID);
                        // The extras read the fields again at reply time; "description" carries
                        // the type text, not a separate description field.
                        intent.putExtra("projectName", edtTitle.getText().toString());
                        intent.putExtra("description", edtType.getText().toString());
                        intent.putExtra("number", edtTotalUnits.getText().toString());
                        // PriceAndTextActivity hides the bedroom fields when this is "LAND".
                        intent.putExtra("propertyType", edtType.getText().toString().trim().toUpperCase(Locale.ROOT));
                        startActivity(intent);
                        // finish removes the form so Back from PriceAndTextActivity does not
                        // return to a listing that is already saved.
                        finish();
                    } else {
                        // A false success shows no backend message here, and the fields stay
                        // filled for another try.
                        Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // TimeoutError and NoConnectionError come first since NoConnectionError extends
                // NetworkError; any VolleyError outside these classes shows no toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "No Network!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the form body from this map when the request is sent, so field
                // values are read then, not at click time. Only zone is trimmed; the other values
                // go untrimmed.
                Map<String, String> params = new HashMap<>();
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
                params.put("lizone", edtZone.getText().toString().trim());
                params.put("agent_id", agentID);
                return params;
            }
        };
        // Zero initial timeout with Volley's default retry count and backoff, the same policy as
        // the login and lead requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}

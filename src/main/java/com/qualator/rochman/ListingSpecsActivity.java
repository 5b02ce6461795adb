/*
 * Shows the spec entries of one listing in a RecyclerView, fetched by POSTing the listing id from
 * the launching Intent to a server script and parsing the JSON reply. A tap on a row opens
 * SpecsDetailsFragment with that spec's detail text. The edit action opens SpecsEditFragment with
 * the spec's fields plus the listing and agent ids, and that fragment's sendBack empties the list
 * and fetches it again. While parsing, the entry typed "type" is remembered, and the floating
 * button passes its name, number and type to PriceAndTextActivity.
 */
package com.qualator.rochman;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingSpecsActivity extends AppCompatActivity implements ListingSpecsAdapter.OnItemClickListener,SpecsEditFragment.FragToActivity {

    private RecyclerView mRecyclerView;
    private ArrayList<ListingSpecsItem> mListingSpecsList;
    private ListingSpecsAdapter mListingSpecsAdapter;
    RequestQueue queue;
    ProgressDialog progressDialog;
    String listingID;
    TextView txtProjectTitle;
    FloatingActionButton floatingActionButton;
    String agentID;
    String specs_id;

    String listingUrl="https://app.example/apps/sales/getListingSpecs.php";

    /**
     * These are taken from the last fetched spec whose type equals "type"; they stay null when no
     * such spec came back, and those nulls are what floatingButtonClicked forwards.
     */
    String specs_name_Sending,specs_number_Sending,specs_type_Sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_specs);

        mRecyclerView = findViewById(R.id.recyclerviewlistingspecs);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mListingSpecsList = new ArrayList<>();
        queue= Volley.newRequestQueue(this);
        // Listing id, title and agent id all come from the launching Intent's extras; the id is
        // what getParams posts.
        listingID= getIntent().getStringExtra("listingID");
        txtProjectTitle=findViewById(R.id.text_activityListing_ProjectTitle);
        floatingActionButton = findViewById(R.id.fabListingSpecsNext);


        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Loading Information");
        progressDialog.setMessage("Please Wait");
        // The dialog is only shown here, for the first fetch; a refetch from sendBack runs without
        // it.
        progressDialog.setCancelable(true);
        progressDialog.show();

        Bundle bundle = getIntent().getExtras();
        String listingTitle = bundle.getString("listing_name");
        txtProjectTitle.setText(listingTitle);
        agentID = bundle.getString("agentID");
        getListingSpecs();


    }

    /**
     * Appends to mListingSpecsList rather than replacing it, so callers must clear the list first
     * to avoid doubled rows; the request is asynchronous and returns before any rows arrive.
     */
    private void getListingSpecs() {


        StringRequest request = new StringRequest(Request.Method.POST, listingUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed before parsing, so it goes away even when the reply turns out to be
                // unparseable.
                progressDialog.dismiss();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("specs");
                    // Each spec's row number is its index plus one, so the first entry shows as
                    // "1". A missing key in any entry throws and jumps to the catch, which leaves
                    // the rows added so far in the list but attaches no new adapter.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        String s_type = object.getString("specs_type");
                        String s_number = object.getString("specs_number");
                        String s_name = object.getString("specs_name");
                        // When several specs have type "type", each overwrites the last, so the
                        // final match wins.
                        if (s_type.equals("type")){
                            specs_name_Sending = s_name;
                            specs_number_Sending = s_number;
                            specs_type_Sending = s_type;
                        }
                        String s_detail = object.getString("specs_detail");
                        String s_id = object.getString("specs_id");

                        mListingSpecsList.add(new ListingSpecsItem(s_id,String.valueOf(i+1),s_type,s_name,s_detail,s_number,"0"));
                    }

                    // A fresh adapter is built on every successful fetch and the listener is
                    // registered again, so the old adapter is dropped after a refetch.
                    mListingSpecsAdapter = new ListingSpecsAdapter(ListingSpecsActivity.this, mListingSpecsList);
                    mRecyclerView.setAdapter(mListingSpecsAdapter);
                    mListingSpecsAdapter.setOnItemClickListener(ListingSpecsActivity.this);



                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map getParams(){

                // Volley form-encodes these params into the POST body; the only field is the
                // listing id.
                Map params = new HashMap<String, String>();

                params.put("listing_id", listingID);

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {

            }
        });

        // This replaces the policy set just above, since a request keeps only its last policy; its
        // arguments are an initial timeout of 0 ms, at most 1 retry and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1));
        queue.add(request);


    }

    @Override
    public void onItemClick(int position) {
        ListingSpecsItem clickedItem = mListingSpecsList.get(position);

        specs_id = clickedItem.getMspecs_id_ListingSpecsItem();

        Bundle bundle = new Bundle();
        bundle.putString("message", clickedItem.getMspecs_details_ListingSpecsItem());
        SpecsDetailsFragment specsDetailsFragment = new SpecsDetailsFragment();
        specsDetailsFragment.setArguments(bundle);
        specsDetailsFragment.show(getSupportFragmentManager(), "specs details");

    }

    @Override
    public void onEditClick(int position) {
        ListingSpecsItem clickedItem = mListingSpecsList.get(position);

        specs_id = clickedItem.getMspecs_id_ListingSpecsItem();

        Bundle bundle=new Bundle();

        // The spec's name travels under the key specs_brief, not specs_name.
        bundle.putString("specs_id",clickedItem.getMspecs_id_ListingSpecsItem());
        bundle.putString("specs_type",clickedItem.getMspecs_type_ListingSpecsItem());
        bundle.putString("specs_brief",clickedItem.getMspecs_name_ListingSpecsItem());
        bundle.putString("specs_detail",clickedItem.getMspecs_details_ListingSpecsItem());
        bundle.putString("specs_number",clickedItem.getMspecs_number_ListingSpecsItem());
        bundle.putString("listing_id",listingID);
        bundle.putString("agent_id",agentID);
        SpecsEditFragment specsEditFragment=new SpecsEditFragment();

        specsEditFragment.setArguments(bundle);

        specsEditFragment.show(getSupportFragmentManager(),"specs edit");
    }

    public void backImageClicked(View view) {
        Intent intent=new Intent(getApplicationContext(),Agent_Profile.class);

        startActivity(intent);
    }

    public void floatingButtonClicked(View view) {

        Intent intent = new Intent(getApplicationContext(),PriceAndTextActivity.class);
        intent.putExtra("listing_id",listingID);
        intent.putExtra("agent_id",agentID);
        intent.putExtra("project_brief",specs_name_Sending);
        intent.putExtra("project_number",specs_number_Sending);
        intent.putExtra("propertyType",specs_type_Sending);
        startActivity(intent);
    }

    @Override
    public void sendBack(String message) {
        // Clearing first keeps the refetch from appending a second copy of every row; the notify
        // then shows the emptied list until the reply arrives and a new adapter replaces this one.
        mListingSpecsList.clear();
        getListingSpecs();
        mListingSpecsAdapter.notifyDataSetChanged();

    }
}

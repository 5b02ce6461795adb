/*
 * Shows one listing in a tabbed pager, using the name, type, ids, access level and JSON text
 * passed in the intent extras. onCreate sets the header to "name - type" and calls
 * prepareViewPager. prepareViewPager builds the sales, specs and clients fragments with their
 * argument bundles and pages the sales and clients ones. The specs fragment is kept in a field, so
 * text from a local broadcast or from the SpecsEditFragment callback is forwarded to its
 * updateEditText. Clients callbacks from Fragment_Sales trigger a refresh of the clients list.
 */
package com.qualator.rochman;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Listing_Info extends AppCompatActivity implements SpecsEditFragment.FragmentAListener, Fragment_Sales.Fragment_Sales_Listener {
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView txtDisappering;
    TextView text_project_name;
    ArrayList<String> arrayList;
    Bundle extras;
    Fragment_ListingSpecs fragment_listingSpecs;
    Fragment_Clients fragment_clients;
    ProgressDialog progressDialog;
    RequestQueue queue;
    /**
     * Starts at "0" but is replaced in onCreate by the accessLevel extra, which is null if that
     * extra is absent.
     */
    String access_level = "0";
    TextView miketest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing__info);

        tabLayout = findViewById(R.id.tab_layout_ListingInfo);
        viewPager = findViewById(R.id.viewpager_ListingInfo);
        txtDisappering = findViewById(R.id.textDisappearingListingInfo);
        text_project_name = findViewById(R.id.text_project_name);
        queue = Volley.newRequestQueue(this);
        // Keeps up to two pages on each side of the visible page alive, so with these tabs the
        // fragments are not destroyed when swiping between them.
        viewPager.setOffscreenPageLimit(2);
        arrayList = new ArrayList<>();
        extras = getIntent().getExtras();
        // The activity must be started with extras; getExtras returns null otherwise, and this
        // line throws.
        text_project_name.setText(extras.getString("listing_name")+" - "+extras.getString("listing_type"));
        access_level = extras.getString("accessLevel");
        // Title indexes are fixed: 0 is SPECS, 1 is SALES and 2 is CLIENTS. prepareViewPager and
        // checkAccessRight read titles by these indexes.
        arrayList.add("SPECS");
        arrayList.add("SALES");
        arrayList.add("CLIENTS");
        prepareViewPager(viewPager, arrayList);
        tabLayout.setupWithViewPager(viewPager);

        // Registered here and unregistered in onDestroy. The sender must use the same action
        // string for messages to arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            // fragment_listingSpecs is set by prepareViewPager before this receiver is registered,
            // so it is non-null when a broadcast arrives.
            fragment_listingSpecs.updateEditText(message);
        }
    };

    /**
     * bundle0 goes to the sales fragment, bundle1 to the specs fragment and bundle2 to the clients
     * fragment. The hs_type key carries the listing name extra.
     */
    private void prepareViewPager(ViewPager viewPager, ArrayList<String> arrayList) {
        MainAdapter adapter = new MainAdapter(getSupportFragmentManager());
        fragment_listingSpecs = new Fragment_ListingSpecs();
        Fragment_Sales fragment_sales = new Fragment_Sales();
        fragment_clients = new Fragment_Clients();
        Bundle bundle0 = new Bundle();
        Bundle bundle1 = new Bundle();
        Bundle bundle2 = new Bundle();
        bundle0.putString("listing_id", extras.getString("listingID"));
        bundle0.putString("agent_id", extras.getString("agentID"));
        bundle0.putString("access_level", extras.getString("accessLevel"));
        bundle0.putString("project_name", extras.getString("listing_name"));
        bundle0.putString("hs_type", extras.getString("listing_name"));
        bundle1.putString("access_level", extras.getString("accessLevel"));
        bundle1.putString("jsonfile", extras.getString("jsonfile"));
        bundle1.putString("listing_id", extras.getString("listingID"));
        bundle2.putString("listing_id", extras.getString("listingID"));
        bundle2.putString("agent_id", extras.getString("agentID"));
        bundle2.putString("hs_type", extras.getString("listing_name"));
        fragment_sales.setArguments(bundle0);
        fragment_listingSpecs.setArguments(bundle1);
        fragment_clients.setArguments(bundle2);
        // The order of addFragment calls sets the tab order, so SALES is page 0 and CLIENTS is
        // page 1.
        adapter.addFragment(fragment_sales, arrayList.get(1));
        adapter.addFragment(fragment_clients, arrayList.get(2));
        viewPager.setAdapter(adapter);
        // Hides the placeholder text and shows the header only once the pager has its adapter.
        txtDisappering.setVisibility(View.GONE);
        text_project_name.setVisibility(View.VISIBLE);
    }

    // Adds the given fragment as a tab only if the server grants the agent client-view rights
    private void checkAccessRight(ViewPager viewPager, MainAdapter adapter, ArrayList<String> arrayList, Fragment fragment) {
        String url = "https://app.example/apps/sales/checkClientView.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's "right" value is compared as the string "1". A missing
                            // key makes getString throw JSONException, which skips the steps
                            // below.
                            if (jsonObject.getString("right").equals("1")){
                                adapter.addFragment(fragment, arrayList.get(2));
                            }
                            // The adapter is set again even when no fragment was added, so the
                            // pager always shows the tabs already in the adapter.
                            viewPager.setAdapter(adapter);

                            progressDialog.dismiss();
                            txtDisappering.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                        // checked before NetworkError to get its own message. Error types not
                        // listed show no toast.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "No Network!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Authentication Error!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Server Side Error!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Network Error!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Parse Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            // Sends the agentID extra as the POST form field agent_id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("agent_id", extras.getString("agentID"));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        // Set last, so this is the policy the request actually uses: a timeout of 0 with Volley's
        // default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Keeps titles and fragments in two lists that grow together, so getPageTitle(i) always names
     * the fragment returned by getItem(i).
     */
    private class MainAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> arrayList = new ArrayList<>();

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments added after the adapter is attached are only shown once the pager re-reads the
         * adapter, as checkAccessRight does by setting it again.
         */
        public void addFragment(Fragment fragment, String title) {
            // Adding menu title to array list
            this.arrayList.add(title);
            // Adding fragment to list
            this.fragmentList.add(fragment);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return arrayList.get(position);
        }
    }

    @Override
    public void onInputASent(CharSequence input) {
        // Called by SpecsEditFragment and passes its text straight to the specs fragment.
        fragment_listingSpecs.updateEditText(input);
    }

    @Override
    public void onInputBSent(CharSequence input) {
        // The input text is not used; the call only makes the clients fragment reload its list.
        fragment_clients.updateclientslist();
    }

    /**
     * Takes a View so it matches the signature Android requires for onClick handlers declared in
     * layout XML.
     */
    public void onBackPres(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so the receiver never holds on to this destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}

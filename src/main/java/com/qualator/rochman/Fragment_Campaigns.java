/*
 * Fetches zones and a projects JSON object with one POST when the view is created, lists the
 * zones, and on a zone tap filters the stored projects JSON into listing items for a second list.
 * Both lists share one screen: visibility toggles between layoutZone and layoutAboveZone, and the
 * host activity gets a string tag through RemoveButtonCampain on each switch. projectnames and
 * mCampaignList are the shared state. A zone tap reads the first and appends to the second, while
 * the back button and a returned edit result clear the list. Editing opens Fragment_Edit_Listings
 * as a dialog whose result comes back through onActivityResult or sendFragData.
 */
package com.qualator.rochman;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both adapters and as the callback target of the edit dialog. The
 * host must be an Agent_Profile that also implements RemoveButtonCampain, or attaching and view
 * creation throw.
 */
public class Fragment_Campaigns extends Fragment implements Campaign_Adapter.OnItemClickListener, Fragment_Edit_Listings.FragmentEditToActivity, ZoneAdapter.OnItemClickListener{
    View view;
    RemoveButtonCampain RM;
    private RecyclerView mRecyclerView;
    private Campaign_Adapter mCampaignAdapter;
    private ArrayList<CampaignItem> mCampaignList;
    private ArrayList<ZoneItem> mZoneList;
    RequestQueue queue;
    TextView textpayplan;
    TextView userTitle;
    Bundle extras;
    Bundle extrasTwo;
    Intent intent;
    Agent_Profile activity;
    String stringAdapter;
    String[] myDataFromActivity = {""};
    /**
     * Shared key for the JSON text an edit returns: newIntent writes it, onActivityResult reads
     * it, and the preference listener reads the same key from SharedPreferences.
     */
    private static final String EXTRA_GREETING_MESSAGE = "message";
    /**
     * Request code given to setTargetFragment in onEditListings; onActivityResult ignores results
     * under any other code.
     */
    private static final int TARGET_FRAGMENT_REQUEST_CODE = 1;
    boolean check_Adapter=false;
    FloatingActionButton floatingActionButton;
    /**
     * Button borrowed from the host through shareFab or sharesecondFab; null when none is held.
     */
    private FloatingActionButton mSharedFab;
    private LinearLayout rootlayout;
    float dX;
    float dY;
    int lastAction;

    //Zone
    private RecyclerView recyclerViewZone;
    private ZoneAdapter mZoneAdapter;
    private LinearLayout layoutZone;
    private RelativeLayout layoutAboveZone;
    TextView txtprojectZoneTitle;
    private Agent_Profile parentActivity;

    public static final String TAG = Fragment_Campaigns.class.getSimpleName();
    /**
     * Shows a toast with the stored "message" string when the "refreshed" preference key changes;
     * changes to other keys do nothing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            if (s.equals("refreshed")) {
                Toast.makeText(getContext(), sharedPreferences.getString(EXTRA_GREETING_MESSAGE, ""), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /*Zone*/
    String getZonesUrl = "https://api.example/apps/sales/get_zones.php";
    /**
     * JSON text of the server's projects object, set by getZones and by a returned edit;
     * onzoneitemClick reparses it on every tap.
     */
    String projectnames = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in view; onViewCreated finds its children through getView(),
        // which returns this same root.
        view  = inflater.inflate(R.layout.campaign_fragment, container, false);
        return  view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView =  getView().findViewById(R.id.recyclerviewcampaign);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mCampaignList = new ArrayList<>();
        floatingActionButton = getView().findViewById(R.id.fabCampaign);

        //ZONES
        txtprojectZoneTitle = (TextView) getView().findViewById(R.id.textProjectZoneTitle);
        layoutAboveZone = getView().findViewById(R.id.layoutAboveListingZonr);
        recyclerViewZone = getView().findViewById(R.id.recyclerviewListingZone);
        recyclerViewZone.setHasFixedSize(true);
        recyclerViewZone.setLayoutManager(new LinearLayoutManager(getContext()));
        mZoneList = new ArrayList<>();
        layoutZone = getView().findViewById(R.id.layoutListingZones);
        rootlayout = getView().findViewById(R.id.rootlayoutCampaignFragment);


        // The host is cast to Agent_Profile, so any other activity makes this throw; its agent ID
        // and access level are read later by clicks.
        activity = (Agent_Profile)getActivity();
        // A fresh request queue for each view; getZones is the only method that adds to it.
        queue = Volley.newRequestQueue(getContext());
        myDataFromActivity = activity.getMyData();
        // Arguments must be read before getZones runs, because the request's getParams pulls email
        // and password from extrasTwo.
        extrasTwo = getArguments();
        //Get Zones
        getZones();

        CountDownTimer timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();
    }

    /*Get zones function*/
    public void getZones(){
        // Get progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        // The dialog stays up until a listener dismisses it, so both the success and the error
        // path call dismiss before anything else.
        progressDialog.setMessage("Getting...");
        progressDialog.show();

        // POSTs the credentials to getZonesUrl. On success the body must hold a "zones" array and
        // a "projects" object, or the whole response is dropped as a parse error and no zone
        // adapter is set.
        StringRequest postRequestg = new StringRequest(Request.Method.POST, getZonesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jArray = jsonObject.getJSONArray("zones");

                    //Get Projects
                    projectnames = String.valueOf(jsonObject.getJSONObject("projects"));

                    // Each zone is numbered by its 1-based array position, so the third entry in
                    // the array gets "3".
                    for (int x =0; x<jArray.length();x++){
                        JSONObject zone = jArray.getJSONObject(x);
                        String li_zonename = zone.getString("li_zonename");
                        String project_no = zone.getString("project_no");
                        String total_units = zone.getString("total_units");

                        if (!mZoneList.contains(li_zonename)){
                            mZoneList.add(new ZoneItem(li_zonename,String.valueOf(x+1),project_no, total_units));
                        }
                    }
                    //Remove Duplicate Zones
                    LinkedHashSet<ZoneItem> linkedSet = new LinkedHashSet<>(mZoneList);
                    // LinkedHashSet keeps first-seen order, so the surviving zones stay in server
                    // order; ZoneItem's equals and hashCode decide what counts as a duplicate.
                    ArrayList<ZoneItem> listWithoutDuplicates = new ArrayList<>(linkedSet);
                    // The adapter gets the deduplicated copy, while mZoneList keeps every zone
                    // that was added.
                    mZoneAdapter = new ZoneAdapter(getContext(), listWithoutDuplicates);
                    recyclerViewZone.setAdapter(mZoneAdapter);
                    if(!listWithoutDuplicates.isEmpty()){
                        mZoneAdapter.setOnItemClickListener(Fragment_Campaigns.this);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // The fragment may be detached by the time the response arrives; getContext()
                    // is then null and no toast is shown.
                    if (getContext()!=null){
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext()!=null){
                    // In Volley, NoConnectionError is a subclass of NetworkError, so it must be
                    // tested before the NetworkError branch to get the "No Network!" text. An
                    // error of any other type only dismisses the dialog, with no toast.
                    if( error instanceof TimeoutError || error instanceof NoConnectionError){
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    }else if(error instanceof AuthFailureError){
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    }else if(error instanceof ParseError){
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }

                }


            }

        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The credentials come from the fragment arguments, so whoever creates this
                // fragment must put "email" and "password" there; a null extrasTwo throws here.
                params.put("email",extrasTwo.getString("email"));
                params.put("password",extrasTwo.getString("password"));
                return params;
            }

        };
        int MY_SOCKET_TIMEOUT_MS=0;
        postRequestg.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequestg);
    }

    /**
     * Opens Listing_Info for the tapped listing only when a network is connected. position indexes
     * mCampaignList, the list the current adapter was built from, and the agent ID and access
     * level come from the host activity.
     */
    @Override
    public void onItemClick(int position) {
        if (checkInternetConnection()){
            CampaignItem firstitem =  mCampaignList.get(position);
            String listingID = firstitem.getMlisting_id();
            Intent intent = new Intent(getContext(), Listing_Info.class);
            intent.putExtra("listing_name",firstitem.getMlisting_titleItem());
            intent.putExtra("listing_type",firstitem.getName());
            intent.putExtra("listingID", listingID);
            intent.putExtra("agentID",activity.sendAgentID());
            intent.putExtra("accessLevel", activity.sendAccessLevel());
            startActivity(intent);


        }else {
            // Without a network, a Snackbar explains why nothing opened. Its CLOSE handler is
            // empty, but tapping a Snackbar action dismisses the Snackbar.
            Snackbar.make(rootlayout,"Make Sure You Have Internet Connection",Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light ))
                    .show();

        }

    }


    /**
     * Returns true only when an active network exists and is both available and connected; having
     * no active network counts as offline.
     */
    public boolean checkInternetConnection(){
        ConnectivityManager cm = (ConnectivityManager)
                getActivity().getSystemService(getContext().CONNECTIVITY_SERVICE);

        if (cm.getActiveNetworkInfo() == null   || !cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected()){
            return false;
        }else {
            return true;

        }
    }

    /**
     * Copies every editable field of the listing into the arguments of Fragment_Edit_Listings and
     * shows it as a dialog. Setting this fragment as the target under request code 1 routes the
     * dialog's result to onActivityResult here.
     */
    @Override
    public void onEditListings(int position){
        CampaignItem firstitem =  mCampaignList.get(position);
        Fragment_Edit_Listings fragment = new Fragment_Edit_Listings();
        extras = new Bundle();
        extras.putString("listing_id", firstitem.getMlisting_id());
        extras.putString("listing_name", firstitem.getMlisting_titleItem());
        extras.putString("listing_type", firstitem.getMlisting_typeItem());
        extras.putString("listing_category", firstitem.getMlisting_categoryItem());
        extras.putString("listing_for", firstitem.getMlisting_for());
        extras.putString("listing_unitTypes", firstitem.getMlisting_unitTypes());
        extras.putString("listing_totalUnits", firstitem.getMlisting_TotalUnits());
        extras.putString("listing_Country", firstitem.getMlisting_Country());
        extras.putString("listing_town", firstitem.getMlisting_Town());
        extras.putString("listing_county", firstitem.getMlisting_County());
        extras.putString("listing_latitude", firstitem.getMlisting_latitude());
        extras.putString("listing_longitude", firstitem.getMlisting_longitude());
        extras.putString("agent_id", activity.sendAgentID());

        fragment.setArguments(extras);

        fragment.setTargetFragment(Fragment_Campaigns.this, TARGET_FRAGMENT_REQUEST_CODE);
        fragment.show(activity.getSupportFragmentManager(), Fragment_Edit_Listings.TAG);
    }

    /**
     * Rebuilds the listing list from a JSON string whose "projects" object holds a "project_name"
     * array. Unlike a zone tap, every listing is added with no zone filter and numbered x+1 from
     * its array index, and each item carries the whole projects JSON text.
     */
    @Override
    public void sendFragData(String request) {
        //Converting String to Json
        try {
            // The list is cleared before parsing, so a malformed string leaves it empty; the catch
            // only logs.
            mCampaignList.clear();
            JSONObject projects = new JSONObject(request).getJSONObject("projects");
            JSONArray jArray3 = projects.getJSONArray("project_name");

            for (int x = 0;x<jArray3.length(); x++){
                JSONObject listing = jArray3.getJSONObject(x);
                String li_title = listing.getString("li_title");
                String li_type = listing.getString("li_type");
                String li_category = listing.getString("li_category");
                String listing_id = listing.getString("listing_id");
                String li_for = listing.getString("li_for");
                String li_units = listing.getString("li_units");
                String li_total = listing.getString("li_total");
                String li_countrycode = listing.getString("li_countrycode");
                String li_town = listing.getString("li_town");
                String li_county = listing.getString("li_county");
                String li_latitude = listing.getString("li_latitude");
                String li_longtude = listing.getString("li_longtude");
                String total_available = listing.getString("total_available");
                String total_bookings = listing.getString("total_bookings");
                String total_sold = listing.getString("total_sold");
                String total_blocked = listing.getString("total_blocked");
                String total_pending = listing.getString("total_pending");
                String li_name = listing.getString("name");
                mCampaignList.add(new CampaignItem(String.valueOf(x+1), li_title,li_type,li_category,listing_id,li_for,li_units,li_total,li_countrycode,li_town,li_county,li_latitude,li_longtude,activity.sendAccessLevel(), projects.toString(),total_available, total_bookings, total_sold, total_blocked, li_name, total_pending));

            }
            //Populate Adapter

            mCampaignAdapter = new Campaign_Adapter(getContext(), mCampaignList);
            mRecyclerView.setAdapter(mCampaignAdapter);

            if(!mCampaignList.isEmpty()){
                mCampaignAdapter.setOnItemClickListener(Fragment_Campaigns.this);
            }
            mCampaignAdapter.notifyDataSetChanged();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the edit dialog's result; only RESULT_OK under request code 1 is used. The returned
     * "message" extra must be JSON with a "projects" object. That object replaces projectnames so
     * later zone taps see the edited data, and the screen returns to the zone list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) { return; }

        if (requestCode == TARGET_FRAGMENT_REQUEST_CODE) {
            check_Adapter = true;
            // The raw string is stored even when the JSON below fails to parse.
            stringAdapter = data.getStringExtra(EXTRA_GREETING_MESSAGE);
            try {
                JSONObject jsonObject1 = new JSONObject(data.getStringExtra(EXTRA_GREETING_MESSAGE));
                JSONObject projects = jsonObject1.getJSONObject("projects");
                // A zone tap reads its listings from projectnames, into a list cleared here.
                projectnames = projects.toString();
                mCampaignList.clear();

                // Reverses the zone-tap swap, with the CHANGING animation: listings are hidden and
                // zones are shown.
                rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                layoutAboveZone.setVisibility(View.GONE);
                layoutZone.setVisibility(View.VISIBLE);

            }catch (JSONException e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Wraps a string under the "message" key, the form onActivityResult expects from the edit
     * dialog.
     */
    public static Intent newIntent(String greetingMessage) {
        Intent i = new Intent();
        i.putExtra(EXTRA_GREETING_MESSAGE, greetingMessage);
        return i;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // onViewCreated starts a new queue for the next view.
        queue.stop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops this fragment's reference to the borrowed button once the fragment is destroyed.
        mSharedFab = null;
    }

    /**
     * Takes over a floating button that the host owns. null detaches the listener from the button
     * held now; a non-null button gets the add icon and opens NewListing with the agent ID.
     * sharesecondFab writes the same mSharedFab, so the last of the two called owns the button.
     */
    public void shareFab(FloatingActionButton fab) {
        if (fab == null) {
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab = null;
        } else {
            mSharedFab = fab;
            mSharedFab.setImageResource(R.drawable.ic_add_black_24dp);
            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), NewListing.class);
                    intent.putExtra("agent_id", activity.sendAgentID());
                    startActivity(intent);
                }
            });
        }
    }

    //Back ButtonFab
    public void sharesecondFab(FloatingActionButton fab) {
        // Same null handling as shareFab; a non-null button becomes a back arrow that returns from
        // listings to zones.
        if (fab == null) {
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab = null;
        } else {
            mSharedFab = fab;
            mSharedFab.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends "buttonR" to the host on going back; a zone tap sends "buttonA".
                    RM.removeButtonCampaign("buttonR");
                    rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                    layoutAboveZone.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    // Clearing the list makes the next zone tap number from 1 again.
                    // mCampaignAdapter must already exist, which holds once a zone tap or
                    // sendFragData has set it.
                    mCampaignList.clear();
                    mCampaignAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /*Check for button to remove*/
    interface RemoveButtonCampain{
        /**
         * Callback the host activity must implement; the fragment passes it a short string tag
         * when it moves between zones and listings.
         */
        public void removeButtonCampaign(String button);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails on attach if the host lacks RemoveButtonCampain, rethrowing with a generic
            // message in place of the original exception's text.
            RM = (RemoveButtonCampain) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    //Zoneitem click
    @Override
    public void onzoneitemClick(int position) {
        // Reparses projectnames and keeps the entries whose "lizone" equals the tapped zone's name
        // exactly (String.equals, case-sensitive), then swaps the zone panel for the listing
        // panel. For example, with listings in zones A, B and A and a tap on A, two items are
        // added. position indexes mZoneList, although the zone adapter was built from its
        // deduplicated copy.
        ZoneItem firstitem =  mZoneList.get(position);
        //Converting String to Json
        try {
            JSONObject jsonObject = new JSONObject(projectnames);
            JSONArray jArray = jsonObject.getJSONArray("project_name");
            //Get Projects
            for (int x =0; x<jArray.length();x++){
                JSONObject listing = jArray.getJSONObject(x);
                String li_title = listing.getString("li_title");
                String li_type = listing.getString("li_type");
                String li_category = listing.getString("li_category");
                String listing_id = listing.getString("listing_id");
                String li_for = listing.getString("li_for");
                String li_units = listing.getString("li_units");
                String li_total = listing.getString("li_total");
                String li_countrycode = listing.getString("li_countrycode");
                String li_town = listing.getString("li_town");
                String li_county = listing.getString("li_county");
                String li_latitude = listing.getString("li_latitude");
                String li_longtude = listing.getString("li_longtude");
                String total_available = listing.getString("total_available");
                String total_bookings = listing.getString("total_bookings");
                String total_sold = listing.getString("total_sold");
                String total_blocked = listing.getString("total_blocked");
                String total_pending = listing.getString("total_pending");
                String li_name = listing.getString("name");

                //Get zone

                if (firstitem.getZone_name().equals(listing.getString("lizone"))){
                // Matching listings are numbered by the current list size, so they count 1, 2, 3
                // whatever their index in the array. The list is not cleared here; the back button
                // on the shared FAB and a saved edit clear it.
                mCampaignList.add(new CampaignItem(String.valueOf(mCampaignList.size()+1), li_title,li_type,li_category,listing_id,li_for,li_units,li_total,li_countrycode,li_town,li_county,li_latitude,li_longtude,activity.sendAccessLevel(), "",total_available, total_bookings, total_sold, total_blocked, li_name, total_pending ));

                }
            }

            // Each tap builds a new adapter around the same mCampaignList.
            mCampaignAdapter = new Campaign_Adapter(getContext(), mCampaignList);
            mRecyclerView.setAdapter(mCampaignAdapter);

            if(!mCampaignList.isEmpty()){
                mCampaignAdapter.setOnItemClickListener(Fragment_Campaigns.this);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        // CHANGING animates the zone list being swapped for the listing list. rootlayout must have a LayoutTransition or this call throws.
        rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        // The panel swap runs even when parsing failed, showing whatever the list already holds.
        layoutZone.setVisibility(View.GONE);
        layoutAboveZone.setVisibility(View.VISIBLE);
        RM.removeButtonCampaign("buttonA");
    }

}

/*
 * Shows an agent's campaigns and, once one is tapped, that campaign's leads, with search, status
 * chips, sorting and dialogs to add, edit and follow up leads. Campaigns come first from the
 * host's getMyData() JSON and later from server responses. getNewLeads, getCampaignLeads,
 * refreshFromEdit and sendUpdatedData copy each lead row whose in_type equals the campaign id into
 * mLeadsList, which the adapter shows, and into backUpmLeadsList, from which search and chips
 * rebuild it. A cross-campaign search fills newLeadList instead and sets filtered, which changes
 * how edits refresh. leadsOpen and filtered record which screen is up, and the back buttons clear
 * both; campitem and listingidcheck hold the campaign being shown.
 */
package com.qualator.rochman;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the lead, campaign and listing adapters and for the new-lead, follow-up
 * and edit dialogs. All their callbacks therefore land in this one instance and share its lists
 * and flags.
 */
public class Fragment_Leads extends Fragment implements Leads_Adapter.OnItemClickListener, Campaign_Adapter.OnItemClickListener, New_Lead_Dialog.SendLeads, Listing_Adapter.OnItemClickListener, New_Follow_Up_Dialog.SendMessage, EditLeadsDialog.UpdateLeads {

    private RecyclerView mRecyclerView, recyclerViewLeadsFilter, chooserRecyclerView;
    FloatingActionButton floatingActionButton, floatingBack;
    /**
     * mLeadsList is the list the campaign leads adapter shows, and loaders, search and chips all
     * clear and refill it in place. newLeadList holds the rows of a cross-campaign search, and the
     * quiet-days sort reorders it while filtered is set.
     */
    private ArrayList<LeadsItem> mLeadsList, newLeadList;
    private ArrayList<CampaignItem> mCampaignList;
    LinearLayout linearLayoutLeadsRecycle, linearLayoutlistinglead, linearLayoutfilterLeads;
    TextView listingNamed, textfilterQuietDays, txtfilterResults, texttitle_no_of_leads_CampaignItem;
    RelativeLayout relativeLayoutlinearlistingleadTitle;
    EditText editSearch, editSearchCampaigns;
    /**
     * onViewCreated replaces this with the host's array. Index 0 holds the campaign JSON, and
     * index 2 is copied into data2.
     */
    String[] myDataFromActivity = {""};
    /**
     * fromNewLead keeps the raw text of the last leads response received by getCampaignLeads,
     * getNewLeads or refreshFromEdit. stringAdapter keeps the last text that sendUpdatedData
     * applied outside a search.
     */
    String fromNewLead = "false", stringAdapter;
    /**
     * A scratch list that filter() fills with the matches and hands to the adapter. The chips
     * refill it from backUpmLeadsList.
     */
    ArrayList<LeadsItem> filteredList;
    ArrayList<CampaignItem> filteredCampList;
    /**
     * filtered is set when a cross-campaign search result arrives, and both back buttons clear it.
     * It decides which list the quiet-days sort uses and whether an edit re-runs the search.
     * quietDays and no_of_leads_filter hold the next sort direction for the leads and campaign
     * lists. Both start false, so the first tap sorts in reverse comparator order.
     */
    boolean filtered, quietDays, no_of_leads_filter, backFabAgent;
    /**
     * Holds the id of the campaign whose leads are showing, as a string. sendUpdatedData keeps
     * only the rows whose in_type equals it.
     */
    String listingidcheck;
    SwipeRefreshLayout swipeRefreshLayout;
    private Leads_Adapter mLeadsAdapter;
    private Campaign_Adapter mCampaignAdapter;
    private Listing_Adapter mListingAdapter;
    Agent_Profile activity;
    RequestQueue queue;
    ImageView btnfilterLeadsFromCampaigns;
    ProgressDialog progressDialog;
    /**
     * Full copies of the last loaded leads: backUpmLeadsList for one campaign and
     * filteredbackUpmLeadList for a cross-campaign search. Search and chips rebuild the shown
     * lists from these copies rather than from the lists on screen.
     */
    private ArrayList<LeadsItem> backUpmLeadsList, filteredbackUpmLeadList;
    Bundle extras;
    View view;
    /**
     * Starts as entry 2 of the host's data array. sendDatas replaces it with the string form of
     * the follow-up dialog's "followup" object.
     */
    String data2;
    /**
     * The last campaign tapped or shown by getCampaignLeads; null until then.
     */
    CampaignItem campitem;
    ChipGroup chipGroup;
    HorizontalScrollView horizontalScrollView;
    MaterialButton btnFilterOptions;
    boolean hasFiltered;
    Fragment_Leads fragment_leads;

    /**
     * The host activity, cast in onAttach. It is told "buttonR" when the view moves to leads or
     * search results, and "buttonA" when a back button returns to the campaign list.
     */
    RemoveButton RM;

    /**
     * The message text of the lead last opened in EditLeadsDialog, copied in onEditLeads.
     */
    String lead_message = "";

    /**
     * sendUpdatedData sets this flag, together with stringAdapter, when it applies an edit result
     * to a campaign's leads.
     */
    boolean check_Adapter = false;


    /**
     * The host activity implements this interface and receives a string tag that tells it which
     * button state to use. onAttach throws ClassCastException when the host does not implement it.
     */
    interface RemoveButton {
        void removeButton(String test);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. The view is also kept in a field, where the Snackbars find their anchor.
        view = inflater.inflate(R.layout.leads_fragment, container, false);
        return view;
    }

    /**
     * Holds the instance whose view was created last, so other classes can reach it through
     * getInstance(). It stays null until the first onViewCreated.
     */
    private static Fragment_Leads mInstance;

    public static Fragment_Leads getInstance() {
        return mInstance;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before any view work, so getInstance() returns this fragment from here on.
        mInstance = this;

        // getView() is the view that onCreateView returned, so each findViewById here searches the
        // leads_fragment layout.
        mRecyclerView = getView().findViewById(R.id.recyclerviewleads);
        // setHasFixedSize tells the RecyclerView that item changes never alter its own size, so it
        // can skip some layout work.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Shows cross-campaign search results. filterLeadsFromCampaigns gives it its own adapter
        // over newLeadList.
        recyclerViewLeadsFilter = getView().findViewById(R.id.recyclerviewleadsFilter);
        recyclerViewLeadsFilter.setHasFixedSize(true);
        recyclerViewLeadsFilter.setLayoutManager(new LinearLayoutManager(getContext()));

        // Shows the campaign list through mListingAdapter.
        chooserRecyclerView = getView().findViewById(R.id.recyclerviewLeadsChooser);
        chooserRecyclerView.setHasFixedSize(true);
        chooserRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        linearLayoutfilterLeads = getView().findViewById(R.id.layoutFilterLeads);


        mLeadsList = new ArrayList<>();


        backUpmLeadsList = new ArrayList<>();

        filteredbackUpmLeadList = new ArrayList<>();

        // This first adapter is only a placeholder over mLeadsList. Each leads load builds a fresh
        // one before giving it to a RecyclerView.
        mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

        extras = getArguments();

        newLeadList = new ArrayList<>();


        txtfilterResults = getView().findViewById(R.id.textResults);
        textfilterQuietDays = getView().findViewById(R.id.textanalysistitleleadsFragment);

        filteredList = new ArrayList<>();

        texttitle_no_of_leads_CampaignItem = getView().findViewById(R.id.texttitle_no_of_leads_CampaignItem);

        filteredCampList = new ArrayList<>();

        floatingActionButton = getView().findViewById(R.id.fabLeads);
        floatingBack = getView().findViewById(R.id.fabLeadsBack);
        editSearch = getView().findViewById(R.id.editSearchLeads);
        editSearchCampaigns = getView().findViewById(R.id.editSearchLeadsCampaign);


        // The host must be an Agent_Profile; any other activity makes this cast throw
        // ClassCastException. The host supplies getMyData(), sendAgentID() and the fragment
        // manager used for dialogs.
        activity = (Agent_Profile) getActivity();

        myDataFromActivity = activity.getMyData();


        mCampaignList = new ArrayList<>();


        swipeRefreshLayout = getView().findViewById(R.id.swiperefreshlayout);

        linearLayoutLeadsRecycle = getView().findViewById(R.id.leadsrecyclerLayout);


        linearLayoutlistinglead = getView().findViewById(R.id.linearlistinglead);

        relativeLayoutlinearlistingleadTitle = getView().findViewById(R.id.relatitlelinearlistinglead);

        listingNamed = getView().findViewById(R.id.textListing_leads_Name);

        // The leads panel starts hidden, so the campaign list is what shows first.
        linearLayoutLeadsRecycle.setVisibility(View.INVISIBLE);


        // One queue carries every request this fragment sends. Volley delivers responses on the
        // main thread, so the listeners can touch views directly.
        queue = Volley.newRequestQueue(getContext());


        progressDialog = new ProgressDialog(getContext());
        // One dialog shared by the tap, filter and refresh flows. Their response and error
        // listeners dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);

        btnfilterLeadsFromCampaigns = getView().findViewById(R.id.buttonfilterLeadsCampaigns);

        chipGroup = getView().findViewById(R.id.chipGroup);
        horizontalScrollView = getView().findViewById(R.id.horizontalScrollView);
        btnFilterOptions = getView().findViewById(R.id.btnFilterOptions);


        // Reloads the current campaign, which also brings back the chip row. It needs campitem
        // from an earlier tap or getCampaignLeads.
        btnFilterOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewLeads(campitem);
            }
        });


        // The block runs when entry 0 is non-null. It also reads entry 2, so the host's array
        // needs at least three entries.
        if (myDataFromActivity[0] != null) {
            try {


                String data = myDataFromActivity[0];

                data2 = myDataFromActivity[2];

                JSONObject agent_leads_json;

                // This JSON holds "agent_campaigns" at its top level. The responses read in
                // updateCampaigns and loadData wrap it in a "campaigns" object instead.
                agent_leads_json = new JSONObject(data);

                JSONArray agent_leads_array = agent_leads_json.getJSONArray("agent_campaigns");

                // ii + 1 numbers the rows from 1, so the third campaign is labelled "3".
                for (int ii = 0; ii < agent_leads_array.length(); ii++) {
                    JSONObject leads_agent = agent_leads_array.getJSONObject(ii);

                    String camp_name = leads_agent.getString("camp_name");

                    String camp_state = leads_agent.getString("camp_state");

                    String camp_id = leads_agent.getString("camp_id");

                    String no_of_leads = leads_agent.getString("leads_no");

                    String quiet_days = "";

                    // quiet_days and all the trailing arguments are empty strings for a campaign.
                    // Only the row number, name, lead count, state and id carry data.
                    mCampaignList.add(new CampaignItem(String.valueOf(ii + 1), camp_name, no_of_leads, camp_state, camp_id, quiet_days, "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
                }

                mListingAdapter = new Listing_Adapter(getContext(), mCampaignList);
                chooserRecyclerView.setAdapter(mListingAdapter);


                // The click listener is attached only when there is at least one campaign; an
                // empty list has nothing to tap.
                if (!mCampaignList.isEmpty()) {
                    mListingAdapter.setOnItemClickListener(Fragment_Leads.this);
                }


                mListingAdapter.notifyDataSetChanged();


            } catch (JSONException j) {
                // Malformed campaign JSON is only logged. If parsing fails before the adapter is
                // built, chooserRecyclerView has no adapter and mListingAdapter stays null.
                j.printStackTrace();
            }
        }


        // A pull reloads whichever screen is up. With leadsOpen set it reloads campitem's leads;
        // otherwise loadData posts the stored login and rebuilds the campaigns.
        swipeRefreshLayout.setOnRefreshListener(() -> {

            if (leadsOpen){
                Toast.makeText(getContext(), "Refreshing Leads", Toast.LENGTH_SHORT).show();

                getNewLeads(campitem);
            }else {

                Toast.makeText(getContext(), "Refreshing Campaigns", Toast.LENGTH_SHORT).show();

                loadData();
            }
        });


        fragment_leads = new Fragment_Leads();

        // Opens the new-lead dialog without a target fragment. The shared FAB in shareFab sets
        // this fragment as the target.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new New_Lead_Dialog().show(activity.getSupportFragmentManager(), "new lead");
            }
        });

        // Runs the cross-campaign search for the text typed in editSearchCampaigns. progressDialog
        // is shown here and filterLeadsFromCampaigns adds a dialog of its own. Its response and
        // error listeners dismiss both.
        btnfilterLeadsFromCampaigns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setTitle("Searching...");
                progressDialog.setMessage("Please Wait");
                progressDialog.setCancelable(true);
                RM.removeButton("buttonR");
                progressDialog.show();

                filterLeadsFromCampaigns();

            }
        });

        // Returns to the campaign list and clears filtered and leadsOpen, as sharesecondFab does.
        floatingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                listingNamed.setVisibility(View.GONE);
                linearLayoutLeadsRecycle.setVisibility(View.GONE);
                txtfilterResults.setVisibility(View.GONE);
                linearLayoutlistinglead.setVisibility(View.VISIBLE);
                btnfilterLeadsFromCampaigns.setVisibility(View.VISIBLE);
                editSearchCampaigns.setVisibility(View.VISIBLE);
                relativeLayoutlinearlistingleadTitle.setVisibility(View.VISIBLE);

                // Tells the host that the campaign list is back, with the same tag sharesecondFab
                // sends.
                RM.removeButton("buttonA");


                filtered = false;

                // Clearing leadsOpen makes the next pull reload campaigns rather than leads.
                leadsOpen = false;
            }
        });


        // The listeners are wired only after every view field above is set, because their bodies
        // use those fields.
        search();


        searchQuiet();
        // filterChips looks up the chips through getView(), so the view must already exist, as it
        // does here.
        filterChips();


        // A swipe callback for left and right swipes. onMove returns false, so items cannot be
        // dragged to a new position.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                // getAdapterPosition gives the row's current place in the adapter's list, and
                // getLeadsAt looks up that place.
                LeadsItem swipedLead = mLeadsAdapter.getLeadsAt(viewHolder.getAdapterPosition());
                String swipedLeadId = swipedLead.getMlead_id();


                // A swipe only shows the lead's id in a toast; no list or server data changes.
                Toast.makeText(getContext(), swipedLeadId, Toast.LENGTH_SHORT).show();
            }
        });


        // The receiver listens for the "custom-event-" action on the in-app LocalBroadcastManager.
        // It stays registered until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-"));


    }

    /**
     * Clears the campaign list, asks the server for a fresh one through updateCampaigns and
     * notifies the adapter at once. The list therefore shows empty until that response refills it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            mCampaignList.clear();

            updateCampaigns();

            mListingAdapter.notifyDataSetChanged();


            editSearchCampaigns.setText("Works");

        }
    };


    /**
     * ACTION_DIAL only fills in the dialer and the user places the call, so no CALL_PHONE
     * permission is needed. The number comes from getMphone_LeadsItem(), the same getter sent
     * as "phone" when editing.
     */
    @Override
    public void onItemCalls(int position) {

        LeadsItem clickedItem = mLeadsAdapter.getLeadsAt(position);


        String phone_Call = clickedItem.getMphone_LeadsItem();

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone_Call));
        startActivity(callIntent);

    }

    /**
     * Opens the LeadAnalysis screen for the tapped lead and passes its id and name as extras.
     */
    @Override
    public void onAnalyseCalls(int position) {

        LeadsItem clickedItem = mLeadsAdapter.getLeadsAt(position);

        String lead_id = clickedItem.getMlead_id();
        String lead_name = clickedItem.getMname_LeadsItem();
        Intent analysis = new Intent(getContext(), LeadAnalysis.class);
        analysis.putExtra("lead_id", lead_id);
        analysis.putExtra("lead_name", lead_name);

        startActivity(analysis);
    }

    /**
     * Opens EditLeadsDialog for the tapped lead. position indexes whichever list mLeadsAdapter
     * wraps: newLeadList after a cross-campaign search, the campaign's leads otherwise. Key
     * "email" holds getMemail() and key "phone" holds getMphone_LeadsItem(); keep that pairing
     * if the keys change.
     */
    @Override
    public void onEditLeads(int position) {

        // Offline, no dialog opens; a Snackbar asks for a connection instead.
        if (checkInternetConnection()) {


            // Both branches send the same lead fields. They differ only in "words": the campaign
            // search text when filtered is set, and the literal "nope" otherwise.
            if (filtered) {
                LeadsItem clickedItem = mLeadsAdapter.getLeadsAt(position);

                // Kept so that the message of the lead being edited stays available while its
                // dialog is open.
                lead_message = clickedItem.getMessage();

                String lead_id = clickedItem.getMlead_id();
                Bundle bundle = new Bundle();
                bundle.putString("lead_id", lead_id);
                bundle.putString("lead_name", clickedItem.getMname_LeadsItem());
                bundle.putString("email", clickedItem.getMemail());
                bundle.putString("look_for", clickedItem.getMcamp_name_LeadsItem());
                bundle.putString("phone", clickedItem.getMphone_LeadsItem());
                bundle.putString("location", clickedItem.getMlocation());
                bundle.putString("budget", clickedItem.getMbudget());
                bundle.putString("type", clickedItem.getMtype());
                // user_id comes from the host's sendAgentID().
                bundle.putString("user_id", activity.sendAgentID());
                bundle.putString("words", editSearchCampaigns.getText().toString());

                EditLeadsDialog editLeadsDialog = new EditLeadsDialog();
                editLeadsDialog.setArguments(bundle);
                // Links the dialog back to this fragment, whose onActivityResult hands the answer
                // to sendUpdatedData. Its request code 1 is never inspected.
                editLeadsDialog.setTargetFragment(Fragment_Leads.this, TARGET_FRAGMENT_REQUEST_CODE);

                editLeadsDialog.show(activity.getSupportFragmentManager(), EditLeadsDialog.TAG);
            } else {
                LeadsItem clickedItem = mLeadsAdapter.getLeadsAt(position);


                String lead_id = clickedItem.getMlead_id();

                lead_message = clickedItem.getMessage();

                Bundle bundle = new Bundle();
                bundle.putString("lead_id", lead_id);
                bundle.putString("lead_name", clickedItem.getMname_LeadsItem());
                bundle.putString("email", clickedItem.getMemail());
                bundle.putString("look_for", clickedItem.getMcamp_name_LeadsItem());
                bundle.putString("phone", clickedItem.getMphone_LeadsItem());
                bundle.putString("location", clickedItem.getMlocation());
                bundle.putString("budget", clickedItem.getMbudget());
                bundle.putString("type", clickedItem.getMtype());
                bundle.putString("user_id", activity.sendAgentID());
                bundle.putString("words", "nope");

                EditLeadsDialog editLeadsDialog = new EditLeadsDialog();
                editLeadsDialog.setArguments(bundle);
                editLeadsDialog.setTargetFragment(Fragment_Leads.this, TARGET_FRAGMENT_REQUEST_CODE);

                editLeadsDialog.show(activity.getSupportFragmentManager(), EditLeadsDialog.TAG);
            }
        } else {


            // Tapping CLOSE runs the empty listener, and the Snackbar then dismisses itself, as it
            // does after any action click.
            Snackbar.make(view.findViewById(R.id.swiperefreshlayout), "Make sure you have internet connection", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();

        }

    }

    /**
     * The request code given to EditLeadsDialog. onActivityResult does not compare it.
     */
    private static final int TARGET_FRAGMENT_REQUEST_CODE = 1;

    @Override
    public void onItemClicks(int position) {

    }

    @Override
    public void onEditListings(int position) {

    }


    /**
     * Opens the follow-up dialog for the tapped lead when the device is online. The lead's id,
     * listing, name, state and phone go to the dialog as arguments.
     */
    @Override
    public void onMessageClicks(int position) {

        if (checkInternetConnection()) {

            LeadsItem clickedItem = mLeadsAdapter.getLeadsAt(position);


            String lead_id = clickedItem.getMlead_id();

            String listing_id = clickedItem.getMlisting_id();

            String names = clickedItem.getMname_LeadsItem();

            String state = clickedItem.getMstate_LeadsItem();


            String phone = clickedItem.getMphone_LeadsItem();


            Bundle bundle = new Bundle();
            bundle.putString("lead_id", lead_id);
            bundle.putString("listing_id", listing_id);
            bundle.putString("name", names);
            bundle.putString("state", state);
            bundle.putString("phone", phone);


            New_Follow_Up_Dialog new_follow_up_dialog = new New_Follow_Up_Dialog();
            new_follow_up_dialog.setArguments(bundle);

            new_follow_up_dialog.show(activity.getSupportFragmentManager(), "new follow_up");

        } else {


            Snackbar.make(view.findViewById(R.id.swiperefreshlayout), "Make Sure You Have Internet Connection", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();

        }


    }


    /**
     * Builds the Intent whose "message" extra onActivityResult reads and passes on to
     * sendUpdatedData.
     */
    public static Intent newIntent(String message) {
        Intent i = new Intent();

        i.putExtra(EXTRA_GREETING_MESSAGE, message);

        return i;

    }

    /**
     * The same key that onReceive reads from the broadcast.
     */
    private static final String EXTRA_GREETING_MESSAGE = "message";

    /**
     * True while a campaign's leads are shown. onItemClick and getCampaignLeads set it, the back
     * buttons clear it, and the pull-to-refresh listener reads it.
     */
    boolean leadsOpen = false;

    /**
     * Called when a campaign row is tapped; position indexes mListingAdapter's list. leadsOpen and
     * campitem are set before the request goes out, so a pull during loading already reloads this
     * campaign.
     */
    @Override
    public void onItemClick(int position) {
        leadsOpen = true;

        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The add-lead FAB stays hidden while leads are shown.
        floatingActionButton.setVisibility(View.INVISIBLE);
        RM.removeButton("buttonR");

        CampaignItem clickedItem = mListingAdapter.getListingAt(position);

        // The same object as clickedItem. Keeping it in the field lets refreshes and the
        // filter-options button reload this campaign later.
        campitem = mListingAdapter.getListingAt(position);

        getNewLeads(clickedItem);

    }

    /**
     * Callback from the new-lead dialog: message is the campaign id as text, and title is its
     * name. Integer.parseInt turns "12" into 12 and throws NumberFormatException for any
     * non-numeric text, so the dialog must send digits.
     */
    @Override
    public void sendData(String message, String title) {
        getCampaignLeads(Integer.parseInt(message), title);
        RM.removeButton("buttonR");
    }

    public void themessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from sendData to show the leads of the campaign whose id is camp_id. The request
     * sends only agent_id, and the client keeps the rows whose in_type equals the id. The title
     * goes to the header as given.
     */
    public void getCampaignLeads(int camp_id, String title) {

        // A dialog made for this call alone, instead of progressDialog. Both listeners dismiss it.
        ProgressDialog loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setMessage("Please wait..");
        loadingDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/getNewLeads.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();

                        // updateCampaigns only queues a request, so the campaign counts refresh
                        // later and the loop below still sees the current mCampaignList.
                        updateCampaigns();

                        // Removes the old rows at once, so none linger while the new adapter is
                        // built.
                        mRecyclerView.removeAllViews();

                        mLeadsList.clear();

                        newLeadList.clear();

                        backUpmLeadsList.clear();

                        // A fresh adapter over the emptied mLeadsList. It reaches the RecyclerView
                        // only after the loop has filled the list.
                        mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

                        mLeadsAdapter.notifyDataSetChanged();

                        progressDialog.dismiss();
                        fromNewLead = response;

                        editSearch.setVisibility(View.VISIBLE);

                        linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                        linearLayoutlistinglead.setVisibility(View.GONE);
                        relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);

                        editSearchCampaigns.setVisibility(View.GONE);
                        btnfilterLeadsFromCampaigns.setVisibility(View.GONE);

                        // Turns camp_id back into text, so 12 becomes "12". It can then be
                        // compared with in_type and with the campaign ids through String.equals.
                        listingidcheck = String.valueOf(camp_id);

                        // Keeps the shown campaign and marks the leads screen open, as onItemClick
                        // does, so a pull and refreshFromEdit reload this campaign's leads.
                        for (CampaignItem campaignItem : mCampaignList) {
                            if (campaignItem.getMlisting_id().equals(listingidcheck)) {
                                campitem = campaignItem;
                            }
                        }
                        leadsOpen = true;

                        listingNamed.setText(title);

                        listingNamed.setVisibility(View.VISIBLE);

                        try {
                            JSONObject jsonObject = new JSONObject(fromNewLead);
                            jsonObject = jsonObject.getJSONObject("leads");

                            JSONArray jsonArray = jsonObject.getJSONArray("agent_leads");

                            int count = 0;

                            for (int i = 0; i < jsonArray.length(); i++) {


                                // Matching is exact string equality on in_type. Campaign id 4 keeps
                                // rows whose in_type is "4", but not "04" or " 4". count numbers
                                // only the kept rows from 1, so if rows 2 and 5 match they are
                                // shown as "1" and "2".
                                if (jsonArray.getJSONObject(i).getString("in_type").equals(listingidcheck)) {


                                    count = count + 1;

                                    JSONObject js = jsonArray.getJSONObject(i);

                                    String lookfor = js.getString("in_lookfor");

                                    String names = js.getString("in_fname");

                                    String state = js.getString("in_state");

                                    String lead_id = js.getString("in_id");

                                    String listing = js.getString("in_listing");

                                    String phone = js.getString("in_phone");

                                    String email = js.getString("in_email");

                                    String camp_name = js.getString("camp_name");

                                    String Mlocation = js.getString("location");

                                    String Mbudget = js.getString("budget");

                                    String Mtype = js.getString("type");

                                    // Defaults to "0" when a row has no "quiet days" key. The
                                    // other loaders call getString directly, so such a row throws
                                    // JSONException, stops their loop and leaves only the rows
                                    // added before it.
                                    String MQuietDays = "0";

                                    if (js.has("quiet days")) {
                                        MQuietDays = js.getString("quiet days");
                                    }

                                    String in_message = js.getString("in_message");


                                    // Two separate LeadsItem objects with equal values, so sorting
                                    // or chip filtering mLeadsList does not reorder the backup.
                                    // The follow-up count is whatever totalFollowUps holds at this
                                    // moment.
                                    mLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));
                                    backUpmLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));


                                }

                            }


                            // The adapter is attached only after the list is filled, so its first
                            // layout already has every row.
                            mRecyclerView.setAdapter(mLeadsAdapter);


                            // Row clicks reach this fragment only when at least one lead matched.
                            if (!mLeadsList.isEmpty()) {
                                mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                            }


                            // A NullPointerException from the notify is caught and ignored,
                            // because the list is already in place.
                            try {
                                mLeadsAdapter.notifyDataSetChanged();
                            } catch (NullPointerException n) {
                            }


                        } catch (JSONException j) {

                            j.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses both dialogs: the local one and progressDialog, which the tap or
                // filter flows show.
                progressDialog.dismiss();
                loadingDialog.dismiss();
                // Shows no toast once the fragment is detached, because getContext() is null then.
                // TimeoutError and NoConnectionError share "No Network!", and a VolleyError of any
                // other type shows nothing.
                if (getContext() != null) {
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
            // The form body carries only agent_id, so the server returns the agent's leads and the
            // loop above picks this campaign's rows.
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("agent_id", activity.sendAgentID());

                return MyData;
            }

        };

        // Sets a 0 ms timeout, at most one retry and a backoff multiplier of 1. A retry computes 0
        // + 0 × 1 = 0 ms, so the timeout never grows.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs on Volley's own threads, and both listeners run later on the main
        // thread.
        queue.add(stringRequest);

    }

    /**
     * Callback from the follow-up dialog. followJSON must hold a "followup" object, and that
     * object's string form replaces data2. On malformed JSON, data2 keeps its old value.
     */
    @Override
    public void sendDatas(String followJSON) {
        try {
            JSONObject jsonObject = new JSONObject(followJSON);

            jsonObject = jsonObject.getJSONObject("followup");


            data2 = String.valueOf(jsonObject);

        } catch (JSONException j) {
            j.printStackTrace();
        }
    }

    /**
     * getContext() is still non-null here, because onDestroy runs before onDetach. The unregister
     * call ends the registration made in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSharedFab = null;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);

    }



    /**
     * A FAB owned by the host and lent to this fragment. shareFab and sharesecondFab each replace
     * it along with its click listener.
     */
    private FloatingActionButton mSharedFab;

    /**
     * Shares a floating action button with another context.
     *
     * @param fab The floating action button to be shared, or null to restore the default behavior
     * @see #sharesecondFab(FloatingActionButton)
     */

    public void shareFab(FloatingActionButton fab) {

        // Passing null removes the click listener this fragment set on the previous FAB, then
        // drops the reference.
        if (fab == null) {
            // Restore defaults
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab = null;
        } else {
            mSharedFab = fab;
            // The people icon marks the add-lead action.
            mSharedFab.setImageResource(R.drawable.ic_people_white_24dp);


            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (checkInternetConnection()) {

                        // A NullPointerException while the dialog opens is caught and ignored, and
                        // the FAB stays as it was.
                        try {
                            New_Lead_Dialog new_lead_dialog = new New_Lead_Dialog();
                            new_lead_dialog.setTargetFragment(Fragment_Leads.this, 0);
                            new_lead_dialog.show(activity.getSupportFragmentManager(), "new lead");
                        } catch (NullPointerException n) {
                        }
                    } else {

                        Snackbar.make(view.findViewById(R.id.swiperefreshlayout), "Make Sure You Have Internet Connection", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                                .show();

                    }

                }
            });

        }
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. getActiveNetworkInfo() returns null when no network is active. getActivity() must
     * be non-null, so call this only while attached.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected());

    }


    /**
     * Lends the host FAB as a back button whose click does what floatingBack does: it sends
     * "buttonA" first, then shows the campaign list again. A null fab restores defaults, as in
     * shareFab.
     */
    public void sharesecondFab(FloatingActionButton fab) {

        if (fab == null) {
            // Restore defaults
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab = null;
        } else {
            mSharedFab = fab;
            mSharedFab.setImageResource(R.drawable.ic_arrow_back_black_24dp);

            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    RM.removeButton("buttonA");


                    listingNamed.setVisibility(View.GONE);
                    linearLayoutLeadsRecycle.setVisibility(View.GONE);
                    txtfilterResults.setVisibility(View.GONE);
                    linearLayoutlistinglead.setVisibility(View.VISIBLE);
                    btnfilterLeadsFromCampaigns.setVisibility(View.VISIBLE);
                    editSearchCampaigns.setVisibility(View.VISIBLE);
                    relativeLayoutlinearlistingleadTitle.setVisibility(View.VISIBLE);

                    filtered = false;

                    leadsOpen = false;

                }
            });

        }
    }


    /**
     * Loads the leads of one campaign and switches to the leads screen. campaignItem must be
     * non-null, because getParams reads it when the body is built. campitem stays null until a
     * campaign is tapped or getCampaignLeads shows one, so the refresh and filter-options paths
     * depend on that.
     */
    public void getNewLeads(CampaignItem campaignItem) {

        // Shows the chip row and hides the filter-options button. Typing in the leads search swaps
        // them back.
        horizontalScrollView.setVisibility(View.VISIBLE);

        btnFilterOptions.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/getNewLeads.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops the pull-to-refresh spinner, whether this load came from a pull, a
                        // tap or the options button.
                        swipeRefreshLayout.setRefreshing(false);

                        updateCampaigns();

                        mRecyclerView.removeAllViews();

                        mLeadsList.clear();

                        newLeadList.clear();

                        backUpmLeadsList.clear();


                        mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

                        mLeadsAdapter.notifyDataSetChanged();


                        progressDialog.dismiss();
                        fromNewLead = response;

                        editSearch.setVisibility(View.VISIBLE);


                        linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                        linearLayoutlistinglead.setVisibility(View.GONE);
                        relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);

                        editSearchCampaigns.setVisibility(View.GONE);
                        btnfilterLeadsFromCampaigns.setVisibility(View.GONE);

                        // campaignItem is captured by this listener and by getParams, so the id
                        // and title used here are those of the campaign passed in.
                        String listingID = campaignItem.getMlisting_id();

                        listingidcheck = listingID;

                        listingNamed.setText(campaignItem.getMlisting_titleItem());

                        listingNamed.setVisibility(View.VISIBLE);

                        try {
                            JSONObject jsonObject = new JSONObject(fromNewLead);
                            jsonObject = jsonObject.getJSONObject("leads");

                            JSONArray jsonArray = jsonObject.getJSONArray("agent_leads");

                            int count = 0;

                            for (int i = 0; i < jsonArray.length(); i++) {


                                // The same exact in_type match as getCampaignLeads. The request
                                // also sends in_type, but each row is still checked here.
                                if (jsonArray.getJSONObject(i).getString("in_type").equals(listingID)) {


                                    count = count + 1;

                                    JSONObject js = jsonArray.getJSONObject(i);

                                    String lookfor = js.getString("in_lookfor");

                                    String names = js.getString("in_fname");

                                    String state = js.getString("in_state");

                                    String lead_id = js.getString("in_id");

                                    String listing = js.getString("in_listing");

                                    String phone = js.getString("in_phone");

                                    String email = js.getString("in_email");

                                    String camp_name = js.getString("camp_name");

                                    String Mlocation = js.getString("location");

                                    String Mbudget = js.getString("budget");

                                    String Mtype = js.getString("type");

                                    // getString throws JSONException when a row has no "quiet
                                    // days" key, which ends the loop. The rows added before it
                                    // stay, but the new adapter is never attached.
                                    String MQuietDays = js.getString("quiet days");

                                    String in_message = js.getString("in_message");


                                    backUpmLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));

                                    mLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));


                                }

                            }


                            mRecyclerView.setAdapter(mLeadsAdapter);


                            if (!mLeadsList.isEmpty()) {
                                mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                            }


                            try {
                                mLeadsAdapter.notifyDataSetChanged();
                            } catch (NullPointerException n) {
                            }


                        } catch (JSONException j) {

                            j.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    // The same error mapping as in getCampaignLeads: NoConnectionError is caught
                    // before its superclass NetworkError.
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
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("agent_id", activity.sendAgentID());
                MyData.put("in_type", campaignItem.getMlisting_id());

                return MyData;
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

        // The same 0 ms timeout, one-retry policy as in getCampaignLeads.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }

    /**
     * A shared counter written by checkNumberofFollowUps. Each LeadsItem stores its current value
     * as text; it is 0 until a follow-up response has been counted.
     */
    int totalFollowUps = 0;

    /**
     * Posts staff_id and counts the follow-ups whose lead_id equals the given id. With follow-ups
     * for leads "7", "9" and "7" and lead_id "7", totalFollowUps ends at 2. The count changes only
     * when the response arrives, so items built before then keep the older value.
     */
    private void checkNumberofFollowUps(String lead_id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/getFollowUp.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Reset before parsing, so a JSON error partway through leaves the count
                        // of the rows read so far.
                        totalFollowUps = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject = jsonObject.getJSONObject("followup");

                            JSONArray jsonArray = jsonObject.getJSONArray("agent_followups");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                String followUpLeadID = jsonObject1.getString("lead_id");

                                if (followUpLeadID.equals(lead_id)) {
                                    totalFollowUps = totalFollowUps + 1;

                                }

                            }


                        } catch (JSONException j) {
                            j.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Network errors leave totalFollowUps as it was.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("staff_id", activity.sendAgentID());

                return MyData;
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }

    /**
     * Each edit of the leads search restores the campaign's full list and filters that. The result
     * depends only on the current text, so removing a letter widens the matches again.
     */
    private void search() {
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mLeadsList.clear();

                // Rebuilding from backUpmLeadsList is what lets a shorter text find rows that a
                // longer one had dropped.
                mLeadsList.addAll(backUpmLeadsList);

                filter(s.toString());

                // Searching hides the chip row and shows the filter-options button, which reloads
                // the campaign and brings the chips back.
                hasFiltered = true;
                btnFilterOptions.setVisibility(View.VISIBLE);
                horizontalScrollView.setVisibility(View.GONE);


            }
        });
    }

    /**
     * Keeps leads whose campaign name or name contains the text, ignoring case. An empty text matches
     * every lead, because every string contains "".
     */
    private void filter(String text) {

        // A NullPointerException inside, for example a lead whose name or campaign name is null,
        // is swallowed, and the adapter keeps the list it had.
        try {
            // filteredList is reused across calls, so it is emptied first; otherwise the matches
            // for the previous text would remain.
            filteredList.clear();

            mLeadsAdapter.notifyDataSetChanged();
            for (LeadsItem item : mLeadsList) {
                // Both sides are lower-cased, so "ann" finds a lead named "Anna" or a campaign
                // named "ANNEX".
                if (item.getMcamp_name_LeadsItem().toLowerCase().contains(text.toLowerCase()) || item.getMname_LeadsItem().toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(item);
                }
            }

            mLeadsAdapter.filterList(filteredList);
        } catch (NullPointerException n) {
        }
    }

    private void searchQuiet() {

        // Toggles the quiet-days sort of whichever list is showing: newLeadList after a
        // cross-campaign search, mLeadsList otherwise.
        textfilterQuietDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (filtered) {
                        filteredList.clear();

                        mLeadsAdapter.notifyDataSetChanged();


                        // quietDays starts false, so the first tap takes the else branch. It sorts
                        // in reverse DaysComparator order, shows the expand-more icon and sets
                        // quietDays. The second tap sorts in plain order and shows expand-less.
                        if (quietDays) {
                            Collections.sort(newLeadList, new LeadsItem.DaysComparator());
                            textfilterQuietDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_white_quiet_24dp, 0);
                            quietDays = false;
                        } else {
                            Collections.sort(newLeadList, Collections.reverseOrder(new LeadsItem.DaysComparator()));
                            textfilterQuietDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_white_quiet_24dp, 0);
                            quietDays = true;
                        }
                        // The sorted list itself goes to the adapter. The order holds until the
                        // next load, search or chip tap rebuilds the list.
                        mLeadsAdapter.filterList(newLeadList);
                    } else {
                        filteredList.clear();

                        mLeadsAdapter.notifyDataSetChanged();


                        if (quietDays) {
                            Collections.sort(mLeadsList, new LeadsItem.DaysComparator());
                            textfilterQuietDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_white_quiet_24dp, 0);
                            quietDays = false;
                        } else {
                            Collections.sort(mLeadsList, Collections.reverseOrder(new LeadsItem.DaysComparator()));
                            textfilterQuietDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_white_quiet_24dp, 0);
                            quietDays = true;
                        }
                        mLeadsAdapter.filterList(mLeadsList);

                    }
                } catch (NullPointerException n) {
                }
            }
        });

        // The same two-state toggle for the campaign list, using CampaignItem.DaysComparator. It
        // sorts mCampaignList in place.
        texttitle_no_of_leads_CampaignItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (no_of_leads_filter) {
                    Collections.sort(mCampaignList, new CampaignItem.DaysComparator());
                    texttitle_no_of_leads_CampaignItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_white_quiet_24dp, 0);
                    no_of_leads_filter = false;
                } else {
                    Collections.sort(mCampaignList, Collections.reverseOrder(new CampaignItem.DaysComparator()));
                    texttitle_no_of_leads_CampaignItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_white_quiet_24dp, 0);
                    no_of_leads_filter = true;
                }
                mListingAdapter.filterList(mCampaignList);
            }
        });
    }

    /**
     * Posts agent_id and rebuilds mCampaignList from the "agent_campaigns" array inside the
     * response's "campaigns" object. A new Listing_Adapter is made and attached on every pass of
     * the loop, so the one left in place is built on the last row. With an empty array, none is
     * built and the existing adapter is notified of the emptied list.
     */
    private void updateCampaigns() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/getAgentCampaigns.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The list is cleared before parsing, so malformed JSON leaves the
                        // campaign list empty or only partly filled.
                        mCampaignList.clear();

                        chooserRecyclerView.removeAllViews();


                        // mListingAdapter can still be null when no adapter has been built yet,
                        // hence the check before notifying.
                        if (mListingAdapter != null) {
                            mListingAdapter.notifyDataSetChanged();
                        }

                        try {
                            JSONObject agent_leads_json = new JSONObject(response);

                            agent_leads_json = agent_leads_json.getJSONObject("campaigns");

                            JSONArray agent_leads_array = agent_leads_json.getJSONArray("agent_campaigns");

                            for (int ii = 0; ii < agent_leads_array.length(); ii++) {
                                JSONObject leads_agent = agent_leads_array.getJSONObject(ii);

                                String camp_name = leads_agent.getString("camp_name");

                                String camp_state = leads_agent.getString("camp_state");

                                String camp_id = leads_agent.getString("camp_id");

                                String no_of_leads = leads_agent.getString("leads_no");

                                String quiet_days = "";

                                mCampaignList.add(new CampaignItem(String.valueOf(ii + 1), camp_name, no_of_leads, camp_state, camp_id, quiet_days, "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));

                                mListingAdapter = new Listing_Adapter(getContext(), mCampaignList);


                                chooserRecyclerView.setAdapter(mListingAdapter);

                                // Each new adapter gets this fragment as its click listener.
                                mListingAdapter.setOnItemClickListener(Fragment_Leads.this);
                            }

                            mListingAdapter.notifyDataSetChanged();


                        } catch (JSONException j) {
                            j.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() != null) {
                    // The same error mapping as in getCampaignLeads; nothing is shown once the
                    // fragment is detached.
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
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("agent_id", activity.sendAgentID());

                return MyData;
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

        // The same 0 ms timeout, one-retry policy as in getCampaignLeads.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * For each campaign in turn, queues getLeads and then passes the current mLeadsList to
     * filterCampaigns with the text.
     */
    private void filterCampaign(String test) {

        for (int mm = 0; mm < mCampaignList.size(); mm++) {

            CampaignItem campaignItem = mCampaignList.get(mm);

            getLeads(campaignItem);

            filterCampaigns(test, campaignItem);
        }

    }

    /**
     * Runs filterCampaign on every edit of the campaign search box.
     */
    private void searchCampaigns() {
        editSearchCampaigns.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                filterCampaign(s.toString());


            }
        });
    }

    /**
     * Adds campaignItem to filteredCampList when any lead in mLeadsList has a name containing
     * text, ignoring case. It shows a "Matches" toast for each matching lead. The contains check
     * keeps a campaign from being listed twice, and the list is not cleared here, so matches from
     * earlier calls remain.
     */
    private void filterCampaigns(String text, CampaignItem campaignItem) {

        if (!mLeadsList.isEmpty()) {
            for (LeadsItem item : mLeadsList) {
                if (item.getMname_LeadsItem().toLowerCase().contains(text.toLowerCase())) {
                    if (!filteredCampList.contains(campaignItem)) {
                        filteredCampList.add(campaignItem);
                    }

                    Toast.makeText(getActivity(), "Matches", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // A NullPointerException from a null adapter is swallowed, and the campaign list stays as
        // it was.
        try {
            mListingAdapter.filterCampaignList(filteredCampList);
        } catch (NullPointerException n) {
        }
    }

    /**
     * Fetches leads for one campaign and refills mLeadsList with the rows whose in_type equals the
     * campaign id. Unlike getNewLeads, it leaves the backups and the visible panels as they are
     * and reuses the current mLeadsAdapter.
     */
    private void getLeads(CampaignItem campaignItem) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/getNewLeads.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // mLeadsList is cleared when each response arrives. When filterCampaign
                        // queues one getLeads per campaign, the response that arrives last decides
                        // what mLeadsList holds.
                        mLeadsList.clear();

                        mRecyclerView.removeAllViews();

                        progressDialog.dismiss();

                        fromNewLead = response;

                        String listingID = campaignItem.getMlisting_id();

                        listingidcheck = listingID;

                        try {
                            JSONObject jsonObject = new JSONObject(fromNewLead);
                            jsonObject = jsonObject.getJSONObject("leads");

                            JSONArray jsonArray = jsonObject.getJSONArray("agent_leads");

                            int count = 0;

                            for (int i = 0; i < jsonArray.length(); i++) {


                                if (jsonArray.getJSONObject(i).getString("in_type").equals(listingID)) {


                                    count = count + 1;

                                    JSONObject js = jsonArray.getJSONObject(i);

                                    String lookfor = js.getString("in_lookfor");

                                    String names = js.getString("in_fname");

                                    String state = js.getString("in_state");

                                    String lead_id = js.getString("in_id");

                                    String listing = js.getString("in_listing");

                                    String phone = js.getString("in_phone");

                                    String email = js.getString("in_email");

                                    String camp_name = js.getString("camp_name");

                                    String Mlocation = js.getString("location");

                                    String Mbudget = js.getString("budget");

                                    String Mtype = js.getString("type");

                                    String MQuietDays = js.getString("quiet days");

                                    String in_message = js.getString("in_message");


                                    mLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));



                                }

                            }


                            mRecyclerView.setAdapter(mLeadsAdapter);


                            if (!mLeadsList.isEmpty()) {
                                mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                            }


                            try {
                                mLeadsAdapter.notifyDataSetChanged();
                            } catch (NullPointerException n) {
                            }


                        } catch (JSONException j) {

                            j.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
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
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("agent_id", activity.sendAgentID());
                // The campaign id goes under the listing_id key here, whereas getNewLeads sends it
                // as in_type.
                MyData.put("listing_id", campaignItem.getMlisting_id());

                return MyData;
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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }


    /**
     * Searches leads across all of the agent's campaigns using the campaign search text. Each
     * returned row is kept without an in_type check and numbered from 1 into newLeadList and
     * filteredbackUpmLeadList. The results show in recyclerViewLeadsFilter through a new adapter,
     * and filtered becomes true, so edits and sorts then work on these rows.
     */
    private void filterLeadsFromCampaigns() {


        ProgressDialog dialog = new ProgressDialog(getContext());

        dialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/filterLeadsCampaign.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismisses the local dialog opened above first. progressDialog is
                        // dismissed too, because the filter button showed it.
                        dialog.dismiss();


                        // clearing the objects on filter click
                        filtered = true;
                        progressDialog.dismiss();
                        recyclerViewLeadsFilter.removeAllViews();

                        newLeadList.clear();

                        filteredList.clear();

                        filteredbackUpmLeadList.clear();

                        // mLeadsList is emptied but backUpmLeadsList is kept, so a chip tap brings
                        // the last campaign's leads back into mLeadsList.
                        mLeadsList.clear();

                        progressDialog.dismiss();

                        // Hides the per-campaign leads search. The header shows the query instead,
                        // so the text "flat" reads "Results For :flat".
                        editSearch.setVisibility(View.GONE);


                        txtfilterResults.setVisibility(View.VISIBLE);

                        txtfilterResults.setText("Results For :" + editSearchCampaigns.getText().toString());

                        linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                        linearLayoutlistinglead.setVisibility(View.GONE);
                        relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);

                        editSearchCampaigns.setVisibility(View.GONE);
                        btnfilterLeadsFromCampaigns.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject = jsonObject.getJSONObject("leads");

                            JSONArray jsonArray = jsonObject.getJSONArray("agent_leads");

                            int count = 0;

                            for (int i = 0; i < jsonArray.length(); i++) {


                                count = count + 1;

                                JSONObject js = jsonArray.getJSONObject(i);

                                String lookfor = js.getString("in_lookfor");

                                String names = js.getString("in_fname");

                                String state = js.getString("in_state");

                                String lead_id = js.getString("in_id");

                                String listing = js.getString("in_listing");

                                String phone = js.getString("in_phone");

                                String email = js.getString("in_email");

                                String camp_name = js.getString("camp_name");

                                String Mlocation = js.getString("location");

                                String Mbudget = js.getString("budget");

                                String Mtype = js.getString("type");

                                String MQuietDays = js.getString("quiet days");

                                String in_message = js.getString("in_message");


                                newLeadList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));

                                filteredbackUpmLeadList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));

                            }
                            // mLeadsAdapter now wraps newLeadList. Until a campaign load replaces
                            // the adapter, positions passed to onEditLeads, onMessageClicks and
                            // onItemCalls index the search results.
                            mLeadsAdapter = new Leads_Adapter(getContext(), newLeadList);

                            try {
                                mLeadsAdapter.notifyDataSetChanged();
                            } catch (NullPointerException n) {
                            }


                            recyclerViewLeadsFilter.setAdapter(mLeadsAdapter);


                            // Rows are clickable only when the search found something.
                            if (!newLeadList.isEmpty()) {
                                mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                            }
                        } catch (JSONException j) {

                            j.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                progressDialog.dismiss();
                if (getContext() != null) {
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
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("agent_id", activity.sendAgentID());
                // words carries the campaign search box's text, the same text the results header
                // shows.
                MyData.put("words", editSearchCampaigns.getText().toString());

                return MyData;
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

        // The same 0 ms timeout, one-retry policy as in getCampaignLeads.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }

    /**
     * Applies an edit result. During a search it re-runs the search on the server. Otherwise
     * message must be leads JSON shaped like the getNewLeads response, and its rows whose in_type
     * equals listingidcheck replace both mLeadsList and its backup. With listingidcheck "4" and
     * rows of in_type "4", "7" and "4", two leads show, numbered "1" and "2".
     */
    @Override
    public void sendUpdatedData(String message) {

        if (filtered) {
            filterLeadsFromCampaigns();
        } else {


            check_Adapter = true;
            stringAdapter = message;

            try {
                // The list is emptied and the adapter notified before parsing, so malformed JSON
                // leaves an empty list on screen.
                mLeadsList.clear();

                mLeadsAdapter.notifyDataSetChanged();

                JSONObject jsonObject = new JSONObject(message);
                jsonObject = jsonObject.getJSONObject("leads");

                JSONArray jsonArray = jsonObject.getJSONArray("agent_leads");

                backUpmLeadsList.clear();

                int count = 0;

                for (int i = 0; i < jsonArray.length(); i++) {

                    if (jsonArray.getJSONObject(i).getString("in_type").equals(listingidcheck)) {


                        count = count + 1;

                        JSONObject js = jsonArray.getJSONObject(i);

                        String lookfor = js.getString("in_lookfor");

                        String names = js.getString("in_fname");

                        String state = js.getString("in_state");

                        String lead_id = js.getString("in_id");

                        String listing = js.getString("in_listing");

                        String phone = js.getString("in_phone");

                        String email = js.getString("in_email");

                        String camp_name = js.getString("camp_name");

                        String Mlocation = js.getString("location");

                        String Mbudget = js.getString("budget");

                        String Mtype = js.getString("type");

                        String MQuietDays = js.getString("quiet days");

                        String in_message = js.getString("in_message");


                        mLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));
                        backUpmLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));


                    }

                }


                // Attaches a new adapter over the refilled list to mRecyclerView, so row clicks
                // index mLeadsList again.
                mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);
                mRecyclerView.setAdapter(mLeadsAdapter);


                if (!mLeadsList.isEmpty()) {
                    mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                }


                mLeadsAdapter.notifyDataSetChanged();


            } catch (JSONException j) {
                j.printStackTrace();
            }


        }
    }

    /**
     * Results from dialogs that target this fragment land here, whatever their request or result
     * code. data must be non-null and carry the "message" extra, which goes to sendUpdatedData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        sendUpdatedData(data.getStringExtra(EXTRA_GREETING_MESSAGE));
    }

    /**
     * onAttach runs before onViewCreated, so RM is set before any listener that calls it is wired.
     * A host that does not implement RemoveButton fails here with a ClassCastException that
     * carries a generic message.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            RM = (RemoveButton) getActivity();
        } catch (ClassCastException c) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    /**
     * Wires the status chips. Each of the five chips first rebuilds mLeadsList and newLeadList
     * from their backups, so it starts from the full set rather than from the previous chip's
     * result. The first four then drop rows whose lower-cased state lacks their word. Matching is
     * by substring, so a state of "Reopened" shows under Open, and "Open booked" shows under both
     * Open and Booked.
     */
    public void filterChips() {
        Chip chipBooked = (Chip) getView().findViewById(R.id.chipBooked);
        Chip chipSealed = (Chip) getView().findViewById(R.id.chipSealed);
        Chip chipPotential = (Chip) getView().findViewById(R.id.chipPotential);
        Chip chipOpen = (Chip) getView().findViewById(R.id.chipOpen);
        Chip chipAll = (Chip) getView().findViewById(R.id.chipAll);

        chipBooked.setOnClickListener(view -> {


                // removeIf needs API 24 (Android N). On older versions, tapping a chip does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    mLeadsList.clear();
                    filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                    mLeadsList.addAll(backUpmLeadsList);

                    newLeadList.clear();
                    newLeadList.addAll(filteredbackUpmLeadList);


                    mLeadsList.removeIf(item -> !(item.getMstate_LeadsItem().toLowerCase().contains("booked")));
                    newLeadList.removeIf(item -> !(item.getMstate_LeadsItem().toLowerCase().contains("booked")));

                    // Only mLeadsAdapter is notified. It wraps mLeadsList, or newLeadList after a
                    // search, so the visible list updates in both cases.
                    mLeadsAdapter.notifyDataSetChanged();
                }
        });

        chipSealed.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.clear();
                newLeadList.addAll(filteredbackUpmLeadList);

                mLeadsList.removeIf(item -> !(item.getMstate_LeadsItem().toLowerCase().contains("sealed")));
                newLeadList.removeIf(item -> !(item.getMstate_LeadsItem().toLowerCase().contains("sealed")));
                mLeadsAdapter.notifyDataSetChanged();
            }
        });

        chipPotential.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.clear();
                newLeadList.addAll(filteredbackUpmLeadList);

                mLeadsList.removeIf(item -> !(item.getMstate_LeadsItem().toLowerCase().contains("potential")));
                newLeadList.removeIf(item -> !(item.getMstate_LeadsItem().toLowerCase().contains("potential")));
                mLeadsAdapter.notifyDataSetChanged();
            }
        });
        chipOpen.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.clear();
                newLeadList.addAll(filteredbackUpmLeadList);

                mLeadsList.removeIf(item -> !(item.getMstate_LeadsItem().toLowerCase().contains("open")));
                newLeadList.removeIf(item -> !(item.getMstate_LeadsItem().toLowerCase().contains("open")));

                mLeadsAdapter.notifyDataSetChanged();
            }
        });
        // All restores both lists from their backups and removes nothing.
        chipAll.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                mLeadsList.clear();
                filteredList.clear();

                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);

                newLeadList.clear();
                newLeadList.addAll(filteredbackUpmLeadList);


                mLeadsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads the campaign list by posting the email and password from this fragment's arguments,
     * so the arguments must hold both keys. The "agent_campaigns" array inside the response's
     * "campaigns" object is rebuilt into mCampaignList with a new adapter. The refresh spinner
     * stops on both success and error.
     */
    private void loadData() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/_updated_login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        swipeRefreshLayout.setRefreshing(false);

                        // Cleared before parsing, so a malformed response leaves the list empty or
                        // partial.
                        mCampaignList.clear();

                        try {
                            JSONObject agent_leads_json = new JSONObject(response);

                            agent_leads_json = agent_leads_json.getJSONObject("campaigns");

                            JSONArray agent_leads_array = agent_leads_json.getJSONArray("agent_campaigns");

                            for (int ii = 0; ii < agent_leads_array.length(); ii++) {
                                JSONObject leads_agent = agent_leads_array.getJSONObject(ii);

                                String camp_name = leads_agent.getString("camp_name");

                                String camp_state = leads_agent.getString("camp_state");

                                String camp_id = leads_agent.getString("camp_id");

                                String no_of_leads = leads_agent.getString("leads_no");

                                String quiet_days = "";

                                mCampaignList.add(new CampaignItem(String.valueOf(ii + 1), camp_name, no_of_leads, camp_state, camp_id, quiet_days, "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
                            }

                            mListingAdapter = new Listing_Adapter(getContext(), mCampaignList);

                            chooserRecyclerView.setAdapter(mListingAdapter);

                            if (!mCampaignList.isEmpty()) {
                                mListingAdapter.setOnItemClickListener(Fragment_Leads.this);
                            }

                            mListingAdapter.notifyDataSetChanged();


                        } catch (JSONException j) {
                            j.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                swipeRefreshLayout.setRefreshing(false);


                // Returns before any toast once the fragment is detached. Only the no-network case
                // uses a long toast.
                if (getContext() == null) return;
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), "No Network!", Toast.LENGTH_LONG).show();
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
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("email", extras.getString("email"));
                MyData.put("password", extras.getString("password"));

                return MyData;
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

        // The same 0 ms timeout, one-retry policy as in getCampaignLeads.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }

    /**
     * Loads one campaign's leads like getNewLeads, then keeps only those whose state contains
     * "open". It fills mLeadsList alone, so backUpmLeadsList is empty after its clear. On success
     * it neither refreshes the campaigns nor dismisses progressDialog.
     */
    private void getNewLeadsSpecial(CampaignItem campaignItem) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/getNewLeads.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        swipeRefreshLayout.setRefreshing(false);

                        mRecyclerView.removeAllViews();

                        mLeadsList.clear();

                        newLeadList.clear();

                        backUpmLeadsList.clear();


                        mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

                        mLeadsAdapter.notifyDataSetChanged();


                        editSearch.setVisibility(View.VISIBLE);

                        linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                        linearLayoutlistinglead.setVisibility(View.GONE);
                        relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);

                        editSearchCampaigns.setVisibility(View.GONE);
                        btnfilterLeadsFromCampaigns.setVisibility(View.GONE);

                        String listingID = campaignItem.getMlisting_id();

                        listingidcheck = listingID;

                        listingNamed.setText(campaignItem.getMlisting_titleItem());

                        listingNamed.setVisibility(View.VISIBLE);

                        try {
                            JSONObject jsonObject = new JSONObject(fromNewLead);
                            jsonObject = jsonObject.getJSONObject("leads");

                            JSONArray jsonArray = jsonObject.getJSONArray("agent_leads");

                            int count = 0;

                            for (int i = 0; i < jsonArray.length(); i++) {


                                if (jsonArray.getJSONObject(i).getString("in_type").equals(listingID)) {


                                    count = count + 1;

                                    JSONObject js = jsonArray.getJSONObject(i);

                                    String lookfor = js.getString("in_lookfor");

                                    String names = js.getString("in_fname");

                                    String state = js.getString("in_state");

                                    String lead_id = js.getString("in_id");

                                    String listing = js.getString("in_listing");

                                    String phone = js.getString("in_phone");

                                    String email = js.getString("in_email");

                                    String camp_name = js.getString("camp_name");

                                    String Mlocation = js.getString("location");

                                    String Mbudget = js.getString("budget");

                                    String Mtype = js.getString("type");

                                    String MQuietDays = js.getString("quiet days");

                                    String in_message = js.getString("in_message");


                                    mLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));

                                }

                            }


                            mRecyclerView.setAdapter(mLeadsAdapter);


                            if (!mLeadsList.isEmpty()) {
                                mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                            }


                            try {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    // The same substring test as the Open chip: "Open" and
                                    // "Reopened" stay, "Booked" goes. Below API 24, every matched
                                    // row is kept.
                                    mLeadsList.removeIf(item -> !(item.getMstate_LeadsItem().toLowerCase().contains("open")));

                                    mLeadsAdapter.notifyDataSetChanged();
                                }

                            } catch (NullPointerException n) {
                            }


                        } catch (JSONException j) {

                            j.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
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
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("agent_id", activity.sendAgentID());
                MyData.put("in_type", campaignItem.getMlisting_id());

                return MyData;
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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }

    /**
     * The same load as getNewLeads, for the campaign in campitem, which an earlier tap or
     * getCampaignLeads must have set. Search results are reloaded by sendUpdatedData instead.
     */
    public void refreshFromEdit() {
        // Returning early keeps the cross-campaign search results on screen rather than swapping
        // in a campaign's leads.
        if (filtered) { return; }

        horizontalScrollView.setVisibility(View.VISIBLE);

        btnFilterOptions.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/getNewLeads.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        swipeRefreshLayout.setRefreshing(false);

                        // Also queues a campaign reload, so the campaign list is rebuilt when that
                        // second response arrives.
                        updateCampaigns();

                        mRecyclerView.removeAllViews();

                        mLeadsList.clear();

                        newLeadList.clear();

                        backUpmLeadsList.clear();

                        mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

                        mLeadsAdapter.notifyDataSetChanged();


                        progressDialog.dismiss();
                        fromNewLead = response;

                        editSearch.setVisibility(View.VISIBLE);

                        linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                        linearLayoutlistinglead.setVisibility(View.GONE);
                        relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);

                        editSearchCampaigns.setVisibility(View.GONE);
                        btnfilterLeadsFromCampaigns.setVisibility(View.GONE);

                        // campitem is read when the response arrives, not when the request was
                        // sent, so it must still be non-null then.
                        String listingID = campitem.getMlisting_id();

                        listingidcheck = listingID;

                        listingNamed.setText(campitem.getMlisting_titleItem());

                        listingNamed.setVisibility(View.VISIBLE);

                        try {
                            JSONObject jsonObject = new JSONObject(fromNewLead);
                            jsonObject = jsonObject.getJSONObject("leads");

                            JSONArray jsonArray = jsonObject.getJSONArray("agent_leads");

                            int count = 0;

                            for (int i = 0; i < jsonArray.length(); i++) {


                                if (jsonArray.getJSONObject(i).getString("in_type").equals(listingID)) {


                                    count = count + 1;

                                    JSONObject js = jsonArray.getJSONObject(i);

                                    String lookfor = js.getString("in_lookfor");

                                    String names = js.getString("in_fname");

                                    String state = js.getString("in_state");

                                    String lead_id = js.getString("in_id");

                                    String listing = js.getString("in_listing");

                                    String phone = js.getString("in_phone");

                                    String email = js.getString("in_email");

                                    String camp_name = js.getString("camp_name");

                                    String Mlocation = js.getString("location");

                                    String Mbudget = js.getString("budget");

                                    String Mtype = js.getString("type");

                                    String MQuietDays = js.getString("quiet days");

                                    String in_message = js.getString("in_message");


                                    backUpmLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));

                                    mLeadsList.add(new LeadsItem(String.valueOf(count), lead_id, camp_name, phone, names, state, listing, email, Mlocation, Mbudget, Mtype, MQuietDays, String.valueOf(totalFollowUps), in_message));


                                }

                            }


                            mRecyclerView.setAdapter(mLeadsAdapter);


                            if (!mLeadsList.isEmpty()) {
                                mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                            }


                            try {
                                mLeadsAdapter.notifyDataSetChanged();
                            } catch (NullPointerException n) {
                            }


                        } catch (JSONException j) {

                            j.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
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
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("agent_id", activity.sendAgentID());
                // campitem is read again when Volley builds the request body.
                MyData.put("in_type", campitem.getMlisting_id());

                return MyData;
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

        // The same 0 ms timeout, one-retry policy as in getCampaignLeads.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }
}

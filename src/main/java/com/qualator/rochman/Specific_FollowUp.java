/*
 * Shows the follow-up entries of a single lead, taken from JSON. onCreate reads the lead's name,
 * its id and a JSON string from the Intent extras. It keeps only the "agent_followups" entries
 * whose lead_id matches that id and shows them in a RecyclerView. onResume rebuilds the same list,
 * either from the last message passed to displayReceivedData or from the Intent data. Tapping an
 * entry opens its message in a bottom sheet or starts LeadAnalysis. onItemClick posts a request to
 * the sales server and filters the reply by the chosen campaign's listing and by the lead,
 * swapping which panels are visible. The back button swaps the panels back, and the quiet-days
 * header toggles the sort order of the shown list.
 */
package com.qualator.rochman;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the follow-up adapter and the campaign adapter, so the click
 * callbacks below come from two different lists.
 */
public class Specific_FollowUp extends AppCompatActivity implements Specific_FollowUp_Adapter.OnItemClickListener, Campaign_Adapter.OnItemClickListener {

    /**
     * mFollow_UpList is the list handed to every follow-up adapter. ListTwo is only a staging list
     * that displayReceivedData fills before copying it across.
     */
    private ArrayList<follow_up_item> mFollow_UpList, ListTwo;
    private Specific_FollowUp_Adapter mFollowUpAdapter;

    private RecyclerView mRecyclerView, chooseRecycerView;
    ProgressDialog progressDialog;
    RequestQueue queue;

    /**
     * Campaign rows. getFollowUps reads the clicked campaign from this list by position to get the
     * listing id and title.
     */
    private ArrayList<CampaignItemWithStates> mCampaignList;
    private Campaign_Adapter mCampaignAdapter;

    TextView fname;
    TextView listingName, txtquietdays;
    Bundle extras;
    Agent_Profile activity;
    String mydata;
    FloatingActionButton floatingActionButton;
    LinearLayout linearLayoutFollowUpRecycle, linearLayoutfollowup;
    ExtendedFloatingActionButton followupBack;
    RelativeLayout relativeLayoutTitle, relativeLayoutOriginalTitle;

    View view;
    /**
     * Lead id from the Intent. Every parse path except displayReceivedData keeps only the entries
     * whose lead_id equals this value.
     */
    String lid_id;

    /**
     * Holds the last JSON passed to displayReceivedData. While it stays empty, onResume rebuilds
     * the list from mydata instead.
     */
    String new_message = "";
    String[] myDataFromActivity;
    /**
     * Sort-direction flag for the quiet-days header. It flips on each tap, so the taps alternate
     * between the two orders.
     */
    boolean quietDays = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds both the follow-up panel and the lead/campaign panel. Their visibility
        // is swapped later by getFollowUps and the back button.
        setContentView(R.layout.specific_followup_dialog);

        mRecyclerView = findViewById(R.id.recyclerviewFollowUp);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        chooseRecycerView = findViewById(R.id.recyclerviewFollowUpChooser);
        chooseRecycerView.setHasFixedSize(true);
        chooseRecycerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mFollow_UpList = new ArrayList<>();
        ListTwo = new ArrayList<>();
        listingName = findViewById(R.id.textListingName);

        mCampaignList = new ArrayList<>();

        linearLayoutFollowUpRecycle = findViewById(R.id.linearfollowuplead);
        linearLayoutfollowup = findViewById(R.id.linearfollowup);

        followupBack = findViewById(R.id.fabFollowUpBack);

        relativeLayoutTitle = findViewById(R.id.relativeLayoutFragmentFollowUpTitle);
        relativeLayoutOriginalTitle = findViewById(R.id.relativeLayoutOriginalTitle);
        linearLayoutfollowup.setVisibility(View.INVISIBLE);

        queue = Volley.newRequestQueue(getApplicationContext());
        progressDialog = new ProgressDialog(getApplicationContext());

        // Taps outside the dialog don't dismiss it. onItemClick later makes it cancelable with the
        // back key before showing it.
        progressDialog.setCanceledOnTouchOutside(false);

        extras = getIntent().getExtras();

        fname = findViewById(R.id.fname);
        // The "name" and "lead_id" extras are read with no null check on extras, so the Intent
        // must carry a Bundle.
        fname.setText(extras.getString("name"));
        lid_id = extras.getString("lead_id");
        // Without a "data" extra the lead has no follow-ups to show yet.
        mydata = extras.getString("data", "{\"agent_followups\":[]}");

        // The follow-up panel starts hidden and is shown here, once the extras have been read.
        linearLayoutfollowup.setVisibility(View.VISIBLE);

        if (mydata != null) {
            try {
                JSONObject jsonObject = new JSONObject(mydata);
                // getJSONArray throws JSONException if the key is missing. The catch below then
                // skips the whole list, including the setAdapter call.
                JSONArray jsonArray = jsonObject.getJSONArray("agent_followups");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject details = jsonArray.getJSONObject(i);

                    // Each getString or getBoolean throws if its key is absent, which aborts the
                    // loop at that entry. Earlier matches stay in mFollow_UpList, but no adapter
                    // is attached in that case.
                    String fpstate = details.getString("fp_state");
                    String fptype = details.getString("fp_type");
                    String fpdate = details.getString("fp_date");
                    String fpmessage = details.getString("fp_message");
                    String lead_name = details.getString("lead_name");
                    String lead_id = details.getString("lead_id");
                    // The key is "quiet days" with a space. The JSON from the server must use
                    // exactly this spelling.
                    String quiet_days = details.getString("quiet days");
                    String agent_name = details.getString("agent_name");
                    boolean has_more = details.getBoolean("has_more");
                    String filename = details.getString("file_name");

                    // If lid_id is null, equals returns false for every entry and the list stays
                    // empty.
                    if (details.getString("lead_id").equals(lid_id)) {
                        // The number is the entry's position in the full JSON array, not in the
                        // filtered list. For example, with entries for leads A, B, B and lid_id B,
                        // the two kept items are numbered "2" and "3".
                        follow_up_item follow_up_item = new follow_up_item(String.valueOf(i + 1), fptype, fpstate,
                                fpdate, fpmessage, lead_name, lead_id, quiet_days,
                                agent_name, has_more, filename);
                        mFollow_UpList.add(follow_up_item);
                    }
                }
                // The adapter is built only after the loop ends, so it starts with every matching
                // entry.
                mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);
                mRecyclerView.setAdapter(mFollowUpAdapter);
                mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                JSONObject jsonObject = new JSONObject(mydata);
                JSONArray jsonArray = jsonObject.getJSONArray("agent_followups");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject details = jsonArray.getJSONObject(i);

                    String fpstate = details.getString("fp_state");
                    String fptype = details.getString("fp_type");
                    String fpdate = details.getString("fp_date");
                    String fpmessage = details.getString("fp_message");
                    String lead_name = details.getString("lead_name");
                    String lead_id = details.getString("lead_id");
                    String quiet_days = details.getString("quiet days");
                    String agent_name = details.getString("agent_name");
                    boolean has_more = details.getBoolean("has_more");
                    String filename = details.getString("file_name");

                    if (details.getString("lead_id").equals(lid_id)) {
                        follow_up_item follow_up_item = new follow_up_item(String.valueOf(i + 1), fptype, fpstate,
                                fpdate, fpmessage, lead_name, lead_id, quiet_days,
                                agent_name, has_more, filename);
                        mFollow_UpList.add(follow_up_item);
                    }
                }
                mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);
                mRecyclerView.setAdapter(mFollowUpAdapter);
                mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Reverses the panel swap done in getFollowUps: it hides the listing title and follow-up
        // panel, shows the original title and lead panel, and hides this button itself.
        followupBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listingName.setVisibility(View.GONE);
                relativeLayoutTitle.setVisibility(View.GONE);

                linearLayoutfollowup.setVisibility(View.GONE);

                relativeLayoutOriginalTitle.setVisibility(View.VISIBLE);

                linearLayoutFollowUpRecycle.setVisibility(View.VISIBLE);
                linearLayoutFollowUpRecycle.requestLayout();
                // The entries are dropped here, so the next fetch or onResume starts from an empty
                // list.
                mFollow_UpList.clear();

                followupBack.setVisibility(View.GONE);
            }
        });

        txtquietdays = findViewById(R.id.textView5);
        txtquietdays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterquietdays();
            }
        });
    }

    /**
     * Sorts mFollow_UpList in place with follow_up_item.DaysComparator and sets the header's arrow
     * icon. When quietDays is false (the first tap), the order is reversed and the expand-more
     * icon is shown. The next tap uses the comparator's own order with the expand-less icon.
     */
    private void filterquietdays() {
        try {
            if (quietDays) {
                Collections.sort(mFollow_UpList, new follow_up_item.DaysComparator());
                txtquietdays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_white_quiet_24dp, 0);
                quietDays = false;
            } else {
                Collections.sort(mFollow_UpList, Collections.reverseOrder(new follow_up_item.DaysComparator()));
                txtquietdays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_white_quiet_24dp, 0);
                quietDays = true;
            }
            // Passes the list it just sorted, so the adapter only needs a redraw.
            filterList(mFollow_UpList);
        }catch (NullPointerException e){

        }
    }

    /**
     * Replaces the field with the given list and asks the current adapter to redraw. It assumes
     * mFollowUpAdapter has already been created by one of the parse paths.
     */
    public void filterList(ArrayList<follow_up_item> list) {
        mFollow_UpList = list;
        mFollowUpAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicks(int position) {
        // Html.fromHtml turns the stored HTML message into styled text. String.valueOf then drops
        // the styling, so the dialog shows plain text.
        CharSequence sequence = Html.fromHtml(mFollow_UpList.get(position).getmMessage());
        String strBuilder = String.valueOf(sequence);

        //BottomSheetDialog
        com.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog botsheetDial = new BottomSheetMaterialDialog.Builder(this)
                .setTitle("MESSAGE")
                .setMessage(strBuilder)
                .setCancelable(false)
                .setPositiveButton("Ok", new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build();
        botsheetDial.show();
    }

    @Override
    public void onItemAnalyse(int position) {
        // position indexes mFollow_UpList, the list the follow-up adapter was built from.
        follow_up_item Clickeditem = mFollow_UpList.get(position);
        String leadID = Clickeditem.getmLead_Id();

        // LeadAnalysis receives the clicked entry's "lead_id" and "lead_name" as extras.
        Intent a = new Intent(getApplicationContext(), LeadAnalysis.class);
        a.putExtra("lead_id", leadID);
        a.putExtra("lead_name", Clickeditem.getmName());

        startActivity(a);
    }

    @Override
    public void onEditListings(int position) {

    }
    /**
     * Rebuilds the shown list from a message whose "followup" object wraps "agent_followups".
     * Unlike the other paths, it keeps every entry without filtering by lead. It numbers entries
     * by their position in ListTwo, so they run 1, 2, 3 in order. The message is saved in
     * new_message, so the next onResume parses it again, this time keeping only lid_id's entries.
     */
    protected void displayReceivedData(String message) {
        new_message = message;
        mFollow_UpList.clear();
        // Clearing both lists first makes a repeat call replace the entries instead of appending
        // to them.
        if (!ListTwo.isEmpty()){
            ListTwo.clear();
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject followups = jsonObject.getJSONObject("followup");
            JSONArray jsonArray = followups.getJSONArray("agent_followups");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject details = jsonArray.getJSONObject(i);

                String fpstate = details.getString("fp_state");
                String fptype = details.getString("fp_type");
                String fpdate = details.getString("fp_date");
                String fpmessage = details.getString("fp_message");
                String lead_name = details.getString("lead_name");
                String lead_id = details.getString("lead_id");
                String quiet_days = details.getString("quiet days");
                String agent_name = details.getString("agent_name");
                boolean has_more = details.getBoolean("has_more");
                String filename = details.getString("file_name");

                follow_up_item follow_up_item = new follow_up_item(String.valueOf(ListTwo.size() + 1), fptype, fpstate,
                        fpdate, fpmessage, lead_name, lead_id, quiet_days,
                        agent_name, has_more, filename);

                ListTwo.add(follow_up_item);
            }
            // Copied into the list the current adapter was built with, and redrawn. This needs
            // mFollowUpAdapter to exist already.
            mFollow_UpList.addAll(ListTwo);
            mFollowUpAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A campaign tap shows the progress dialog, which stays up until the request succeeds or
     * fails.
     */
    @Override
    public void onItemClick(int position) {
        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        progressDialog.show();

        getFollowUps(position);
    }

    //get follow ups
    private void getFollowUps(int position) {
        String url = "https://sales-server.example/apps/sales/getFollowUp.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                //if response, proceed
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Old rows and entries are removed before the list is rebuilt and a new
                        // adapter is set below.
                        mRecyclerView.removeAllViews();
                        mFollow_UpList.clear();
                        progressDialog.dismiss();
                        // The follow-up panel and back button appear while the lead panel and
                        // original title hide. The back button's handler undoes exactly these
                        // changes.
                        linearLayoutfollowup.setVisibility(View.VISIBLE);
                        followupBack.setVisibility(View.VISIBLE);
                        linearLayoutfollowup.requestLayout();

                        linearLayoutFollowUpRecycle.setVisibility(View.GONE);
                        relativeLayoutOriginalTitle.setVisibility(View.GONE);

                        // position is the one captured when the tap happened. It is read only now,
                        // when the response arrives.
                        CampaignItemWithStates clickedFollowItem = mCampaignList.get(position);
                        String campaignProId = clickedFollowItem.getMlisting_id();

                        //set listing title
                        listingName.setText(clickedFollowItem.getMlisting_titleItem());
                        listingName.setVisibility(View.VISIBLE);
                        relativeLayoutTitle.setVisibility(View.VISIBLE);
                        relativeLayoutTitle.requestLayout();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject followups = jsonObject.getJSONObject("followup");
                            JSONArray jsonArray = followups.getJSONArray("agent_followups");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject details = jsonArray.getJSONObject(i);
                                // listing_id is read before the other fields, so an entry without
                                // it ends the parse before anything for that entry is added.
                                String listing_id = details.getString("listing_id");

                                if (listing_id.equals(campaignProId)) {
                                    details = jsonArray.getJSONObject(i);

                                    String fpstate = details.getString("fp_state");
                                    String fptype = details.getString("fp_type");
                                    String fpdate = details.getString("fp_date");
                                    String fpmessage = details.getString("fp_message");
                                    String lead_name = details.getString("lead_name");
                                    String lead_id = details.getString("lead_id");
                                    String quiet_days = details.getString("quiet days");
                                    String agent_name = details.getString("agent_name");
                                    boolean has_more = details.getBoolean("has_more");
                                    String filename = details.getString("file_name");

                                    // The second filter means entries for other leads on the same
                                    // listing are left out.
                                    if (details.getString("lead_id").equals(lid_id)) {
                                        // As in onCreate, the number is the entry's index in the
                                        // whole response array plus one.
                                        follow_up_item follow_up_item = new follow_up_item(String.valueOf(i + 1), fptype, fpstate,
                                                fpdate, fpmessage, lead_name, lead_id, quiet_days,
                                                agent_name, has_more, filename);
                                        mFollow_UpList.add(follow_up_item);
                                    }
                                }
                            }
                            // A fresh adapter is built per response, so rows from the previous
                            // campaign can't remain.
                            mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);
                            mRecyclerView.setAdapter(mFollowUpAdapter);
                            mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed first, so it closes for every error type, even
                        // those with no matching toast below.
                        progressDialog.dismiss();
                        // NoConnectionError is a subclass of NetworkError in Volley. Testing it
                        // here first gives it the "No Network!" text instead of "Network Error!".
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
                Map<String, String> params = new HashMap<>();
                params.put("staff_id", activity.sendAgentID());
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
            public void retry(VolleyError error) {
            }
        });
        // This DefaultRetryPolicy uses a 0 ms initial timeout and Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs asynchronously. Both listeners run later on the main thread.
        queue.add(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The branch picks the data source: the last displayReceivedData message (with its
        // "followup" wrapper) once one has been stored, otherwise the Intent's mydata, which is a
        // bare object.
        if (new_message != "") {
            mFollow_UpList.clear();
            try {
                JSONObject jsonObject = new JSONObject(new_message);
                JSONObject followups = jsonObject.getJSONObject("followup");
                JSONArray jsonArray = followups.getJSONArray("agent_followups");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject details = jsonArray.getJSONObject(i);

                    String fpstate = details.getString("fp_state");
                    String fptype = details.getString("fp_type");
                    String fpdate = details.getString("fp_date");
                    String fpmessage = details.getString("fp_message");
                    String lead_name = details.getString("lead_name");
                    String lead_id = details.getString("lead_id");
                    String quiet_days = details.getString("quiet days");
                    String agent_name = details.getString("agent_name");
                    boolean has_more = details.getBoolean("has_more");
                    String filename = details.getString("file_name");

                    // Unlike displayReceivedData, this parse keeps only lid_id's entries, so
                    // coming back to the screen narrows the list to this lead.
                    if (details.getString("lead_id").equals(lid_id)) {
                        follow_up_item follow_up_item = new follow_up_item(String.valueOf(i + 1), fptype, fpstate,
                                fpdate, fpmessage, lead_name, lead_id, quiet_days,
                                agent_name, has_more, filename);
                        mFollow_UpList.add(follow_up_item);
                    }
                }
                // The adapter is recreated and its listener set again, so item clicks keep
                // reaching this activity after a resume.
                mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);
                mRecyclerView.setAdapter(mFollowUpAdapter);
                mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);
                mFollowUpAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            mFollow_UpList.clear();
            try {
                // mydata defaults to an empty "agent_followups" array, so without the extra this
                // loop adds nothing and an empty adapter is set.
                JSONObject jsonObject = new JSONObject(mydata);
                JSONArray jsonArray = jsonObject.getJSONArray("agent_followups");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject details = jsonArray.getJSONObject(i);

                    String fpstate = details.getString("fp_state");
                    String fptype = details.getString("fp_type");
                    String fpdate = details.getString("fp_date");
                    String fpmessage = details.getString("fp_message");
                    String lead_name = details.getString("lead_name");
                    String lead_id = details.getString("lead_id");
                    String quiet_days = details.getString("quiet days");
                    String agent_name = details.getString("agent_name");
                    boolean has_more = details.getBoolean("has_more");
                    String filename = details.getString("file_name");

                    // The same lead filter and i + 1 numbering as in onCreate, so the rebuilt list
                    // matches the one first shown.
                    if (details.getString("lead_id").equals(lid_id)) {
                        follow_up_item follow_up_item = new follow_up_item(String.valueOf(i + 1), fptype, fpstate,
                                fpdate, fpmessage, lead_name, lead_id, quiet_days,
                                agent_name, has_more, filename);
                        mFollow_UpList.add(follow_up_item);
                    }
                }
                mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);
                mRecyclerView.setAdapter(mFollowUpAdapter);
                mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

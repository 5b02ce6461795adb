/*
 * Shows a sales agent's follow-ups in a RecyclerView. The rows are loaded with Volley POST
 * requests that share one RequestQueue, and every load parses the same JSON shape: an array at
 * followup.agent_followups whose objects become follow_up_item rows. The first load runs when the
 * fragment first becomes visible. Swipe-to-refresh repeats it, the extended button asks for a
 * bigger batch by raising the shared limit, and choosing a listing switches the page to a
 * per-listing view that the back button undoes. Tapping a row opens a bottom sheet with the
 * message and any attached file; a download started there is tracked by its DownloadManager id and
 * opened by a receiver registered between onStart and onStop. Every load clears and refills
 * mFollow_UpList, the list that the follow-up click handlers index into.
 */
package com.qualator.rochman;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both adapters, so the follow-up callbacks and the listing
 * callbacks all live in this one fragment.
 */
public class Fragment_Follow_Ups extends Fragment implements Follow_Up_Adapter.OnItemClickListener, Campaign_Adapter.OnItemClickListener {

    /**
     * Root view inflated in onCreateView; onViewCreated receives this same view as its parameter.
     */
    View view;
    private RecyclerView mRecyclerView;
    private Follow_Up_Adapter mFollowUpAdapter;
    /**
     * The one list that every load writes into and that sorting reorders; adapter positions passed
     * to the click callbacks are indices into it.
     */
    private ArrayList<follow_up_item> mFollow_UpList;
    TextView listingName;
    LinearLayout linearLayoutfollowup,linearLayoutFollowUpRecycle;
    FloatingActionButton followupBack,floatingActionButton;
    ProgressDialog progressDialog, progressDialogNext;
    RelativeLayout relativeLayoutTitle, relativeLayoutOriginalTitle;
    SwipeRefreshLayout swipeRefreshFollowUps;
    Agent_Profile activity;
    private RecyclerView chooseRecycerView;
    /**
     * Staging list used only by displayReceivedData before its rows are copied into
     * mFollow_UpList.
     */
    private ArrayList<follow_up_item> ListTwo;
    private Campaign_Adapter mCampaignAdapter;
    private ArrayList<CampaignItemWithStates> mCampaignList;
    private FloatingActionButton mSharedFab;
    /**
     * Holds only the most recently enqueued download, so a completion broadcast for an earlier
     * download no longer matches and is ignored.
     */
    private long downloadID;
    ExtendedFloatingActionButton extendbtnmorefollowUps;
    TextView txtqietdays;
    /**
     * Attachment extension including the dot, such as ".pdf"; set when a sheet opens for an item
     * with a file, and read later by that sheet's download link.
     */
    String checktype = "";
    String [] myDataFromActivity = new String[]{""};
    String new_message = "";
    /**
     * Sort-direction toggle for filterquietdays; while false, the next tap sorts in reverse order.
     */
    boolean quietDays = false;
    /**
     * Set once the first load has been requested, so later visibility changes do not reload the
     * list.
     */
    boolean viewed = false;
    File file ;
    /**
     * DownloadManager broadcasts completion for every download in the system, which is why the
     * receiver compares ids before acting.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID == id) {
                Toast.makeText(getContext(), "Download Completed", Toast.LENGTH_SHORT).show();
                // Opens the file only if the query in openDownloadedAttachment reports success and
                // a local URI.
                openDownloadedAttachment(getContext(),downloadID);
            }
        }
    };
    /**
     * Endpoint for the full follow-up list that getFollowUps posts to.
     */
    String followUpUrl ="https://sales-crm-apps.example/apps/sales/get_followUps.php";
    boolean hasmore = false;
    /**
     * Static, so its value is shared by every instance of this fragment and outlives recreation;
     * each tap on the more button adds 100, e.g. 100 becomes 200.
     */
    static  int limit = 100;
    /**
     * Looks up the download by id, reads its status, local URI and media type, and passes them to
     * the Uri overload only when the status is successful and the URI is non-null; in any other
     * case nothing opens.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // moveToFirst is false when no row has this id, for example after the download was
        // removed.
        if(cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        // Closed on both paths so the DownloadManager cursor is not leaked.
        cursor.close();
    }
    /**
     * Starts a viewer for the downloaded file; a null URI does nothing.
     */
    private void openDownloadedAttachment(Context context,Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                 attachmentUri =  FileProvider.getUriForFile(getContext(), "com.qualator.rochman",file);
            }
            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Grants the receiving viewer read access to the content URI, which it could not open
            // otherwise.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try{
                context.startActivity(openAttachmentIntent);
            }catch(ActivityNotFoundException ex){
              // Reached when no installed app handles this MIME type; a toast is shown instead of
              // a crash.
              Toast.makeText(context,"Unable to open file",Toast.LENGTH_LONG).show();
            }
        }
    }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
              // attachToRoot is false because the Fragment attaches the returned view itself.
              view = inflater.inflate(R.layout.fragment_follow_ups,container,false);
                return view;
        }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view created in onCreateView, which is already set by the time
        // onViewCreated runs.
        mRecyclerView = (RecyclerView)getView().findViewById(R.id.recyclerviewFollowUp);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        chooseRecycerView = (RecyclerView)getView().findViewById(R.id.recyclerviewFollowUpChooser);
        chooseRecycerView.setHasFixedSize(true);
        chooseRecycerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mFollow_UpList = new ArrayList<>();
        ListTwo = new ArrayList<>();
        extendbtnmorefollowUps = (ExtendedFloatingActionButton)getView().findViewById(R.id.extendbtnmorefollowUps);
        listingName = (TextView)getView().findViewById(R.id.textListingName);
        // The cast requires the host to be Agent_Profile; that activity supplies the agent id sent
        // by every request and receives the download receiver registration.
        activity = (Agent_Profile) getActivity();
        myDataFromActivity = activity.getMyData();

        mCampaignList = new ArrayList<>();
        linearLayoutFollowUpRecycle = (LinearLayout)getView().findViewById(R.id.linearfollowuplead);
        linearLayoutfollowup = (LinearLayout)getView().findViewById(R.id.linearfollowup);
        followupBack  = (FloatingActionButton)getView().findViewById(R.id.fabFollowUpBack);
        relativeLayoutTitle = (RelativeLayout)getView().findViewById(R.id.relativeLayoutFragmentFollowUpTitle);
        relativeLayoutOriginalTitle = (RelativeLayout)getView().findViewById(R.id.relativeLayoutOriginalTitle);
        swipeRefreshFollowUps = (SwipeRefreshLayout)getView().findViewById(R.id.swipeRefreshFollowUps);
        //hide by default
        linearLayoutfollowup.setVisibility(View.INVISIBLE);
        // Every request method adds to this queue, so none of them may run before this line.
        queue = Volley.newRequestQueue(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialogNext = new ProgressDialog(getContext());
        // Keeps a stray tap outside the dialog from hiding it while a request is in flight.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialogNext.setCanceledOnTouchOutside(false);

        linearLayoutfollowup.setVisibility(View.VISIBLE);


        // A pull reloads the full list; the spinner is stopped in both the success listener and
        // the error listener of getFollowUps.
        swipeRefreshFollowUps.setOnRefreshListener(() -> getFollowUps());
        //visibility set on click on back button
        followupBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back from the per-listing view: hides the listing title and list panel, shows
                // the main title and list, and empties mFollow_UpList, so the row handlers have no
                // rows to index until the next load.
                listingName.setVisibility(View.GONE);
                relativeLayoutTitle.setVisibility(View.GONE);
                linearLayoutfollowup.setVisibility(View.GONE);
                relativeLayoutOriginalTitle.setVisibility(View.VISIBLE);
                linearLayoutFollowUpRecycle.setVisibility(View.VISIBLE);
                linearLayoutFollowUpRecycle.requestLayout();
                mFollow_UpList.clear();
                followupBack.setVisibility(View.GONE);

            }
        });


        // Tapping this header toggles the quiet-days sort.
        txtqietdays = (TextView)view.findViewById(R.id.textView5);
        txtqietdays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterquietdays();
            }
        });

        extendbtnmorefollowUps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is raised before the request is built, so getParams sends the new
                // value; e.g. the first tap sends 200.
                limit+=100;
                progressDialogNext.show();
                getNextFollowUps();
            }
        });
    }

    RequestQueue queue;
    /**
     * Loads the full list for the agent. This method uses its own local progress dialog, separate
     * from the progressDialog field that the listing flow uses.
     */
    public void getFollowUps() {

        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Getting Followups...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, followUpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Stops the swipe spinner whether or not this load came from a swipe.
                swipeRefreshFollowUps.setRefreshing(false);

                //get data from json file
                mFollow_UpList.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    //object here is the whole json object got
                    //we started with "followup" then got "agent_followups"
                    JSONArray mFollowups = object.getJSONObject("followup").getJSONArray("agent_followups");
                    for (int i=0; i < mFollowups.length(); i++) {
                        JSONObject followUp = mFollowups.getJSONObject(i);
                        String m_stage = followUp.getString("fp_state");
                        String m_type = followUp.getString("fp_type");
                        String m_date = followUp.getString("fp_date");
                        String m_message = followUp.getString("fp_message");
                        String m_leadName = followUp.getString("lead_name");
                        String m_leadID = followUp.getString("lead_id");
                        String m_quietDays = followUp.getString("quiet days");
                        String m_author = followUp.getString("agent_name");
                        // Overwritten on every row, so the last row's has_more decides the button;
                        // an empty array leaves the previous value in place.
                        hasmore = followUp.getBoolean("has_more");
                        String file_name = followUp.getString("file_name");

                        // Rows are numbered from 1 in response order, e.g. the third object gets
                        // "3".
                        mFollow_UpList.add(new follow_up_item(String.valueOf(i+1),m_type, m_stage,m_date,m_message,m_leadName,m_leadID,m_quietDays,m_author,hasmore,file_name));
                    }

                    // A new adapter is built on each full load instead of notifying the old one.
                    mFollowUpAdapter = new Follow_Up_Adapter(getContext(),mFollow_UpList);
                    mRecyclerView.setAdapter(mFollowUpAdapter);

                    // The click listener is attached only when there are rows.
                    if (!mFollow_UpList.isEmpty()) {
                        mFollowUpAdapter.setOnItemClickListener(Fragment_Follow_Ups.this);
                    }

                    if(hasmore){
                        extendbtnmorefollowUps.setVisibility(View.VISIBLE);
                    }
                    else {
                        extendbtnmorefollowUps.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // A malformed body or a missing key abandons the whole parse, leaving
                    // mFollow_UpList cleared and the adapter unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                swipeRefreshFollowUps.setRefreshing(false);
                if(getContext()!= null) {
                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // tested before the NetworkError branch to get "No Network!"; error types not
                    // listed here show no toast.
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
        })  {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The full-list endpoint takes agent_id, while the other two endpoints take
                // staff_id.
                params.put("agent_id", activity.sendAgentID());

                return params;
            }

        };
        // Initial timeout of 0 ms, at most one retry, and a backoff multiplier of 1, so a retry
        // keeps the same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1f));
        queue.add(stringRequest);
    }

    /**
     * Requests again with the larger limit. The response replaces the whole list instead of being
     * appended, and the rows are renumbered from 1.
     */
    private void getNextFollowUps() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-crm-apps.example/apps/sales/getnextFollowUps.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialogNext.dismiss();
                //get data from json file
                mFollow_UpList.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    //object here is the whole json object got
                    //we started with "followup" then got "agent_followups"
                    JSONArray mFollowups = object.getJSONObject("followup").getJSONArray("agent_followups");
                    for (int i=0; i < mFollowups.length(); i++) {
                        JSONObject followUp = mFollowups.getJSONObject(i);
                        String m_stage = followUp.getString("fp_state");
                        String m_type = followUp.getString("fp_type");
                        String m_date = followUp.getString("fp_date");
                        String m_message = followUp.getString("fp_message");
                        String m_leadName = followUp.getString("lead_name");
                        String m_leadID = followUp.getString("lead_id");
                        String m_quietDays = followUp.getString("quiet days");
                        String m_author = followUp.getString("agent_name");
                        hasmore = followUp.getBoolean("has_more");
                        String file_name = followUp.getString("file_name");

                        mFollow_UpList.add(new follow_up_item(String.valueOf(i+1),m_type, m_stage,m_date,m_message,m_leadName,m_leadID,m_quietDays,m_author,hasmore,file_name));
                    }
                    // Reuses the adapter that getFollowUps created, so a full load must have
                    // completed first.
                    mFollowUpAdapter.notifyDataSetChanged();
                    // This path only hides the more button; it never shows it again.
                    if (!hasmore) {
                        extendbtnmorefollowUps.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogNext.dismiss();
                if (getContext() == null) {
                    return; // the fragment was detached before the answer came
                }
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
        })  {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The limit sent here is the value already raised by the button handler.
                params.put("staff_id", activity.sendAgentID());
                params.put("limit", String.valueOf(limit));

                return params;
            }

        };
        stringRequest.setRetryPolicy(
                new RetryPolicy()
                {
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
        // Same settings as the full-list request: a 0 ms initial timeout and one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1f));
        queue.add(stringRequest);
    }

    /**
     * The first tap, with quietDays false, sorts in reverse DaysComparator order, shows the
     * expand-more icon and sets the flag; the next tap sorts in ascending order and clears it.
     * Before any load the adapter is null, so filterList throws; the catch swallows that after the
     * list is sorted and the flag is flipped.
     */
    private void filterquietdays() {
        try{
            if(quietDays){
                Collections.sort(mFollow_UpList,new follow_up_item.DaysComparator() );
                txtqietdays.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_less_white_quiet_24dp,0);
                quietDays = false;
            }
            else{
                Collections.sort(mFollow_UpList,Collections.reverseOrder(new follow_up_item.DaysComparator()) );
                txtqietdays.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_more_white_quiet_24dp,0);
                quietDays = true;
            }

            // Hands the re-sorted list to the adapter so the rows show in the new order.
            mFollowUpAdapter.filterList(mFollow_UpList);
        }catch (NullPointerException e){

        }
    }

    @Override
    public void onItemClicks(int position) {
        // The position is an index into mFollow_UpList, so it must be read against the list the
        // adapter is currently showing.
        final follow_up_item clickedItem = mFollow_UpList.get(position);

       String txt = clickedItem.getmMessage();
       // Converts the HTML stored in the message to plain text for the sheet.
       String string = Html.fromHtml(txt).toString();

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(),R.style.BottomSheetDialogTheme);
        View bottomSheetView   = LayoutInflater.from(getContext()).inflate(R.layout.message_bottomsheet,null);
        TextView textView = (TextView)bottomSheetView.findViewById(R.id.textMessageBottomSheet);
        TextView textpostdate = (TextView)bottomSheetView.findViewById(R.id.textpostdateMessageBottomSheet);
        TextView textauthor = (TextView)bottomSheetView.findViewById(R.id.textauthorMessageBottomSheet);
        TextView txtdownloadmessage = (TextView)bottomSheetView.findViewById(R.id.txt_download_message_bottomsheet);
        ImageView imageViewbottomsheet = (ImageView)bottomSheetView.findViewById(R.id.image_bottom_sheet);
        if(!clickedItem.getFile_name().equals("")){
            // Takes everything from the last dot onward, e.g. "scan.final.jpg" gives ".jpg".
            checktype  = clickedItem.getFile_name().substring(clickedItem.getFile_name().lastIndexOf("."));

            txtdownloadmessage.setVisibility(View.VISIBLE);
            imageViewbottomsheet.setVisibility(View.VISIBLE);
            // An attachment that is not a PDF is loaded as an image preview; a PDF gets the PDF
            // placeholder and a toast. Picasso shows the placeholder while loading.
            if(!checktype.contains("pdf")){
                Picasso.with(getContext())
                        .load("https://sales-crm-apps.example/lead_files/"+clickedItem.getFile_name()).fit() .placeholder(R.drawable.ic_baseline_downloading_48)
                        .centerInside()
                        .into(imageViewbottomsheet);
            }else if(checktype.contains("pdf")){
                Picasso.with(getContext())
                        .load("https://sales-crm-apps.example/lead_files/"+clickedItem.getFile_name()).fit() .placeholder(R.drawable.ic_baseline_picture_as_pdf_24)
                        .centerInside()
                        .into(imageViewbottomsheet);
                Toast.makeText(getContext(),"PDF attached",Toast.LENGTH_SHORT).show();
            }

        }
        else {
            txtdownloadmessage.setVisibility(View.GONE);
            imageViewbottomsheet.setVisibility(View.GONE);
        }
        // The listener is attached even when the link is hidden; it passes the checktype field as
        // it stands when the link is tapped.
        txtdownloadmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               downloadAttachment("https://sales-crm-apps.example/lead_files/"+clickedItem.getFile_name(),checktype);
            }
        });
        textauthor.setText("By: "+clickedItem.getAuthor());
        textView.setText(string);
        textpostdate.setText("Posted On: "+clickedItem.getMfp_date());
        bottomSheetDialog.setContentView(bottomSheetView);

        bottomSheetDialog.show();
    }
     /**
      * Builds the MIME type from the extension: ".png" becomes "image/png", and anything
      * containing "pdf" becomes application/pdf.
      */
     private void downloadAttachment(String strurl,String checktype) {
         String filtype = "";
         if(!checktype.contains("pdf")){
          filtype = "image/"+checktype.replace(".", "");//this is image extension type
         }else{
             filtype = "application/pdf";
         }
        Toast.makeText(getContext(), "Downloading", Toast.LENGTH_SHORT).show();


        file = new File(activity.getExternalFilesDir(null),strurl);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(strurl))
                .setTitle(strurl.substring(36))
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(file))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,strurl.substring(36))
                .setMimeType(filtype)
                .setAllowedOverMetered(true);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id that the completion receiver compares against, so storing it here
        // is what lets the finished file open automatically.
        downloadID = downloadManager.enqueue(request);

    }
    /**
     * Opens LeadAnalysis for the row's lead, passing its lead id and lead name as extras.
     */
    @Override
    public void onItemAnalyse(int position) {
        //open lead analysis for the clicked followup's lead

        final follow_up_item clickedItem = mFollow_UpList.get(position);
        String lead_id = clickedItem.getmLead_Id();
        Intent i = new Intent(getContext(), LeadAnalysis.class);
        i.putExtra("lead_id", lead_id);
        i.putExtra("lead_name", clickedItem.getmName());
        startActivity(i);
    }
    /**
     * Fills the list from a JSON string supplied by the caller, in the same shape as the network
     * responses, and installs a fresh adapter.
     */
    protected void displayReceivedData(String message) {
        new_message = message;
        mFollow_UpList.clear();
        if (!ListTwo.isEmpty()) {
            ListTwo.clear();
        }
        try {

            JSONObject object = new JSONObject(new_message);
            //object here is the whole json object got
            //we started with "followup" then got "agent_followups"
            JSONArray mFollowups = object.getJSONObject("followup").getJSONArray("agent_followups");
            for (int i=0; i < mFollowups.length(); i++) {
                JSONObject followUp = mFollowups.getJSONObject(i);
                String m_stage = followUp.getString("fp_state");
                String m_type = followUp.getString("fp_type");
                String m_date = followUp.getString("fp_date");
                String m_message = followUp.getString("fp_message");
                String m_leadName = followUp.getString("lead_name");
                String m_leadID = followUp.getString("lead_id");
                String m_quietDays = followUp.getString("quiet days");
                String m_author = followUp.getString("agent_name");
                boolean hasmore = followUp.getBoolean("has_more");
                String file_name = followUp.getString("file_name");

                ListTwo.add(new follow_up_item(String.valueOf(i+1),m_type, m_stage,m_date,m_message,m_leadName,m_leadID,m_quietDays,m_author,hasmore,file_name));
            }
            // The parsed rows are copied into mFollow_UpList because the adapter and the click
            // handlers index that list, not ListTwo.
            mFollow_UpList.addAll(ListTwo);
            mFollowUpAdapter = new Follow_Up_Adapter(getContext(), mFollow_UpList);
            mRecyclerView.setAdapter(mFollowUpAdapter);
            // Unlike the network loads, the listener is attached even when the list is empty.
            mFollowUpAdapter.setOnItemClickListener(Fragment_Follow_Ups.this);
            mFollowUpAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the shared progressDialog as cancelable, then loads the follow-ups for the chosen
     * listing; both listeners of that request dismiss the dialog.
     */
    @Override
    public void onItemClick(final int position) {
        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        progressDialog.show();
        getFollowUps(position);
    }

    /**
     * Fetches the staff member's follow-ups and keeps only those whose listing_id equals the id of
     * mCampaignList.get(position), switching the page into the per-listing layout.
     */
    private void getFollowUps(int position) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-crm-apps.example/apps/sales/getFollowUp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Old rows and entries are dropped before the adapter for the chosen listing is set.
                mRecyclerView.removeAllViews();
                mFollow_UpList.clear();
                progressDialog.dismiss();
                linearLayoutfollowup.setVisibility(View.VISIBLE);
                followupBack.setVisibility(View.VISIBLE);
                linearLayoutfollowup.requestLayout();
                linearLayoutFollowUpRecycle.setVisibility(View.GONE);
                relativeLayoutOriginalTitle.setVisibility(View.GONE);
                // The position is read when the response arrives, so mCampaignList must still hold
                // that entry then.
                CampaignItemWithStates cs = mCampaignList.get(position);
                String sending_listing_id = cs.getMlisting_id();
                //set name of listing on followup
                listingName.setText(cs.getMlisting_titleItem());
                listingName.setVisibility(View.VISIBLE);
                relativeLayoutTitle.setVisibility(View.VISIBLE);
                relativeLayoutTitle.requestLayout();

                //get data from json file, keeping only followups of the chosen listing
                try {
                    JSONObject object = new JSONObject(response);
                    //object here is the whole json object got
                    //we started with "followup" then got "agent_followups"
                    JSONArray mFollowups = object.getJSONObject("followup").getJSONArray("agent_followups");
                    // Counts matches only, so the kept rows are numbered 1, 2, … with no gaps;
                    // e.g. if objects 0 and 3 match, they become "1" and "2".
                    int a= 0;
                    for (int i=0; i < mFollowups.length(); i++) {
                        JSONObject followUp = mFollowups.getJSONObject(i);

                        String getlisting_id = followUp.getString("listing_id");

                        if(getlisting_id.equals(sending_listing_id)){
                            a+=1;
                            JSONObject followUpA = mFollowups.getJSONObject(i);
                                String m_stage = followUpA.getString("fp_state");
                                String m_type = followUpA.getString("fp_type");
                                String m_date = followUpA.getString("fp_date");
                                String m_message = followUpA.getString("fp_message");
                                String m_leadName = followUpA.getString("lead_name");
                                String m_leadID = followUpA.getString("lead_id");
                                String m_quietDays = followUpA.getString("quiet days");
                                String m_author = followUpA.getString("agent_name");
                                boolean hasmore = followUpA.getBoolean("has_more");
                                String file_name = followUpA.getString("file_name");


                                mFollow_UpList.add(new follow_up_item(String.valueOf(a),m_type, m_stage,m_date,m_message,m_leadName,m_leadID,m_quietDays,m_author,hasmore,file_name));

                        }


                    }


                    // A new adapter over the filtered rows, with the listener attached only when
                    // at least one row matched.
                    mFollowUpAdapter = new Follow_Up_Adapter(getContext(),mFollow_UpList);
                    mRecyclerView.setAdapter(mFollowUpAdapter);

                    if (!mFollow_UpList.isEmpty()) {
                        mFollowUpAdapter.setOnItemClickListener(Fragment_Follow_Ups.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the dialog on failure too, so the cancelable spinner does not stay up.
                progressDialog.dismiss();
                if(getContext()!=null) {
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
        })  {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("staff_id", activity.sendAgentID());
                return params;
            }

        };
        stringRequest.setRetryPolicy(
                new RetryPolicy()
                {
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
                0, 1, 1f));
        queue.add(stringRequest);
    }


    @Override
    public void onEditListings(int position) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Must stay paired with registration in onStart, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        activity.unregisterReceiver(onDownloadComplete);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, so a download that completes while it is
        // stopped is not opened automatically.
        activity.registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the host's shared button so the destroyed fragment no longer
        // holds it.
        mSharedFab = null;
    }

    /**
     * A null argument detaches the listener from the previously shared button and forgets it;
     * otherwise the given button is adopted, gets the add icon, and receives a new click listener.
     */
    public void shareFab(FloatingActionButton fab) {
        if (fab==null) {
            if (mSharedFab!=null)
                mSharedFab.setOnClickListener(null);
            mSharedFab=null;
        }
        else {
            mSharedFab=fab;
            mSharedFab.setImageResource(R.drawable.ic_add_black_24dp);
            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hint that arrives before the fragment is attached is ignored and viewed stays false,
        // so a later visible hint still starts the first load.
        super.setUserVisibleHint(isVisibleToUser);
        //load followups the first time the fragment becomes visible
        if(getContext()!=null) {
            if (isVisibleToUser) {
                if (!viewed) {
                    getFollowUps();
                    viewed = true;
                }
            }
        }
    }
}

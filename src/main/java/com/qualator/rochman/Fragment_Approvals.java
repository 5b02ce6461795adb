/*
 * Runs the approvals tab: it posts the agent id from the host Agent_Profile and fills a list. A
 * tap on an approval hides that list, shows the detail panel and fires two independent requests,
 * one for the approval's log entries and one for its members. The three lists are created once and
 * refilled in place; the approvals and members adapters are reused, while the log adapter is
 * rebuilt on every log response. A log attachment is enqueued with DownloadManager and its id is
 * kept in downloadID. A receiver registered between onStart and onStop matches the completion
 * broadcast against that id and opens the file.
 */
package com.qualator.rochman;

import android.app.DownloadManager;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tasks tab: the agent's approvals. A tapped approval shows its log entries (with attachment
 * download) and its members; the back button returns to the list.
 */
public class Fragment_Approvals extends Fragment implements ApprovalsAdapter.OnItemClickListener, ApprovalsLogAdapter.OnItemClickListener {

    View view;
    /**
     * Set in onViewCreated. getApprovals reads the agent id through it when Volley builds the
     * request, so no request may be sent before the view exists.
     */
    Agent_Profile activity;
    RequestQueue queue;
    private RecyclerView recyclerApprovals, recyclerLogs, recyclerMembers;
    private ApprovalsAdapter mApprovalsAdapter;
    private ApprovalsLogAdapter mLogAdapter;
    private MembersAdapter mMembersAdapter;
    /**
     * Each list is created once and handed to its adapter, so the response handlers clear and
     * refill it rather than assign a new list, which the adapter would not see.
     */
    private ArrayList<ApprovalsItem> mApprovalsList;
    private ArrayList<ApprovalsLogItem> mLogList;
    private ArrayList<MembersItem> mMembersList;
    LinearLayout layoutApprovalsList, layoutApprovalDetails;
    TextView txtNoApprovals, txtApprovalTitle, txtBack;
    /**
     * Holds only the most recent enqueue. Starting a second download before the first finishes
     * replaces the id, and the first completion is then ignored.
     */
    private long downloadID;
    String approvalLogFilesUrl = "https://files.example/apps/sales/imageTest/";

    /**
     * DOWNLOAD_COMPLETE is broadcast for every download on the device; only the latest enqueue
     * opens anything.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only the completion of this fragment's latest download passes; completions of other
            // downloads on the device carry other ids.
            if (downloadID == id) {
                Toast.makeText(getContext(), "Download Completed", Toast.LENGTH_SHORT).show();
                openDownloadedAttachment(getContext(), downloadID);
            }
        }
    };

    /**
     * Looks up the finished download by id and opens it only when its status is successful and a
     * local URI is recorded. A failed download or a missing row opens nothing, and the cursor is
     * closed after the lookup either way.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }

    private void openDownloadedAttachment(Context context, Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(getContext(), "com.qualator.rochman", file);
            }
            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Without this flag, the viewing app could not read a content URI served by this app's
            // provider.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // When no installed app handles the MIME type, startActivity throws and the user sees
            // a toast instead.
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_approvals, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (Agent_Profile) getActivity();
        queue = Volley.newRequestQueue(getContext());

        layoutApprovalsList = (LinearLayout) view.findViewById(R.id.layoutApprovalsList);
        layoutApprovalDetails = (LinearLayout) view.findViewById(R.id.layoutApprovalDetails);
        txtNoApprovals = (TextView) view.findViewById(R.id.textNoApprovals);
        txtApprovalTitle = (TextView) view.findViewById(R.id.textApprovalTitleDetails);
        txtBack = (TextView) view.findViewById(R.id.textBackApprovals);

        recyclerApprovals = (RecyclerView) view.findViewById(R.id.recyclerviewApprovals);
        recyclerApprovals.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerLogs = (RecyclerView) view.findViewById(R.id.recyclerviewApprovalLogs);
        recyclerLogs.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerMembers = (RecyclerView) view.findViewById(R.id.recyclerviewApprovalMembers);
        recyclerMembers.setLayoutManager(new LinearLayoutManager(getContext()));

        mApprovalsList = new ArrayList<>();
        mLogList = new ArrayList<>();
        mMembersList = new ArrayList<>();

        // The log adapter is not created here; getApprovalLogs builds it on each response, so
        // recyclerLogs has no adapter until the first log response arrives.
        mApprovalsAdapter = new ApprovalsAdapter(getContext(), mApprovalsList);
        mApprovalsAdapter.setOnItemClickListener(this);
        recyclerApprovals.setAdapter(mApprovalsAdapter);
        mMembersAdapter = new MembersAdapter(getContext(), mMembersList);
        recyclerMembers.setAdapter(mMembersAdapter);

        // Back only swaps visibility. The last approval's logs and members stay loaded until the
        // next tap clears them.
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutApprovalDetails.setVisibility(View.GONE);
                layoutApprovalsList.setVisibility(View.VISIBLE);
            }
        });

        // Runs each time the view is created, reloading the approvals from the server.
        getApprovals();
    }

    /**
     * Posts agent_id and expects {"approvals":[{approval_id, title, budget, type, role, state}]}.
     * The shown number is the 1-based position in the answer.
     */
    public void getApprovals() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/get_approvals.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first means a parse error part way keeps only the entries before it.
                // For example, if the third approval lacks "state", two rows show and the
                // empty-state text stays hidden.
                mApprovalsList.clear();
                try {
                    JSONArray approvals = new JSONObject(response).getJSONArray("approvals");
                    for (int i = 0; i < approvals.length(); i++) {
                        JSONObject approval = approvals.getJSONObject(i);
                        // The number is i + 1 as a string, so the first entry shows "1". The
                        // argument order must match ApprovalsItem's constructor; since all
                        // arguments are strings, a swap still compiles.
                        mApprovalsList.add(new ApprovalsItem(String.valueOf(i + 1),
                                approval.getString("title"),
                                approval.getString("budget"),
                                approval.getString("approval_id"),
                                approval.getString("type"),
                                approval.getString("role"),
                                approval.getString("state")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mApprovalsAdapter.notifyDataSetChanged();
                // The empty message shows only when no approval was parsed, including when the
                // answer fails to parse at its top level.
                txtNoApprovals.setVisibility(mApprovalsList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The map is built when Volley prepares the body, so the agent id is read at send
                // time, not when getApprovals is called.
                params.put("agent_id", activity.sendAgentID());
                return params;
            }
        };
        // The initial timeout argument is 0 milliseconds, while the retry count and backoff use
        // Volley's defaults; all three requests set this same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Posts approval_id and expects {"logs":[{author, date, state, message, file}]}. A fresh
     * adapter per approval, so no row starts open.
     */
    private void getApprovalLogs(final String approvalId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/get_approval_logs.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mLogList.clear();
                try {
                    JSONArray logs = new JSONObject(response).getJSONArray("logs");
                    for (int i = 0; i < logs.length(); i++) {
                        JSONObject log = logs.getJSONObject(i);
                        mLogList.add(new ApprovalsLogItem(String.valueOf(i + 1),
                                log.getString("author"),
                                log.getString("date"),
                                log.getString("state"),
                                log.getString("message"),
                                log.getString("file")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter instance needs the click listener again, which is why it is set on
                // every response.
                mLogAdapter = new ApprovalsLogAdapter(getContext(), mLogList);
                mLogAdapter.setOnItemClickListener(Fragment_Approvals.this);
                recyclerLogs.setAdapter(mLogAdapter);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("approval_id", approvalId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Posts approval_id and expects {"members":[{responsibility, name, state}]}.
     */
    private void getApprovalMembers(final String approvalId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/get_approval_members.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Members come back into the same list that the reused adapter holds, so
                // notifyDataSetChanged below is enough to redraw them.
                mMembersList.clear();
                try {
                    JSONArray members = new JSONObject(response).getJSONArray("members");
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        mMembersList.add(new MembersItem(member.getString("responsibility"),
                                member.getString("name"),
                                member.getString("state")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMembersAdapter.notifyDataSetChanged();
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("approval_id", approvalId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Shared by the approvals, logs and members requests. In Volley, NoConnectionError is a
     * subclass of NetworkError, so its branch must stay above the NetworkError one. Errors
     * matching no branch show nothing, and nothing shows once the fragment has no context.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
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
    };

    @Override
    public void onApprovalsItemClick(int position) {
        // The position comes from ApprovalsAdapter and indexes mApprovalsList, the list that
        // adapter was built with. The header joins title and role, so "Q3 plan" and "Reviewer"
        // give "Q3 plan (Reviewer)".
        ApprovalsItem clickedItem = mApprovalsList.get(position);
        txtApprovalTitle.setText(clickedItem.getTitleApprovals() + " (" + clickedItem.getRoleApprovals() + ")");
        // The previous approval's data is cleared before the new requests so it never shows under
        // the new title. The members adapter keeps the same list, so it must be notified of the
        // clear; otherwise RecyclerView would keep the old row count and bind positions past the
        // end of the list. The log adapter is detached instead, because a new one arrives with the
        // response.
        mLogList.clear();
        mMembersList.clear();
        recyclerLogs.setAdapter(null);
        mMembersAdapter.notifyDataSetChanged();
        layoutApprovalsList.setVisibility(View.GONE);
        layoutApprovalDetails.setVisibility(View.VISIBLE);
        // The two requests run independently and can answer in either order; each one refills only
        // its own list.
        getApprovalLogs(clickedItem.getIdApprovals());
        getApprovalMembers(clickedItem.getIdApprovals());
    }

    @Override
    public void onApprovalsLogItemClick(int position) {
        // The adapter opens and closes the row itself.
    }

    @Override
    public void onDownloadLogItemClick(int position) {
        // The attachment link shows only for a row with a file.
        String fileName = mLogList.get(position).getFileLogs();
        // The extension is taken from the last dot, so "scan.v2.jpeg" gives ".jpeg"; a name
        // without a dot passes an empty extension.
        downloadAttachment(fileName, fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "");
    }

    /**
     * The MIME type comes from the extension: ".png" gives "image/png", any extension containing
     * "pdf" gives "application/pdf".
     */
    private void downloadAttachment(String fileName, String checktype) {
        String filtype;
        // Any extension that does not contain "pdf" is treated as an image, so ".jpeg" gives
        // "image/jpeg".
        if (!checktype.contains("pdf")) {
            filtype = "image/" + checktype.replace(".", "");
        } else {
            filtype = "application/pdf";
        }
        Toast.makeText(getContext(), "Downloading", Toast.LENGTH_SHORT).show();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(approvalLogFilesUrl + fileName))
                .setTitle(fileName)
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setMimeType(filtype)
                .setAllowedOverMetered(true);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once with the download's id; completion arrives later as the
        // broadcast that the receiver filters.
        downloadID = downloadManager.enqueue(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop. Unregistering a
        // receiver that is not registered throws IllegalArgumentException, so the two calls must
        // stay in matching callbacks. A download that finishes while the fragment is stopped is
        // not opened.
        getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(onDownloadComplete);
    }
}

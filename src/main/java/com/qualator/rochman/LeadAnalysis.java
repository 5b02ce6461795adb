/*
 * Lists the listings scored for one lead and opens a breakdown dialog for a tapped row. onCreate
 * shows the lead name from the extras, binds the adapter to mLeadsListAnalysis, shows a progress
 * dialog and calls getAnalysis. getAnalysis posts lead_id and replaces the list's contents and the
 * shown name from the answer. onItemClicks reads the row at the tapped position from that same
 * list and passes its fields as arguments to LeadBroaderAnalysisDialog. The list and adapter must
 * exist before getAnalysis runs, because its callback fills and notifies them.
 */
package com.qualator.rochman;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the listings scored for one lead (extras "lead_id" and "lead_name"); a tapped row opens
 * LeadBroaderAnalysisDialog with that listing's per-criterion scores.
 */
public class LeadAnalysis extends AppCompatActivity implements LeadAnalyseAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Shared with the adapter. Each answer clears and refills this instance, and onItemClicks
     * indexes into it.
     */
    private ArrayList<LeadsItemAnalysis> mLeadsListAnalysis;
    private LeadAnalyseAdapter mLeadAnalyseAdapter;
    RequestQueue queue;
    ProgressDialog progressDialog;
    TextView txtLeadName;
    /**
     * Taken from the intent extras; lead_name also serves as the fallback when the answer has no
     * name.
     */
    String lead_id,lead_name;

    String analysisUrl="https://sales.example/apps/sales/lead_analysis.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_analysis);

        lead_id=getIntent().getStringExtra("lead_id");
        lead_name=getIntent().getStringExtra("lead_name");

        txtLeadName=findViewById(R.id.txtLeadNameLeadAnalysis);
        // Shown at once from the extra, then replaced by the answer's lead_name.
        txtLeadName.setText(lead_name);

        mRecyclerView = findViewById(R.id.recyclerviewLeadAnalysis);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLeadsListAnalysis = new ArrayList<>();
        // The adapter is given the list that getAnalysis fills later, so notifyDataSetChanged is
        // enough to show new rows.
        mLeadAnalyseAdapter = new LeadAnalyseAdapter(LeadAnalysis.this, mLeadsListAnalysis);
        mRecyclerView.setAdapter(mLeadAnalyseAdapter);
        mLeadAnalyseAdapter.setOnItemClickListener(LeadAnalysis.this);
        queue= Volley.newRequestQueue(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Analysing");
        progressDialog.setMessage("Please Wait");
        // Cancelable, so the user can close it while the request keeps running; both callbacks
        // still call dismiss.
        progressDialog.setCancelable(true);
        progressDialog.show();

        getAnalysis();
    }

    /**
     * Posts lead_id and expects {"lead_name":"...","analysis":[{listing_id, project_name,
     * score}, ...]}: one row per listing, numbered from 1.
     */
    private void getAnalysis() {

        StringRequest request = new StringRequest(Request.Method.POST, analysisUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Clearing first replaces rather than appends. A parse failure partway keeps the
                // rows added before it.
                mLeadsListAnalysis.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns the intent's name when the key is absent; every row below
                    // is built with this name.
                    String name = jsonObject.optString("lead_name", lead_name);
                    txtLeadName.setText(name);
                    JSONArray jsonArray = jsonObject.getJSONArray("analysis");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String listing_id = object.getString("listing_id");
                        String project_name = object.getString("project_name");
                        String score = object.getString("score");

                        // Rows are numbered from 1: an array of three listings gives "1", "2" and
                        // "3". Arguments go in the order number, project, lead name, score, lead
                        // id, listing id.
                        mLeadsListAnalysis.add(new LeadsItemAnalysis(String.valueOf(i + 1), project_name, name, score, lead_id, listing_id));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so a cleared or partial list is shown.
                mLeadAnalyseAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                // Timeout and no-connection are checked before the general network case. Errors of
                // any type not listed here only dismiss the progress dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError){
                    Toast.makeText(LeadAnalysis.this,"No Network!",Toast.LENGTH_SHORT).show();
                }else if(error instanceof AuthFailureError){
                    Toast.makeText(LeadAnalysis.this,"Authentication Error!",Toast.LENGTH_SHORT).show();
                }else if(error instanceof ServerError){
                    Toast.makeText(LeadAnalysis.this,"Server Side Error!",Toast.LENGTH_SHORT).show();
                }else if(error instanceof NetworkError){
                    Toast.makeText(LeadAnalysis.this,"Network Error!",Toast.LENGTH_SHORT).show();
                }else if(error instanceof ParseError){
                    Toast.makeText(LeadAnalysis.this,"Parse Error!",Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("lead_id",lead_id);
                return params;
            }
        };

        // Zero timeout, one retry and a backoff multiplier of 1: a failed attempt is posted once
        // more.
        request.setRetryPolicy(new DefaultRetryPolicy( 0, 1, 1));
        queue.add(request);
    }

    /**
     * Opens LeadBroaderAnalysisDialog for the tapped listing: its total is the row's score and its
     * title the project name.
     */
    @Override
    public void onItemClicks(int position) {
        // The position comes from the adapter's click, so it indexes the list the adapter
        // currently shows.
        LeadsItemAnalysis clickedItem = mLeadsListAnalysis.get(position);

        Bundle args = new Bundle();
        args.putString("lead_id", clickedItem.getmLead_id_LeadsItemAnalyse());
        args.putString("listing_id", clickedItem.getmListing_ID());
        // The row's score is passed as "total" and its project name as "title".
        args.putString("total", clickedItem.getMscore_LeadsItemAnalyse());
        args.putString("lead_name", clickedItem.getmLeadName());
        args.putString("title", clickedItem.getMproject_LeadsItemAnalyse());

        LeadBroaderAnalysisDialog dialog = new LeadBroaderAnalysisDialog();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "lead analysis");
    }
}

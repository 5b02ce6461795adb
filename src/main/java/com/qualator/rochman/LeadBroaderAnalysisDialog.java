/*
 * Builds an alert dialog that breaks a lead's overall score into per-criterion scores.
 * onCreateDialog reads the lead id, listing id, name, title and total from the fragment arguments,
 * finds a progress bar and a text view for each criterion, shows the total at once and calls
 * getAnalytics. That method posts the lead and listing ids and, when the reply arrives, routes
 * each entry of the returned analysis array by its score_type to the matching text view and bar.
 * The arguments must be set before the dialog is created, and the views and queue must exist
 * before getAnalytics runs, since the send and the response listener both use them.
 */
package com.qualator.rochman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadBroaderAnalysisDialog extends AppCompatDialogFragment {

    TextView ttitle,tleadname,ttotal;
    View view;
    /**
     * Copied from the arguments in onCreateDialog; each is "" when its key is absent, and leadID
     * and listing_id are later posted as form fields.
     */
    private String total,leadName,leadID,listing_id;
    TextView ttype,tbudget,tlocation,troom,tsize,tparking,tsecurity,tamenity,treadiness,tpayplan;
    /**
     * One bar per criterion, paired with the text view of the same name in the field above;
     * prototal is the overall bar.
     */
    ProgressBar type,budget,location,room,size,parking,security,amenity,readiness,payplan,prototal;
    /**
     * Created in onCreateDialog before getAnalytics, which adds its request to it.
     */
    RequestQueue queue;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity()); //Initialize a builder based on the alert activity
        LayoutInflater inflater = getActivity().getLayoutInflater(); //Get the inflator for the dialog
        // Inflated with no parent; builder.setView below attaches it to the dialog.
        view = inflater.inflate(R.layout.leadbroaderanalysisdialog, null); //Inflate the dialog viewtree

        //Set the layout
        builder.setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       //Nothing to do; the dialog closes by default
                    }
                });
        //get bundle data from preceeding activity
        Bundle leadinfo = getArguments();
        // getArguments must not be null here; each missing key falls back to an empty string.
        leadID= leadinfo.getString("lead_id","");
        total= leadinfo.getString("total","");
        leadName= leadinfo.getString("lead_name","");
        listing_id= leadinfo.getString("listing_id","");

        //Initialise all view elements
        type=(ProgressBar) view.findViewById(R.id.progressType);
        budget=(ProgressBar) view.findViewById(R.id.progressBudget);
        location=(ProgressBar) view.findViewById(R.id.progressLocation);
        room=(ProgressBar) view.findViewById(R.id.progressRooms);
        size=(ProgressBar) view.findViewById(R.id.progressSize);
        parking=(ProgressBar) view.findViewById(R.id.progressParking);
        security=(ProgressBar) view.findViewById(R.id.progressSecurity);
        amenity=(ProgressBar) view.findViewById(R.id.progressAmenity);
        readiness=(ProgressBar) view.findViewById(R.id.progressReadiness);
        payplan=(ProgressBar) view.findViewById(R.id.progressPayplan);
        prototal =(ProgressBar) view.findViewById(R.id.prog);

        ttype =(TextView) view.findViewById(R.id.textType);
        tbudget =(TextView) view.findViewById(R.id.textBudget);
        tlocation =(TextView) view.findViewById(R.id.textLocation);
        troom =(TextView) view.findViewById(R.id.textRooms);
        tsize =(TextView) view.findViewById(R.id.textSize);
        tparking =(TextView) view.findViewById(R.id.textParking);
        tsecurity =(TextView) view.findViewById(R.id.textSecurity);
        tamenity =(TextView) view.findViewById(R.id.textAmenity);
        treadiness =(TextView) view.findViewById(R.id.textReadiness);
        tpayplan =(TextView) view.findViewById(R.id.textPayplan);
        ttotal =(TextView) view.findViewById(R.id.leadtotaldialog);
        ttitle =(TextView) view.findViewById(R.id.txttitleleadanalysis);
        tleadname =(TextView) view.findViewById(R.id.txtnameleadanalysisdialog);
        // Must exist before getAnalytics below, which calls queue.add.
        queue= Volley.newRequestQueue(getActivity());

        //Set The title and leadname texts
        String title =  leadinfo.getString("title","");
        ttitle.setText(title);
        tleadname.setText(leadName);

        //Fetch the leads analytics from the server
        getAnalytics();

        //set the progress
        try{
            // A total of "85" sets the bar to 85. An empty or non-numeric total throws, and the
            // bar keeps its layout value while the text below still shows the raw value with "%"
            // appended, such as "%" for an empty total.
            prototal.setProgress(Integer.parseInt(total));
        }catch (NumberFormatException c){
        }

        //Set text for the total
        ttotal.setText(total+"%");

        return builder.create();
    }

    private void getAnalytics() {

        String analyticsUrl="https://sales-portal.example/apps/sales/leadDetailsAnalytics.php";
        StringRequest request= new StringRequest(Request.Method.POST, analyticsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object= new JSONObject(response);
                    JSONObject analytics =object.getJSONObject("analytics");
                    // Expected shape:
                    // {"analytics":{"analysis":[{"score_type":"price","current_score":60}, ...]}}.
                    // A missing analytics object or analysis array throws, and no criterion is
                    // filled.
                    JSONArray details = analytics.getJSONArray("analysis");

                    //Loop through the json to ger the details provided by the api call
                    for(int x=0;x<details.length();x++){
                        // A row missing score_type or current_score makes getString throw, which
                        // ends the loop; rows before it stay applied and later ones are skipped.
                        JSONObject object2= details.getJSONObject(x);
                        String scoreType=  object2.getString("score_type");
                        // getString also turns a numeric score into text, so the label shows the
                        // value as sent.
                        String scoring=  object2.getString("current_score");

                        //Swith base on the type and scores given by the api
                        switch(scoreType){
                            case "type":
                                ttype.setText(scoring);
                                // setProgressTintList exists only from API 21, so older devices
                                // keep the default bar color.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    type.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                // optInt parses a numeric string too, so "70" gives 70; a value it
                                // cannot read as a number gives 0 on the bar while the label keeps
                                // the raw text.
                                type.setProgress(object2.optInt("current_score"));
                                break;
                            case "price":
                                tbudget.setText(scoring);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    budget.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                // For example, {"score_type":"price","current_score":"60"} puts
                                // "60" in tbudget and 60 on the budget bar.
                                budget.setProgress(object2.optInt("current_score"));
                                break;
                            case "location":
                                tlocation.setText(scoring);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    location.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                location.setProgress(object2.optInt("current_score"));
                                break;
                            case "rooms":
                                troom.setText(scoring);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    room.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                room.setProgress(object2.optInt("current_score"));
                                break;
                            case "size":
                                tsize.setText(scoring);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    size.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                size.setProgress(object2.optInt("current_score"));
                                break;
                            case "parking":
                                tparking.setText(scoring);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    parking.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                parking.setProgress(object2.optInt("current_score"));
                                break;
                            case "security":
                                tsecurity.setText(scoring);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    security.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                security.setProgress(object2.optInt("current_score"));
                                break;
                            case "amenity":
                                tamenity.setText(scoring);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    amenity.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                amenity.setProgress(object2.optInt("current_score"));
                                break;
                            case "readiness":
                                treadiness.setText(scoring);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    readiness.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                readiness.setProgress(object2.optInt("current_score"));
                                break;
                            case "payment":
                                tpayplan.setText(scoring);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    payplan.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                }
                                payplan.setProgress(object2.optInt("current_score"));
                                break;
                        }

                    }



                } catch (JSONException e) {
                    // A parse failure is only printed, and the dialog keeps whatever was filled
                    // before it.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // Posted as form fields; an absent argument is sent as an empty string.
                params.put("lead_id",leadID);
                params.put("listing_id",listing_id);

                return params;
            }
        };

        //Set the retry policy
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

        // The arguments are the initial timeout in milliseconds, the maximum number of retries and
        // the backoff multiplier: here 0 ms, one retry and a multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy( 0, 1, 1));
        queue.add(request);
    }
}

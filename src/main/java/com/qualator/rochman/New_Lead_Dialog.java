/*
 * Records a new lead in a dialog that casts its host activity to Agent_Profile, so it can only be
 * shown from that activity. onCreateDialog builds the form, fills the campaign list synchronously
 * from the activity's campaign JSON and requests listing types over the network. onStart then
 * swaps in the SUBMIT handler. That handler resolves the typed campaign name to an id and
 * validates the fields, and submitLead posts them with the agent id. On a success reply, the
 * campaign id and name go to the SendLeads receiver chosen in onAttach and the dialog closes.
 * Network errors of the listed Volley classes show a toast only while the fragment still has a
 * context.
 */
package com.qualator.rochman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new lead: the fields of EditLeadsDialog's edit page plus a campaign picker fed by
 * Agent_Profile.sendCampaignsToNewLeads(). Once add_lead.php stores the lead, the campaign's id
 * and name go to Fragment_Leads through SendLeads.sendData, which opens that campaign's leads.
 */
public class New_Lead_Dialog extends AppCompatDialogFragment {

    View view;
    EditText clientName,phone,email,clientMessage,clientLocation,clientBudget;
    AutoCompleteTextView spinner_campaign,spinner_type;
    TextView textWarning;
    RequestQueue queue;
    Agent_Profile activityAgent;
    /**
     * Both lists back AutoCompleteTextView adapters; arrayListingType is created in onCreateDialog
     * before the listing-type request, so its callback has a list to fill.
     */
    List<String> spinner_campaign_Array,arrayListingType;
    /**
     * Set by onSpinnerSelect on each submit click; a null campaign_id means no campaign name
     * matched.
     */
    String campaign_id,campaign_name;
    /**
     * Chosen in onAttach; it may stay null, which submitLead checks before calling it.
     */
    SendLeads sendLeads;
    String newLeadUrl="https://sales.example/apps/sales/add_lead.php";

    /**
     * Implemented by Fragment_Leads: message is the campaign id (a decimal integer) and title its
     * name.
     */
    interface SendLeads {
        void sendData(String message, String title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());

        // Inflated with no parent because AlertDialog supplies the container through setView.
        view=getActivity().getLayoutInflater().inflate(R.layout.dialog_new_lead,null);

        // The neutral button's empty listener still closes the dialog, as AlertDialog does after a
        // button click by default.
        builder.setView(view)
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {

                    // real handling is attached in onStart so the dialog can stay open
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        clientName=view.findViewById(R.id.editClientNameNewLead);
        phone=view.findViewById(R.id.editPhoneNewLead);
        email=view.findViewById(R.id.editEmailNewLead);
        clientMessage=view.findViewById(R.id.editMessageNewLead);
        clientLocation=view.findViewById(R.id.editLocationNewLead);
        clientBudget=view.findViewById(R.id.editBudgetNewLead);
        spinner_campaign=view.findViewById(R.id.spinnerCampaignNewLead);
        spinner_type=view.findViewById(R.id.spinnerTypeNewLead);
        textWarning=view.findViewById(R.id.textWarningNewLead);
        // A queue per dialog instance, shared by the listing-type and submit requests.
        queue= Volley.newRequestQueue(getContext());
        // Throws ClassCastException if the host activity is not Agent_Profile; getCampaign,
        // onSpinnerSelect and the submit params all read from it.
        activityAgent=(Agent_Profile)getActivity();

        arrayListingType=new ArrayList<>();
        // setSpinner_campaign reads activity data synchronously, while getSpinnerProjectType only
        // queues a request whose reply fills the type list later; until then spinner_type offers
        // no suggestions.
        setSpinner_campaign();
        getSpinnerProjectType();

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Shown with Fragment_Leads as target from the shared button, and without a target from
        // fabLeads: then the Fragment_Leads singleton receives the result.
        try {
            if (getTargetFragment()!=null) {
                // A target that does not implement SendLeads fails this cast; the catch rethrows
                // it with a generic message instead of leaving sendLeads unset.
                sendLeads = (SendLeads) getTargetFragment();
            }else {
                // If getInstance returns null, sendLeads stays null and a stored lead is not
                // passed on.
                sendLeads = Fragment_Leads.getInstance();
            }
        }catch (ClassCastException e){
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and AlertDialog creates its buttons only then, so
        // getButton must come after this call.
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // Replacing the button's listener keeps the dialog open when validation fails; it is
            // dismissed once the lead is stored.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matching runs before validation on every click, so a campaign changed after
                    // a failed attempt is picked up; the campaign toast appears only once all
                    // fields pass.
                    onSpinnerSelect();
                    if (validate()) {
                        if (campaign_id==null){
                            Toast.makeText(getContext(),"Select Campaign",Toast.LENGTH_SHORT).show();
                        }else {
                            submitLead();
                        }
                    }
                }
            });
        }
    }

    public void setSpinner_campaign(){
        getCampaign();
        // getCampaign must run first: it replaces spinner_campaign_Array, and the adapter keeps a
        // reference to whichever list it is given.
        ArrayAdapter<String> adapter=new
                ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,
                spinner_campaign_Array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_campaign.setAdapter(adapter);
    }

    private void getCampaign()  {
        spinner_campaign_Array = new ArrayList<>();
        // The placeholder sits at position 0, so campaign names start at index 1.
        spinner_campaign_Array.add("Select Campaign");

        try {
            // A JSONException partway through keeps the names added so far, so the list may hold
            // only some campaigns; the placeholder is added before the try and is always present.
            JSONArray jsonArray=new JSONArray(activityAgent.sendCampaignsToNewLeads());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String campName = jsonObject1.getString("camp_name");
                spinner_campaign_Array.add(campName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Campaigns are matched by displayed name; no match leaves campaign_id null.
    private void onSpinnerSelect(){
        // The field text is compared exactly, case included, so a typed name equal to a campaign's
        // counts as selected, while "Select Campaign" or a partial name leaves campaign_id null,
        // unless a campaign bears that very name.
        String spinnerSelect=spinner_campaign.getText().toString();
        // Reset first, so a stale id from an earlier click cannot be submitted after the text
        // changes.
        campaign_id=null;
        campaign_name=null;
        try {
            JSONArray jsonArray = new JSONArray(activityAgent.sendCampaignsToNewLeads());
            // The loop does not stop at a match, so with two campaigns named "Expo" the later
            // one's camp_id wins.
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                if (jsonObject1.getString("camp_name").equals(spinnerSelect)) {
                    campaign_id = jsonObject1.getString("camp_id");
                    campaign_name = spinnerSelect;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean validate(){
        // Email is optional, but when given it must be a valid address once whitespace is
        // removed. At least one of email or phone is required, as in EditLeadsDialog.
        String emailValue=email.getText().toString().replaceAll("\\s","");
        // Phone is not trimmed, so a phone of only spaces counts as given and satisfies the
        // email-or-phone rule.
        String phoneValue=phone.getText().toString();
        // All three checks run without returning early, so every failing field shows its error in
        // one pass.
        boolean valid=true;

        if (clientName.getText().toString().trim().isEmpty()){
            clientName.setError("enter a name");
            valid=false;
        }else {
            clientName.setError(null);
        }

        if (!emailValue.isEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailValue).matches()) {
                email.setError("enter a valid email address");
                valid =  false;
            } else {
                email.setError(null);
            }
        }else{
            email.setError(null);
        }

        // A missing email and phone are reported by the shared warning text, not a field error; an
        // invalid email still counts as present here, so only its own error shows.
        if (emailValue.isEmpty()&&phoneValue.isEmpty()){
            textWarning.setVisibility(View.VISIBLE);
            valid=false;
        }else{
            textWarning.setVisibility(View.GONE);
        }

        return valid;
    }

    public void submitLead() {
        // The dialog is local and captured by both listeners, each dismissing it first.
        ProgressDialog progressDialog= new ProgressDialog(getContext());
        progressDialog.setMessage("Submitting...");
        progressDialog.show();
        // Copied into finals so the id sent and the values handed to sendData are those matched at
        // this click, even if a later click resets the fields while the request is pending.
        final String camp_id=campaign_id;
        final String camp_name=campaign_name;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newLeadUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On success the lead is passed on before dismiss; on success false, or on a
                    // JSONException, the dialog stays open with the entries, the latter with no
                    // message.
                    if(jsonObject.getBoolean("success")==true){
                        Toast.makeText(activityAgent,"Recorded",Toast.LENGTH_SHORT).show();
                        if (sendLeads!=null) {
                            sendLeads.sendData(camp_id, camp_name);
                        }
                        dismiss();
                    }else {
                        Toast.makeText(getContext(),"Something Went Wrong",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                // The reply may arrive after the dialog is gone; without a context no toast is
                // made. TimeoutError and NoConnectionError precede NetworkError since
                // NoConnectionError is its subclass.
                if(getContext() !=null){

                    if (error instanceof TimeoutError || error instanceof NoConnectionError){
                        Toast.makeText(getContext(),"No Network!",Toast.LENGTH_SHORT).show();

                    }else if(error instanceof AuthFailureError){
                        Toast.makeText(getContext(),"Authentication Error!",Toast.LENGTH_SHORT).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(getContext(),"Server Side Error!",Toast.LENGTH_SHORT).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(getContext(),"Network Error!",Toast.LENGTH_SHORT).show();
                    }else if(error instanceof ParseError){
                        Toast.makeText(getContext(),"Parse Error!",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }){
            protected Map<String,String> getParams(){
                Map<String, String>paramV= new HashMap<>();
                paramV.put("client_name",
                        clientName.getText().toString());
                // Sent with all whitespace removed, the same value validate checked.
                paramV.put("email",
                        email.getText().toString().replaceAll("\\s",""));
                paramV.put("phone",
                        phone.getText().toString());
                paramV.put("message",
                        clientMessage.getText().toString());
                paramV.put("location_spec",
                        clientLocation.getText().toString());
                paramV.put("budget_spec",
                        clientBudget.getText().toString());
                // Whatever text the type field holds, including empty text or text not offered by
                // the listing-type list.
                paramV.put("type",
                        spinner_type.getText().toString());
                // Non-null when reached from the SUBMIT handler, which calls submitLead only after
                // onSpinnerSelect found a match.
                paramV.put("camp_id",camp_id);
                // Read from Agent_Profile when the body is built.
                paramV.put("agent_id",activityAgent.sendAgentID());

                return paramV;
            }
        };

        stringRequest.setRetryPolicy (new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    private void getSpinnerProjectType(){

        // Posted with an empty form; the reply is expected as {"type":[{"type_name":...}, ...]}.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://sales-crm.example/apps/sales/getListingType.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray=jsonObject.getJSONArray("type");
                    // Cleared before filling so the list mirrors this reply only; a JSONException
                    // after this leaves it partly filled, and no adapter is set.
                    arrayListingType.clear();
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        String type_name=jsonObject1.getString("type_name");
                        arrayListingType.add(type_name);
                    }
                    // The fragment may be detached by the time the response arrives.
                    if (getContext()!=null){
                        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,arrayListingType);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_type.setAdapter(arrayAdapter);
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(getContext() !=null){

                    if (error instanceof TimeoutError || error instanceof NoConnectionError){
                        Toast.makeText(getContext(),"No Network!",Toast.LENGTH_SHORT).show();

                    }else if(error instanceof AuthFailureError){
                        Toast.makeText(getContext(),"Authentication Error!",Toast.LENGTH_SHORT).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(getContext(),"Server Side Error!",Toast.LENGTH_SHORT).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(getContext(),"Network Error!",Toast.LENGTH_SHORT).show();
                    }else if(error instanceof ParseError){
                        Toast.makeText(getContext(),"Parse Error!",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }){
            protected Map<String,String> getParams(){
                Map<String, String>paramV= new HashMap<>();

                return paramV;
            }
        };

        // Same zero-timeout policy with default retries as submitLead.
        stringRequest.setRetryPolicy (new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }
}

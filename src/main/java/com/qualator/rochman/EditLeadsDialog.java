/*
 * Lets an agent edit an existing lead and attach new contacts to it from one two-pane dialog.
 * onCreateDialog inflates the layout, reads the arguments bundle, fills the edit fields, builds
 * the campaign dropdown from the host activity, and starts asynchronous loads of the listing types
 * and of the lead's existing contacts. A toggle group switches between the edit pane and the
 * contacts pane and sets isAtContacts. The positive-button handler installed in onStart reads that
 * flag and either validates and posts the lead update or posts each filled contact card. Contact
 * cards are built in code with sequential numeric view ids, four per card, and the ids of removed
 * cards are kept so submission can skip their fields.
 */
package com.qualator.rochman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;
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
import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment whose host activity must be an Agent_Profile, because onCreateDialog casts
 * getActivity() to it and later reads the agent id and campaign JSON from it. The caller must also
 * supply an arguments bundle, since it is read as soon as the dialog is built.
 */
public class EditLeadsDialog  extends AppCompatDialogFragment {
    RecyclerView recyclercontactsLists;
    ContactsListsAdapter contactsListsAdapter;
    LoadingDots loadingDoats;
    /**
     * Copied from the arguments and sent with the update, the contact submissions and the contacts
     * lookup, so every request here is scoped to this one lead.
     */
    String lead_id;
    /**
     * Starts as an empty string rather than null, so the isEmpty check in submitLead's parameters
     * is always safe; only onSpinnerProjectSelect replaces it.
     */
    String listing_type="";
    EditText clientName,phone,email,clientMessage,clientLocation,clientBudget,editEmail,editMobile,editName,editTitle;
    AutoCompleteTextView spinner_campaign,spinner_project;
    Button subLead;
    List<ContactsItem>contactsListItem;
    RequestQueue queue;
    /**
     * campaign_id stays null until onSpinnerSelect finds a campaign whose name matches the
     * dropdown text; while it is null the update is sent without a camp_id parameter.
     */
    private String campaign_id,project_id;
    List<String> spinner_campaign_Array;
    LinearLayout  parent_linearLayout,lin_scrollViewContacts;
    Agent_Profile activityAgent;
    StateVO stateVO;
     /**
      * idcardView is the id for the next card's remove icon, stepping 100, 200, 300 and so on.
      * idEditTexts counts the field ids handed out, four per card. stopState becomes 3 once the
      * fragment has paused or stopped.
      */
     int idcardView=100,stopState,idEditTexts=0;
     AlertDialog.Builder builder;
     View view;
     TextView txtleadName,textWarning,text_campaignNameEditlead,txtDuplicate;
     AlertDialog dialogy;
    /**
     * arrayListingType is filled asynchronously by getSpinnerProjectType; while it is still empty,
     * onSpinnerProjectSelect and checkValues treat the listing types as not loaded.
     */
    List<String> spinner_project_Array,arrayListingType;
    Bundle extras;
    MaterialButton btn_create_new_row;
    MaterialButtonToggleGroup toggleGroup;
    ScrollView scrollViewEdit,scrollViewContacts;
    String newLeadUrl;

    /**
     * Holds the field ids visited in the latest contact submission, so a successful response can
     * clear those fields.
     */
    List<Integer>idsInt;
    String budget,location;
    /**
     * Receives the remove-icon id of each deleted card (100, 200, …); checker later adds that
     * card's four field ids so the submit loop can skip them.
     */
    ArrayList<Integer>removedIds;
    /**
     * false while the edit pane is shown and true on the contacts pane; the positive button's
     * handler branches on it.
     */
    boolean isAtContacts=false;
    public static final String TAG=EditLeadsDialog.class.getSimpleName();
    UpdateLeads updateLeads;
    String getContactsUrl="https://sales-crm.example/apps/sales/get_contacts.php";

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {

// The builder is kept in a field, and the dialog it creates is stored in dialogy on return.
builder=new AlertDialog.Builder(getActivity());

// Inflated with a null root because the AlertDialog supplies the parent once the view is set on
// the builder.
view=getActivity().getLayoutInflater().inflate(R.layout.editleadsdialog,null);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
        view.setAnimation(animation);
        view.startAnimation(animation);
        // The Cancel listener does nothing itself; AlertDialog closes after a neutral press by
        // default, so Cancel only closes the dialog.
        builder.setView(view)
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {

                    // real handling is attached in onStart so the dialog can stay open
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        clientName=view.findViewById(R.id.editClientNameyEditLeads);
        phone=view.findViewById(R.id.editPhoneyEditLeads);
        email=view.findViewById(R.id.editEmailyEditLeads);
        clientMessage=view.findViewById(R.id.editMessageyEditLeads);
        spinner_campaign=view.findViewById(R.id.spinnerCampaignyEditLeads);
        spinner_project=view.findViewById(R.id.spinnerProjectyEditLeads);
        // Each dialog instance makes its own Volley queue, and all four request types below are
        // added to it.
        queue= Volley.newRequestQueue(getContext());
        // Throws ClassCastException if the dialog is shown from any activity other than
        // Agent_Profile.
        activityAgent=(Agent_Profile)getActivity();
        clientLocation=view.findViewById(R.id.editLocationayEditLeads);
        clientBudget=view.findViewById(R.id.editBudgetyEditLeads);
        txtleadName=view.findViewById(R.id.textleadnameEditLead);
        text_campaignNameEditlead=view.findViewById(R.id.text_campaignNameEditlead);
        newLeadUrl="https://sales-crm.example/apps/sales/updateLead.php";
        textWarning=view.findViewById(R.id.textWarning);
        toggleGroup = view.findViewById(R.id.toggleGroup);
        scrollViewEdit = view.findViewById(R.id.scrollViewEdit);
        scrollViewContacts = view.findViewById(R.id.scrollViewContacts);
        btn_create_new_row = view.findViewById(R.id.btn_create_new_row);
        txtDuplicate = view.findViewById(R.id.txtDuplicate);
        removedIds = new ArrayList<>();
            // extras is dereferenced on the next line, so the dialog must be created with
            // setArguments; the same bundle is read again later for words, user_id, type and the
            // prefill values.
            extras=getArguments();
            lead_id = extras.getString("lead_id");
            text_campaignNameEditlead.setText(extras.getString("look_for"));
            txtleadName.setText(extras.getString("lead_name"));
        idsInt = new ArrayList<>();
         recyclercontactsLists = view.findViewById(R.id.recyclercontactsLists);
        recyclercontactsLists.setLayoutManager(
                new LinearLayoutManager(getContext()));
        contactsListItem = new ArrayList<>();
        // The adapter wraps the same list instance that getContacts clears and refills, so a
        // notifyDataSetChanged after a refill is enough to redraw the rows.
        contactsListsAdapter = new ContactsListsAdapter(getContext(),contactsListItem);
        loadingDoats = (LoadingDots) view.findViewById(R.id.loadingDoats);

        // Must come after the edit fields are found and extras is read, because it writes argument
        // values into those fields.
        setViews();

         // Created before setSpinner_project starts the listing-type request, because the response
         // handler appends into this list.
         arrayListingType=new ArrayList<>();
        setSpinner_campaign();
        setSpinner_project();
        toggleBehaviour();
        // Starts loading the contacts already stored for this lead, so the contacts pane has its
        // list ready when the user opens it.
        getContacts();
        btn_create_new_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press appends one more blank contact card to the contacts pane, until the
                // id cap in createLayoutDynamically is reached.
                createLayoutDynamically();

            }
        });


         // Returns the dialog without a real positive-button action; that action is attached in
         // onStart, once the button exists.
         return dialogy=builder.create();

    }

    public void toggleBehaviour() {

        toggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The toggle listener also fires for the button being unchecked, so only the newly
                // checked button's event is acted on.
                if (!isChecked) return;
                switch (checkedId) {
                    case R.id.buttonEdit: {
                            isAtContacts=false;
                            scrollViewEdit.setVisibility(View.VISIBLE);
                            scrollViewContacts.setVisibility(View.GONE);
                            // getDialog() can return null before the dialog is created, so the
                            // label update is skipped in that case.
                            AlertDialog dialog = (AlertDialog) getDialog();
                            if (dialog != null) {
                                Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                                positiveButton.setText("UPDATE");
                            }
                        break;
                    }

                    case R.id.buttonContacts: {
                            isAtContacts=true;
                            scrollViewEdit.setVisibility(View.GONE);
                            scrollViewContacts.setVisibility(View.VISIBLE);
                            AlertDialog dialog = (AlertDialog) getDialog();
                            if (dialog != null) {
                                Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                                // Relabels the same positive button whose onStart handler reads
                                // isAtContacts to pick contact submission.
                                positiveButton.setText("SUBMIT");
                            }
                        break;
                    }
                }
            }
        });

    }
    public void submitLead() {
        // Shows a blocking progress dialog until the Volley response or error arrives; both
        // listeners dismiss it first.
        ProgressDialog progressDialog= new ProgressDialog(getContext());
        progressDialog.setMessage("Updating...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newLeadUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
               // Passes the raw response body to the target fragment before it is parsed, so the
               // caller receives it whether or not success is true.
               sendResult(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getBoolean throws JSONException if the success key is missing or not a
                    // boolean; the catch below then only logs it, with no toast.
                    if(jsonObject.getBoolean("success")==true){
                        // Asks the leads list, reached through its static instance, to reload so
                        // the edited values appear there.
                        Fragment_Leads.getInstance().refreshFromEdit();
                        Toast.makeText(activityAgent,"Recorded",Toast.LENGTH_SHORT).show();
                        email.setText("");
                        phone.setText("");
                        clientMessage.setText("");
                        clientName.setText("");

                    }else {
                        Toast.makeText(activityAgent,"Something Went Wrong",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                if(getContext() !=null){

                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // tested before the NetworkError branch to get the "No Network!" text. Error
                    // types that match no branch show no toast.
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
            // Volley calls getParams when the request is sent, so these values are read from the
            // fields at that moment, after onSpinnerSelect and onSpinnerProjectSelect have set
            // campaign_id and listing_type.
            protected Map<String,String> getParams(){
                Map<String, String>paramV= new HashMap<>();
                paramV.put("client_name",
                        clientName.getText().toString());
                paramV.put("email",
                        email.getText().toString().replaceAll("\\s",""));
                paramV.put("phone",
                        phone.getText().toString());
                paramV.put("message",
                        clientMessage.getText().toString());
                // project_id is always sent as the fixed string "0"; the project dropdown's text
                // goes out as the type parameter instead.
                paramV.put("project_id","0");
                if (campaign_id!=null) paramV.put("camp_id",campaign_id);
                // The type parameter is omitted when no listing type was taken from the dropdown.
                if (!listing_type.isEmpty()) paramV.put("type",listing_type);
                paramV.put("location_spec",
                        clientLocation.getText().toString());
                paramV.put("budget_spec",
                        clientBudget.getText().toString());

                // The agent id comes from the host activity, so it reflects the logged-in agent
                // and not anything in the arguments.
                paramV.put("agent_id",activityAgent.sendAgentID());
                paramV.put("lead_id",lead_id);
                paramV.put("words",extras.getString("words"));
                paramV.put("rochman","");



                return paramV;
            }
        };
        // setRetryPolicy replaces the request's policy, so this anonymous policy is overwritten
        // two statements later and never takes effect.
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

        // This is the policy that remains on the request: a DefaultRetryPolicy with a 0 ms initial
        // timeout and Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy (new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }
    private void sendResult(String message) {

        // Without a target fragment the result is not delivered and this method does not dismiss
        // the dialog either.
        if (getTargetFragment() == null) {
            return ;
        }
        Intent intent = Fragment_Leads.newIntent(message);
        // Delivers the response through the target fragment's onActivityResult with RESULT_OK and
        // the request code that was given with setTargetFragment, then closes the dialog.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss();
    }
public void setSpinner_campaign(){

        // Once the fragment has paused or stopped, the campaign list is not rebuilt and the
        // adapter reuses whatever spinner_campaign_Array already holds.
        if (stopState!=3) {
            getCampaign();
        }
        // The adapter wraps spinner_campaign_Array directly, so the dropdown shows exactly the
        // list getCampaign built, placeholder first.
        ArrayAdapter<String> adapter=new
                ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,
                spinner_campaign_Array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_campaign.setAdapter(adapter);

       }
    public void setSpinner_project(){

            // Only starts the asynchronous listing-type request; the dropdown adapter is attached
            // later in its response handler.
            getSpinnerProjectType();

        }

    private void getCampaign()  {
        // A new list is built on each call, with "Select Campaign" always at index 0 ahead of the
        // campaign names.
        spinner_campaign_Array = new ArrayList<>();
        spinner_campaign_Array.add("Select Campaign");

        try {
            // The host returns the campaigns as a JSON array string of objects with camp_name; on
            // a parse error the list keeps whatever was added before the failure.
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
    private void getProjectNames()   {
        spinner_project_Array = new ArrayList<>();
        spinner_project_Array.add("Select Project");

        // Returns without building anything beyond the placeholder when the host has no project
        // data; sendProjectNames is called again below to get the string to parse.
        if (activityAgent.sendProjectNames()!=null) {
            try {
                JSONObject jsonObject = new JSONObject(activityAgent.sendProjectNames());
                // Expects an object whose project_name key holds an array of objects, each with
                // li_title.
                JSONArray jsonArray = jsonObject.getJSONArray("project_name");


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    String li_title = jsonObject1.getString("li_title");

                    spinner_project_Array.add(li_title);


                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    private void onSpinnerSelect(){
   // Reads the dropdown's current text, which the user may have typed rather than picked.
   String spinnerSelect=spinner_campaign.getText().toString();
        try {
            JSONArray jsonArray;
            jsonArray = new JSONArray(activityAgent.sendCampaignsToNewLeads());
                 for (int j = 0; j < jsonArray.length(); j++) {
                     JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                     // Matching is exact and case-sensitive; if several campaigns share a name the
                     // last one wins, and with no match campaign_id keeps its earlier value.
                     if (jsonObject1.getString("camp_name").equals(spinnerSelect)) {
                             campaign_id = jsonObject1.getString("camp_id");

                     }
                 }



        } catch (JSONException e) {
            e.printStackTrace();
        }
           }
    private void onSpinnerProjectSelect(){
         // When the listing types have not loaded, listing_type keeps its earlier value and a
         // toast tells the user to check the network.
         if (!arrayListingType.isEmpty()) {

            listing_type = spinner_project.getText().toString();
        }else{
            Toast.makeText(getContext(),"Dropdown is empty,Check Network",Toast.LENGTH_LONG).show();

        }
    }
    private boolean validate(){
        // Whitespace is removed before checking, so an address typed with stray spaces can still
        // pass.
        String emailValue=email.getText().toString().replaceAll("\\s","");
        String phoneValue=phone.getText().toString();
        boolean valid=true;


        // Email is optional, but when present it must match Android's Patterns.EMAIL_ADDRESS;
        // clearing the error on the other paths removes a stale error from an earlier attempt.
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
        // At least one of email or phone is required. Phone is not trimmed, so a phone of only
        // spaces counts as filled. Both checks always run, so both error indicators can show
        // together.
        if (emailValue.isEmpty()&&phoneValue.isEmpty()){
            textWarning.setVisibility(View.VISIBLE);
            valid=false;

        }else{
            textWarning.setVisibility(View.GONE);

        }

        return valid;
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopState becoming 3 stops setSpinner_campaign from refetching the campaign list later
        // in this instance's life.
        stopState=3;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopState=3;
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        try {
            // Casting a null target fragment yields null without an exception, so updateLeads is
            // null when no target was set.
            updateLeads = ((EditLeadsDialog.UpdateLeads)getTargetFragment());
        }catch (ClassCastException e){
            // Rethrows the cast failure with a readable message when the target fragment does not
            // implement UpdateLeads.
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams wm=new WindowManager.LayoutParams();
            // Copies the current window attributes first so only width and height change; the
            // dialog then wraps its content horizontally and fills the screen height.
            wm.copyFrom(dialog.getWindow().getAttributes());
            wm.width=WindowManager.LayoutParams.WRAP_CONTENT;
            wm.height=WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(wm);
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // Replacing the button's own click listener bypasses AlertDialog's automatic dismiss,
            // so the dialog stays open when validation fails or contacts are being submitted.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  if (!isAtContacts) {
                      if (validate()) {
                          // Resolves campaign_id and listing_type from the dropdown texts before
                          // the request is queued, so getParams sends the current selections.
                          onSpinnerSelect();
                          onSpinnerProjectSelect();
                          submitLead();
                          // The dialog closes right after the update is queued; the response is
                          // still handled by the listeners in submitLead.
                          dialog.dismiss();
                      }
                  }else{
                      // On the contacts pane the button submits the new contact cards instead, and
                      // the dialog stays open to show the outcome.
                      sendContactsDynamically();
                  }

                }
            });

        }
    }

    public int getRandomColor() {
        Random rnd = new Random();
        // nextInt(256) returns 0 to 255, so each channel covers the full range at full opacity; a
        // new Random is made on every call.
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    private void createLayoutDynamically() {
        // Each card uses four field ids, so the check allows cards while the counter is 0, 4, …
        // 40, which gives eleven cards, the same range that checker maps.
        if (idEditTexts < 44) {

            if (getContext() != null) {
                // When there is no context the container lookup is skipped and the earlier
                // reference is reused.
                lin_scrollViewContacts = view.findViewById(R.id.lin_scrollViewContacts);
            }

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.weight = 1;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 10;
            layoutParams.weight = 1;
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setWeightSum(1);
            layout.setLayoutParams(lparams);
            idEditTexts++;
            editName = new EditText(getContext());
            editName.setTextSize(15);
            editName.setInputType(InputType.TYPE_CLASS_TEXT);

            // Field ids come from the running counter: the first card's fields get 1 to 4 and the
            // second card's get 5 to 8, which is the layout that checker and
            // sendContactsDynamically depend on.
            editName.setId(idEditTexts);
            editName.setTag(UUID.randomUUID().toString());
            // The hint text is how sendContactsDynamically tells the fields apart, so renaming
            // "Name", "Mobile", "Email" or "Title" breaks submission.
            editName.setHint("Name");

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            TextInputLayout textInputLayout = new TextInputLayout(getContext());
            LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textInputLayout.setLayoutParams(layoutParamsText);
            textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
            textInputLayout.setPadding(10, 10, 10, 10);
            textInputLayout.setHint("Name");
            // Only the bare EditTexts are added to the card layout; the TextInputLayouts
            // configured beside them are not attached to any view.
            layout.addView(editName);

            idEditTexts++;
            TextInputLayout textInputLayout1 = new TextInputLayout(getContext());
            editMobile = new EditText(getContext());
            editMobile.setTextSize(15);
            editMobile.setInputType(InputType.TYPE_CLASS_PHONE);

            editMobile.setId(idEditTexts);
            editMobile.setTag(UUID.randomUUID().toString());
            editMobile.setHint("Mobile");
            textInputLayout1.setLayoutParams(layoutParamsText);
            textInputLayout1.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
            textInputLayout1.setPadding(10, 10, 10, 10);
            textInputLayout1.setHint("Mobile");
            layout.addView(editMobile);
            idEditTexts++;

            TextInputLayout textInputLayout2 = new TextInputLayout(getContext());
            editEmail = new EditText(getContext());
            editEmail.setTextSize(15);
            editEmail.setInputType(InputType.TYPE_CLASS_TEXT);

            editEmail.setId(idEditTexts);
            editEmail.setTag(UUID.randomUUID().toString());
            editEmail.setHint("Email");
            textInputLayout2.setLayoutParams(layoutParamsText);
            textInputLayout2.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
            textInputLayout2.setPadding(10, 10, 10, 10);
            textInputLayout2.setHint("Email");
            layout.addView(editEmail);

            idEditTexts++;
            TextInputLayout textInputLayout3 = new TextInputLayout(getContext());
            editTitle = new EditText(getContext());
            editTitle.setTextSize(15);
            editTitle.setInputType(InputType.TYPE_CLASS_TEXT);

            editTitle.setId(idEditTexts);
            editTitle.setTag(UUID.randomUUID().toString());
            editTitle.setHint("Title");
            textInputLayout3.setLayoutParams(layoutParamsText);
            if (textInputLayout3.getEditText() != null) textInputLayout3.setBoxCornerRadii(8,8,8,8);
            textInputLayout3.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
            textInputLayout3.setPadding(10, 10, 10, 10);
            textInputLayout3.setHint("Title");

            layout.addView(editTitle);


            final ImageView removeCard = new ImageView(getContext());
            removeCard.setPadding(10, 10, 10, 10);
            removeCard.setImageResource(R.drawable.ic_baseline_restore_from_trash_24);
            // The remove icon for card k gets id 100·k, for example 200 for the second card, which
            // is the key checker uses to find that card's field ids.
            removeCard.setId(idcardView);
            idcardView = idcardView + 100;
            layout.addView(removeCard);
            CardView cardview = new CardView(getContext());


            cardview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            cardview.setRadius(15);
            cardview.setPadding(25, 25, 25, 25);
            cardview.setCardBackgroundColor(Color.parseColor("#F5F5F5"));
            cardview.setMaxCardElevation(30);
            cardview.setMaxCardElevation(6);
            cardview.addView(layout);


            View viewy=new View(getContext());
            LinearLayout.LayoutParams layoutParamsViewy=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,20);
            viewy.setLayoutParams(layoutParamsViewy);
            viewy.setBackgroundColor(Color.parseColor("#ffffff"));
            // A 20-pixel white spacer view goes in before each card to separate it from the one
            // above.
            lin_scrollViewContacts.addView(viewy);
            lin_scrollViewContacts.addView(cardview);


            removeCard.setOnClickListener(new View.OnClickListener() { // this is the method that helps us delete a dynamically created view
                @Override
                public void onClick(View v) {

                    // Only the card's icon id is recorded here; the four field ids are added by
                    // checker when the next submission begins.
                    removedIds.add(removeCard.getId());

                    lin_scrollViewContacts.removeView(cardview);
                }
            });


        }else {
            // Once the cap is reached no card is built; the limit text is written to the banner
            // view and shown as a toast.
            txtDuplicate.setText("Can only submit 10 new contacts at a time");
            Toast.makeText(getContext(),"Can only submit 10 new contacts at a time",Toast.LENGTH_SHORT).show();

        }

    }

    private void sendContact(String name, String email, String mobile, String title){

        // Hides the result banner from an earlier submission before this request starts.
        txtDuplicate.setVisibility(View.GONE);
        final ProgressDialog progressContact = new ProgressDialog(getContext());
        progressContact.setMessage("Submitting");
        progressContact.show();
        String addContactsLeadsUrl="https://sales-crm.example/apps/sales/add_leads_contacts.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, addContactsLeadsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Reloads the lead's contact list after every response, successful or not, so
                // newly stored contacts appear.
                getContacts();
                progressContact.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    String message = "Duplicate for :";
                    // On success the banner turns green with white text and every field from this
                    // submission is cleared; otherwise the banner lists the duplicates the server
                    // returned.
                    if(jsonObject.getBoolean("success")==true) {
                        txtDuplicate.setVisibility(View.VISIBLE);
                        txtDuplicate.setTextColor(Color.parseColor("#ffffff"));
                        txtDuplicate.setBackgroundColor(Color.parseColor("#006400"));

                        txtDuplicate.setText("Submitted Successfully");
                        scrollViewContacts.fullScroll(ScrollView.FOCUS_UP);
                        // idsInt was filled by sendContactsDynamically before this request was
                        // queued, so each successful card response clears every visited field.
                        for (int viewId : idsInt) {
                            EditText Name = (EditText) view.findViewById(viewId);
                            Name.setText("");
                        }
                    } else {
                        txtDuplicate.setVisibility(View.VISIBLE);
                        // The server's values string is appended after "Duplicate for :" as it is,
                        // without parsing.
                        message=message+jsonObject.getString("values");
                        txtDuplicate.setText(message);
                        scrollViewContacts.fullScroll(ScrollView.FOCUS_UP);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressContact.dismiss();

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

                // Each contact is posted with the lead id and the user_id taken from the dialog's
                // arguments.
                paramV.put("lead_id",lead_id);
                paramV.put("user_id",extras.getString("user_id"));
                paramV.put("name",name);
                paramV.put("email",email);
                paramV.put("mobile",mobile);
                paramV.put("title",title);
                return paramV;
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

        stringRequest.setRetryPolicy (new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);


    }
    // walks the generated fields in groups of four (one card each) and submits every non-empty card
    private void sendContactsDynamically(){
        // These accumulators are declared once for the whole loop, and each card's fields
        // overwrite them before that card is sent.
        String name="",email="",mobile="",title="";
        idsInt.clear();
        // checker must run before the loop so that removed cards' field ids are in removedIds when
        // the skip test reads them.
        checker();
        // next marks the last field id of the current card. For example, with two cards and the
        // first removed, ids 1 to 4 are skipped and next moves from 4 to 8; ids 5 to 8 are then
        // read and sent at 8.
        int delta=4;
        int next=delta;
        int idNow=0;
        for (int j=1;j<=idEditTexts;j++){
            idNow++;
            if (removedIds.contains(j)){
                // When a skipped id is a card's last field, next still has to advance, or the
                // following card's boundary would never be reached.
                if (j==next)
                    next=j+delta;
                continue;
            }
            EditText editTextValue1 = (EditText) view.findViewById(idNow);
            // Every visited id is recorded so a successful submit can blank these fields. Each
            // submit starts a new list, so a card removed since is not looked up.
            idsInt.add(idNow);
            // A field is matched to a contact attribute only by its hint, not by its position
            // within the card.
            if (editTextValue1.getHint().equals("Name")){
                name=editTextValue1.getText().toString();
            }
            if (editTextValue1.getHint().equals("Mobile")){
                mobile=editTextValue1.getText().toString();
            }
            if (editTextValue1.getHint().equals("Email")){
                email=editTextValue1.getText().toString();
            }
            if (editTextValue1.getHint().equals("Title")){
                title=editTextValue1.getText().toString();
            }

            // Reaching next means all four fields of a card have been read, so that card is sent
            // as one request.
            if (j==next) {
                // A card whose four values are all empty is not sent, but next still advances to
                // the following card.
                if (!(name.equals("")&&email.equals("")&&mobile.equals("")&&title.equals(""))){
                    sendContact(name,email,mobile,title);

                }

                next=j+delta;
            }

        }

    }
    // maps each removed card id (100, 200, ...) to the ids of its four fields
    public void checker(){
        // For example, removing the third card records 300, and this adds 9, 10, 11 and 12; the
        // checks cover icon ids 100 to 1100, eleven cards in all.
        if (removedIds.contains(100)){
            removedIds.add(1);
            removedIds.add(2);
            removedIds.add(3);
            removedIds.add(4);
        }

        if (removedIds.contains(200)){
            removedIds.add(5);
            removedIds.add(6);
            removedIds.add(7);
            removedIds.add(8);
        }
        if (removedIds.contains(300)){
            removedIds.add(9);
            removedIds.add(10);
            removedIds.add(11);
            removedIds.add(12);
        }       if (removedIds.contains(400)){
            removedIds.add(13);
            removedIds.add(14);
            removedIds.add(15);
            removedIds.add(16);
        }
        if (removedIds.contains(500)){
            removedIds.add(17);
            removedIds.add(18);
            removedIds.add(19);
            removedIds.add(20);
        }        if (removedIds.contains(600)){
            removedIds.add(21);
            removedIds.add(22);
            removedIds.add(23);
            removedIds.add(24);
        }
        if (removedIds.contains(700)){
            removedIds.add(25);
            removedIds.add(26);
            removedIds.add(27);
            removedIds.add(28);
        }      if (removedIds.contains(800)){
            removedIds.add(29);
            removedIds.add(30);
            removedIds.add(31);
            removedIds.add(32);
        }
        if (removedIds.contains(900)){
            removedIds.add(33);
            removedIds.add(34);
            removedIds.add(35);
            removedIds.add(36);
        }     if (removedIds.contains(1000)){
            removedIds.add(37);
            removedIds.add(38);
            removedIds.add(39);
            removedIds.add(40);
        }
        if (removedIds.contains(1100)){
            removedIds.add(41);
            removedIds.add(42);
            removedIds.add(43);
            removedIds.add(44);
        }
    }

    private void getContacts() {
        // Shows the loading dots until the response is parsed or fails.
        loadingDoats.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getContactsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The list is cleared before parsing, so each load replaces the earlier rows
                // instead of appending to them.
                contactsListItem.clear();

                try {
                    JSONObject jsonObjectMaster = new JSONObject(s);
                    JSONObject jsonobj = jsonObjectMaster.getJSONObject("contacts");
                    // Expects an object whose contacts key holds an object with a Mycontacts
                    // array.
                    JSONArray jsonArray = jsonobj.getJSONArray("Mycontacts");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String contact_name = jsonObject.getString("contact_name");
                        String contact_phone = jsonObject.getString("contact_phone");
                        String contact_email = jsonObject.getString("contact_email");
                        String contact_id = jsonObject.getString("contact_id");
                        String contact_title = jsonObject.getString("contact_title");

                        // The first value is the 1-based row number as a string, for example "1"
                        // for the first contact.
                        contactsListItem.add(new ContactsItem(String.valueOf(i + 1), contact_id,contact_name,contact_email,contact_phone,contact_title));

                    }
                    // The adapter is set again after each load and then notified, so the list
                    // redraws even when the RecyclerView had no adapter yet.
                    recyclercontactsLists.setAdapter(contactsListsAdapter);
                    contactsListsAdapter.notifyDataSetChanged();
                            loadingDoats.setVisibility(View.GONE);


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure still hides the loading dots.
                    loadingDoats.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDoats.setVisibility(View.GONE);
                if (getContext()!=null){
                // Shows Volley's error text as it is, rather than the per-type messages used by
                // the other requests.
                Toast.makeText(getContext(),volleyError.toString(),Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("lead_id", lead_id);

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

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }









    private void getSpinnerProjectType(){

        // Posted with no parameters, so the listing types do not depend on the lead; the response
        // must hold a type array of objects with type_name.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://sales-crm.example/apps/sales/getListingType.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray=jsonObject.getJSONArray("type");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        String type_name=jsonObject1.getString("type_name");
                        // Names are appended to the list without clearing it first, and the same
                        // list backs the adapter built below.
                        arrayListingType.add(type_name);

                    }
                    // The response can arrive after the dialog has gone, so the adapter is only
                    // built while a context is still attached.
                    if (getContext()!=null){
                        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,arrayListingType);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_project.setAdapter(arrayAdapter);
                        // Preselects the lead's current type from the arguments, or an empty
                        // string; passing false stops the text change from filtering and opening
                        // the dropdown.
                        spinner_project.setText(extras.getString("type", ""), false);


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

        stringRequest.setRetryPolicy (new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }
        private boolean checkValues(){
        boolean exists=true;
            // Returns true only when the listing types have loaded and at least one of budget or
            // location is filled; the toast appears only when no listing types were loaded.
            if (!arrayListingType.isEmpty()){
              if( !clientBudget.getText().toString().equals("")||(!clientLocation.getText().toString().equals("")) ){
                     exists=true;
            }else{
                exists=false;
            }



                }else {
                Toast.makeText(getContext(),"Fill all fields",Toast.LENGTH_SHORT).show();
                exists=false;
            }
        return exists;
    }

    /**
     * Callback the target fragment must implement; onAttach casts the target to this type and
     * keeps it in updateLeads.
     */
    interface UpdateLeads {
        void sendUpdatedData(String output);
    }
    private void setViews(){

        // The message comes from the leads list's static instance rather than the arguments, so
        // that fragment must already exist when this dialog is built.
        clientMessage.setText(Fragment_Leads.getInstance().lead_message);
        // Missing argument keys fall back to an empty string, so an absent value shows an empty
        // field instead of "null".
        clientName.setText(extras.getString("lead_name","") );
        phone.setText(extras.getString("phone","") );
        email.setText(extras.getString("email","") );

        clientLocation.setText(extras.getString("location","") );
        clientBudget.setText(extras.getString("budget","") );

    }

}

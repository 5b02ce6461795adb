/*
 * Collects the specifications of a property listing in a form and posts each filled group to the
 * sales backend with Volley. onCreate binds the fixed field groups and prefills the project type
 * from the intent extras. For land listings it also hides the bedroom fields and sets isLand, then
 * fills the land-size spinner. The submit button sends each fixed group that holds any text, then
 * the price, which is paired with the land size for land. It then walks the groups that
 * addNewLayout built, finding them by their generated view ids. Progress through those groups is
 * kept in nextSendIndex and spinnerId, which both dynamic senders share. Every spec post that
 * succeeds shows a toast and sends a local broadcast.
 */
package com.qualator.rochman;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in fields, and onCreate assigns queue, resources and every view reference.
 * It must run before any send method or click handler.
 */
public class PriceAndTextActivity extends AppCompatActivity {

    /**
     * Bedroom title and field views. When the listing is land, onCreate hides all of them together
     * with bedroomView.
     */
    TextView txtbedroomsTitle, txtbedroomsBrief, txtbedroomsDetails, txtbedroomsNumber;
    EditText edtbedroomBrief, edtbedroomDetails, edtbedroomNumber;

    /**
     * Project type fields, prefilled from the extras in onCreate. They are not part of what the
     * submit handler sends.
     */
    EditText edtProjectTypeBrief,edtProjectNumber;
    /**
     * Read for the string arrays behind both the land-size spinner and each dynamic spinner.
     */
    Resources resources;
    /**
     * Separator after the bedroom group, hidden with it for land listings.
     */
    View bedroomView;

    /**
     * Container that dynamic groups are appended to. It is looked up again on every
     * createLayoutDynamically call.
     */
    LinearLayout mLlayout;
    /**
     * Next id for a dynamic edit text. It starts at 1 and grows by 3 per added group.
     */
    int idEditTexts = 1;
    /**
     * Views of the most recently added dynamic group only. The senders find every group by id
     * instead of through these fields.
     */
    EditText editBriefD, editNumberD, editDetailsD;
    /**
     * Id for the next dynamic spinner: 100 for the first group, 101 for the second, and so on.
     */
    int idSpinner = 100;

    Button submitSpec;

    /**
     * Edit-text id at which the next unsent dynamic group is complete, that is, the id of its
     * details field. It starts at 3 because the first group uses ids 1 to 3. It grows by 3 after
     * each send and is never reset between clicks, so a group already sent is skipped later.
     */
    int nextSendIndex = 3;
    String specsy_id;
    /**
     * Spinner id of the next unsent dynamic group, kept in step with nextSendIndex: 100 pairs with
     * 3, and 101 pairs with 6.
     */
    int spinnerId=100;
    String propertyType;
    /**
     * Set in onCreate when the listing is land (by propertyType or project_brief); the price is
     * then sent with the chosen land size.
     */
    boolean isLand;

    /**
     * Opened and closed by expandClicked and contractClicked.
     */
    ExpandableLayout expandableLayout;

    /**
     * Single Volley queue created in onCreate. Every request in this activity goes through it.
     */
    RequestQueue queue;

    Spinner myspinnerD;

    TextView txtProjectType, txtlocationTitle,txtPriceTitle,txtSizeTitle,txtParkingTitle
    ,txtSecurityTitle,txtAmenityTitle,txtReadinessTitle,txtPaymentplanTitle;

    //EditTexts
    EditText edtLocationBrief,edtLocationDetails,edtLocationNumber;
    /**
     * Fixed groups of three fields each. The brief, details and number texts are posted as
     * specs_name, specs_detail and specs_number.
     */
    EditText edtPriceBrief,edtPriceDetails,edtPriceNumber
            ,edtSizeBrief,edtSizeDetails,edtSizeNumber
            ,edtParkingBrief,edtParkingDetails,edtParkingNumber
            ,edtSecurityBrief,edtSecurityDetails,edtSecurityNumber
            ,edtAmenityBrief,edtAmenityDetails,edtAmenityNumber
            ,edtReadinessBrief,edtReadinessDetails,edtReadinessNumber
            ,edtPaymentplanBrief,edtPaymentplanDetails,edtPaymentplanNumber;
    /**
     * Land sizes. On land listings its selection is sent in place of the price brief.
     */
    Spinner spinnerLandSizes;

    /**
     * Launch intent extras. onCreate reads them before any null check, and each request reads
     * listing_id and agent_id from them again when its body is built.
     */
    Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_and_text);

        //Bedrooms
        txtbedroomsTitle =  findViewById(R.id.textprice_Bedrooms_Title);
        txtbedroomsBrief =  findViewById(R.id.textprice_Bedrooms_BriefDescription);
        txtbedroomsDetails =  findViewById(R.id.textprice_Bedrooms_Details);
        txtbedroomsNumber =  findViewById(R.id.textprice_Bedrooms_Number);

        edtbedroomBrief =  findViewById(R.id.editprice_Bedrooms_BriefDescription);
        edtbedroomDetails =  findViewById(R.id.editprice_Bedrooms_Details);
        edtbedroomNumber =  findViewById(R.id.editprice_Bedrooms_Number);

        edtProjectTypeBrief =  findViewById(R.id.editprice_projectType_BriefDescription);
        edtProjectNumber =  findViewById(R.id.editprice_projectType_Number);

        // Separator between the bedroom group and the next group.
        bedroomView = findViewById(R.id.separatoriv);

        //Project type
        txtProjectType = findViewById(R.id.textprice_projectType_Title);

        expandableLayout = findViewById(R.id.expandable_layout);

        //Values passed
        extras = getIntent().getExtras();

        //Prefill project type
        edtProjectTypeBrief.setText(extras.getString("projectName"));
        // Each setText replaces the previous text, so project_brief and project_number win over
        // description, number and projectName. A missing key yields null, which setText shows as
        // empty text.
        try{
            edtProjectTypeBrief.setText(extras.getString("description"));
            edtProjectNumber.setText(extras.getString("number"));

            edtProjectTypeBrief.setText(extras.getString("project_brief"));
            edtProjectNumber.setText(extras.getString("project_number"));
        }catch (NullPointerException e){

        }

        //Initialize all possible fields
        initializeLocation();
        // Each initializer only binds one group's title and three fields. The send methods depend
        // on these bindings before the first click.
        initializeSize();
        initializePrice();
        initializeParking();
        initializeSecurity();
        initializeAmenity();
        initializeReadiness();
        initializePaymentplan();

        //Buttons
        submitSpec = findViewById(R.id.btnSubmitSpec);

        // Must be set before createLayoutDynamically runs, since that method reads the
        // specification type array through it.
        resources = getResources();

        queue = Volley.newRequestQueue(this);

        spinnerLandSizes = findViewById(R.id.spinner_price_LandSize_Title);

        //isLand
        try{

            propertyType = extras.getString("propertyType");

            // The three tests run left to right and stop at the first true one, so propertyType
            // LAND marks land without reading project_brief. If propertyType is missing, equals on
            // null throws before project_brief is checked. The catch then leaves isLand false and
            // the bedroom fields visible. The same happens when propertyType is not LAND and
            // project_brief is missing.
            if (
                    extras.getString("propertyType").equals("LAND")||
                            extras.getString("project_brief").equals("Land")
                    ||extras.getString("project_brief").equals("LAND")
            ){

                //Hide bedroom fields for LAND propertyType
                isLand = true;
                // GONE also frees the space these views took. Their text is kept, and sendBedrooms
                // does not check visibility.
                txtbedroomsTitle.setVisibility(View.GONE);
                txtbedroomsBrief.setVisibility(View.GONE);
                txtbedroomsDetails.setVisibility(View.GONE);
                txtbedroomsNumber.setVisibility(View.GONE);
                edtbedroomBrief.setVisibility(View.GONE);
                edtbedroomDetails.setVisibility(View.GONE);
                edtbedroomNumber.setVisibility(View.GONE);
                bedroomView.setVisibility(View.GONE);

            }
        }catch (NullPointerException ne){

        }
        //spinner adapter
        ArrayAdapter<String> landSizesAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_my_item, resources.getStringArray(R.array.landsizes)
        );
        landSizesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Items come from R.array.landsizes. validateLand treats an item reading exactly Select as
        // no choice.
        spinnerLandSizes.setAdapter(landSizesAdapter);

        //Send all specs
        submitSpec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Check and Send
                sendAmenity();
                // Requests are queued in this order, but Volley can finish them in any order.
                // Fixed groups with text are posted again on every click.
                sendBedrooms();
                sendLocation();
                sendParking();
                sendReadiness();
                sendSecurity();
                sendSize();
                sendPaymentplan();

                //Check if propertyType is land
                try{
                    // Land is decided in onCreate, where the bedroom fields are hidden. The specs
                    // above are already queued, so they go out even when land validation fails.
                    if (isLand){
                        sendPriceLand();
                    }else {
                    sendPrice();
                    }
                }catch (NullPointerException e){

                }

                //Send from dynamically created fields
                String spinnerValue = "";
                // Reset on each click. Each value keeps the last text read, so it carries into the
                // next send if a group lacks that field.
                String editBriefValue = "";
                String editNumberValue = "";
                String editDetailValue = "";

                // The loop also reaches idEditTexts, the next free id. When findViewById returns
                // null there, getHint throws and the catch below skips that pass.
                for (int i = 1; i<= idEditTexts;i++){


                    // Looked up on every pass, but spinnerId changes only after a send, so every
                    // field of a group pairs with that group's spinner.
                    Spinner spinnerOuter = findViewById(spinnerId);
                    EditText editTextOuter = findViewById(i);

                    //Spinner
                    if(spinnerOuter!= null){
                        spinnerValue = spinnerOuter.getSelectedItem().toString();
                    }

                    // A field's role is known only from the hint set in createLayoutDynamically,
                    // so these strings must match those hints exactly.
                    try{
                        //TextBrief
                        if (editTextOuter.getHint().equals("Brief Description")){
                            editBriefValue = editTextOuter.getText().toString();
                        }

                        //Number
                        if (editTextOuter.getHint().equals("Number")){

                            editNumberValue = editTextOuter.getText().toString();
                        }

                        //Details
                        if (editTextOuter.getHint().equals("Details")){

                            editDetailValue = editTextOuter.getText().toString();
                        }

                        //send for a new entry; each entry has one spinner and three fields
                        if(i == nextSendIndex){
                            // With one group (ids 1 to 3, spinner 100), this fires at i = 3 and
                            // sends brief from id 1, details from id 3 and number from id 2.
                            // nextSendIndex then becomes 6 and spinnerId 101, ready for a second
                            // group.
                            sendListingSpecs(spinnerValue,editBriefValue,editDetailValue,editNumberValue);
                            nextSendIndex = i+3;
                            spinnerId++;
                        }
                    }catch (NullPointerException nullP){}
                }
            }
        });

    }//OnCreate end

    /**
     * Posts one spec as form fields. listing_id and agent_id are read from the extras when Volley
     * builds the request body, not when this method is called. Each success shows a toast and
     * sends one broadcast. A failed request shows "NOT SENT".
     */
    private void sendListingSpecs(final String specs_type, final String specs_name, final String specs_detail, final String specs_number) {
        // Every spec, fixed or dynamic, is posted to this endpoint.
        String sendListingSpecs = "https://sales-backend.example/apps/sales/newSpecs.php";

        StringRequest request= new StringRequest(Request.Method.POST, sendListingSpecs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Volley delivers responses on the main thread, so the toast and the broadcast run
                // there.
                Toast.makeText(getApplicationContext(), "SENT", Toast.LENGTH_SHORT).show();

                // One broadcast per successful spec, so a submit that sends five specs can
                // broadcast five times.
                sendMessage();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing re-queues a failed spec. Fixed groups go out again on the next submit. A
                // dynamic group was counted as sent when it was queued, so later clicks skip it.
                Toast.makeText(getApplicationContext(), "NOT SENT", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams()  {
                // These are the form field names the server receives. specs_name carries the brief
                // text, or the land size for a land price.
                Map<String, String> params = new HashMap<String, String>();
                params.put("listing_id",extras.getString("listing_id"));
                params.put("specs_type",specs_type);
                params.put("specs_name",specs_name);
                params.put("specs_detail",specs_detail);
                params.put("specs_number",specs_number);
                params.put("agent_id",extras.getString("agent_id"));
                return params;
            }
        };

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

        // Set last, so this is the policy the request goes out with: initial timeout 0, plus
        // Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Only queues the request. The caller returns before any response arrives.
        queue.add(request);

    }

    /**
     * Binds the location title and fields. Each initializer below follows the same pattern for its
     * own group.
     */
    private void initializeLocation(){

        //Title
        txtlocationTitle = findViewById(R.id.textprice_Location_Title);

        //EditTexts
        edtLocationBrief = findViewById(R.id.editprice_Location_BriefDescription);
        edtLocationDetails = findViewById(R.id.editprice_Location_Details);
        edtLocationNumber = findViewById(R.id.editprice_Location_Number);


    }
    private void initializePrice(){

        //Title
        txtPriceTitle = findViewById(R.id.textprice_Price_Title);

        //EditTexts
        edtPriceBrief = findViewById(R.id.editprice_Price_BriefDescription);
        edtPriceDetails = findViewById(R.id.editprice_Price_Details);
        edtPriceNumber = findViewById(R.id.editprice_Price_Number);


    }
    private void initializeSize(){

        //Title
        txtSizeTitle = findViewById(R.id.textprice_Size_Title);
        //EditTexts
        edtSizeBrief = findViewById(R.id.editprice_Size_BriefDescription);
        edtSizeDetails = findViewById(R.id.editprice_Size_Details);
        edtSizeNumber = findViewById(R.id.editprice_Size_Number);

    }
    private void initializeParking(){
        //Title
        txtParkingTitle = findViewById(R.id.textprice_Parking_Title);
        //EditTexts
        edtParkingBrief = findViewById(R.id.editprice_Parking_BriefDescription);
        edtParkingDetails = findViewById(R.id.editprice_Parking_Details);
        edtParkingNumber = findViewById(R.id.editprice_Parking_Number);

    }
    private void initializeSecurity(){
        //Title
        txtSecurityTitle = findViewById(R.id.textprice_Security_Title);

        //EditTexts
        edtSecurityBrief = findViewById(R.id.editprice_Security_BriefDescription);
        edtSecurityDetails = findViewById(R.id.editprice_Security_Details);
        edtSecurityNumber = findViewById(R.id.editprice_Security_Number);

    }
    private void initializeAmenity(){

        //Title
        txtAmenityTitle = findViewById(R.id.textprice_Amenity_Title);
        //EditTexts
        edtAmenityBrief = findViewById(R.id.editprice_Amenity_BriefDescription);
        edtAmenityDetails = findViewById(R.id.editprice_Amenity_Details);
        edtAmenityNumber = findViewById(R.id.editprice_Amenity_Number);

    }
    private void initializeReadiness(){

        //Title
        txtReadinessTitle = findViewById(R.id.textprice_Readiness_Title);
        //EditTexts
        edtReadinessBrief = findViewById(R.id.editprice_Readiness_BriefDescription);
        edtReadinessDetails = findViewById(R.id.editprice_Readiness_Details);
        edtReadinessNumber = findViewById(R.id.editprice_Readiness_Number);

    }
    private void initializePaymentplan(){

        //Title
        txtPaymentplanTitle = findViewById(R.id.textprice_Paymentplan_Title);

        //EditTexts
        edtPaymentplanBrief = findViewById(R.id.editprice_Paymentplan_BriefDescription);
        edtPaymentplanDetails = findViewById(R.id.editprice_Paymentplan_Details);
        edtPaymentplanNumber = findViewById(R.id.editprice_Paymentplan_Number);

    }

    /**
     * Sends when any of the three fields has text. A group with only a number still goes out, with
     * empty brief and details.
     */
    private void sendLocation(){
        if (!edtLocationNumber.getText().toString().isEmpty()
                || !edtLocationDetails.getText().toString().isEmpty()
                || !edtLocationBrief.getText().toString().isEmpty())
        {
            sendListingSpecs("location"
                    ,edtLocationBrief.getText().toString()
                    ,edtLocationDetails.getText().toString()
                    ,edtLocationNumber.getText().toString());
        }
    }
    /**
     * Visibility is not checked, so on a land listing the hidden bedroom fields are still read and
     * sent if they hold text.
     */
    private void sendBedrooms(){
        if (!edtbedroomNumber.getText().toString().isEmpty()
                || !edtbedroomDetails.getText().toString().isEmpty()
                || !edtbedroomBrief.getText().toString().isEmpty())
        {
            sendListingSpecs("bedrooms"
                    ,edtbedroomBrief.getText().toString()
                    ,edtbedroomDetails.getText().toString()
                    ,edtbedroomNumber.getText().toString());
        }
    }
    /**
     * Same any-field rule as sendLocation, with type size.
     */
    private void sendSize(){
        if (!edtSizeNumber.getText().toString().isEmpty()
                || !edtSizeDetails.getText().toString().isEmpty()
                || !edtSizeBrief.getText().toString().isEmpty())
        {
            sendListingSpecs("size"
                    ,edtSizeBrief.getText().toString()
                    ,edtSizeDetails.getText().toString()
                    ,edtSizeNumber.getText().toString());
        }
    }
    private void sendParking(){
        if (!edtParkingNumber.getText().toString().isEmpty()
                || !edtParkingDetails.getText().toString().isEmpty()
                || !edtParkingBrief.getText().toString().isEmpty())
        {
            sendListingSpecs("parking"
                    ,edtParkingBrief.getText().toString()
                    ,edtParkingDetails.getText().toString()
                    ,edtParkingNumber.getText().toString());
        }
    }
    private void sendSecurity(){
        if (!edtSecurityNumber.getText().toString().isEmpty()
                || !edtSecurityDetails.getText().toString().isEmpty()
                || !edtSecurityBrief.getText().toString().isEmpty())
        {
            sendListingSpecs("security"
                    ,edtSecurityBrief.getText().toString()
                    ,edtSecurityDetails.getText().toString()
                    ,edtSecurityNumber.getText().toString());
        }
    }
    private void sendAmenity(){
        if (!edtAmenityNumber.getText().toString().isEmpty()
                || !edtAmenityDetails.getText().toString().isEmpty()
                || !edtAmenityBrief.getText().toString().isEmpty())
        {
            sendListingSpecs("amenity"
                    ,edtAmenityBrief.getText().toString()
                    ,edtAmenityDetails.getText().toString()
                    ,edtAmenityNumber.getText().toString());
        }
    }
    private void sendReadiness(){
        if (!edtReadinessNumber.getText().toString().isEmpty()
                || !edtReadinessDetails.getText().toString().isEmpty()
                || !edtReadinessBrief.getText().toString().isEmpty())
        {
            sendListingSpecs("readiness"
                    ,edtReadinessBrief.getText().toString()
                    ,edtReadinessDetails.getText().toString()
                    ,edtReadinessNumber.getText().toString());
        }
    }
    /**
     * Same any-field rule, with type paymentplan.
     */
    private void sendPaymentplan(){

        if (!edtPaymentplanNumber.getText().toString().isEmpty()
                || !edtPaymentplanDetails.getText().toString().isEmpty()
                || !edtPaymentplanBrief.getText().toString().isEmpty())
        {
            sendListingSpecs("paymentplan"
                    ,edtPaymentplanBrief.getText().toString()
                    ,edtPaymentplanDetails.getText().toString()
                    ,edtPaymentplanNumber.getText().toString());
        }
    }
    /**
     * Used only when isLand is false. Land listings go through sendPriceLand instead.
     */
    private void sendPrice(){
        if (!edtPriceNumber.getText().toString().isEmpty()
                || !edtPriceDetails.getText().toString().isEmpty()
                || !edtPriceBrief.getText().toString().isEmpty())
        {
            sendListingSpecs("price"
                    ,edtPriceBrief.getText().toString()
                    ,edtPriceDetails.getText().toString()
                    ,edtPriceNumber.getText().toString());
        }
    }
    //LAND
    private void sendPriceLand(){

        // When no land size is chosen, validateLand shows a toast and no price is sent, even if
        // the price fields hold text.
        if (validateLand()){
            //Price for land
            if (!edtPriceNumber.getText().toString().isEmpty()
                    || !edtPriceDetails.getText().toString().isEmpty()
                    || !edtPriceBrief.getText().toString().isEmpty())
            {
                // The land size takes the brief's place as specs_name, but the brief field still
                // counts in the emptiness check. For example, if only the brief is filled and a
                // size is chosen, the size is sent with empty details and number.
                sendListingSpecs("price"
                        ,spinnerLandSizes.getSelectedItem().toString()
                        ,edtPriceDetails.getText().toString()
                        ,edtPriceNumber.getText().toString());
            }
        }
    }
    /**
     * Only the exact item Select is rejected, and any other item passes. An empty spinner returns
     * a null item, and the resulting exception is absorbed by the catch in onClick.
     */
    private boolean validateLand(){
        if (spinnerLandSizes.getSelectedItem().toString().equals("Select")){
            Toast.makeText(getApplicationContext(), "Select Land Size", Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }

    //DYNAM
    private void createLayoutDynamically()
    {

        // Each call appends one group to the container: a separator, a spinner and three edit
        // texts.
        mLlayout = findViewById(R.id.editTextContainer);

        //SPinner
        ArrayAdapter<String> dynamicSpinnerAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_my_item, resources.getStringArray(R.array.specificationType)
        );
        // Every group gets its own adapter over R.array.specificationType. The chosen item is sent
        // as specs_type.
        dynamicSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //LayoutParams
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels. The spinner and all three fields of the group share this one
        // params object.
        params.setMargins(14, 14, 14, 14);


        //Spinner
        myspinnerD= new Spinner(this);
        myspinnerD.setAdapter(dynamicSpinnerAdapter);
        // Comes from idSpinner, a counter separate from the edit-text ids, which start at 1.
        myspinnerD.setId(idSpinner);
        myspinnerD.setLayoutParams(params);


        //Padding in pixels
        int borderL = 8;
        int borderT = 8;
        int borderR = 8;
        int borderB = 8;

        //Brief
        editBriefD = new EditText(this);
        // The hint doubles as the role marker that both senders compare against.
        editBriefD.setHint("Brief Description");
        // On the first call, brief gets id 1, number 2 and details 3. The final increments leave
        // idEditTexts at 4 and idSpinner at 101.
        editBriefD.setId(idEditTexts);
        // A bare number passed to setTextSize is read as scaled pixels.
        editBriefD.setTextSize(14);
        editBriefD.setBackgroundResource(R.drawable.topless_border);
        editBriefD.setPadding(borderL, borderT, borderR, borderB);
        editBriefD.setLayoutParams(params);
        idEditTexts++;

        //Number
        editNumberD = new EditText(this);
        editNumberD.setHint("Number");
        editNumberD.setId(idEditTexts);
        editNumberD.setTextSize(14);
        editNumberD.setBackgroundResource(R.drawable.topless_border);
        editNumberD.setPadding(borderL, borderT, borderR, borderB);
        editNumberD.setLayoutParams(params);
        idEditTexts++;

        //Details
        editDetailsD = new EditText(this);
        editDetailsD.setHint("Details");
        // Not incremented here. The increment after the views are added moves past this id.
        editDetailsD.setId(idEditTexts);
        editDetailsD.setTextSize(14);
        editDetailsD.setBackgroundResource(R.drawable.topless_border);
        editDetailsD.setPadding(borderL, borderT, borderR, borderB);
        editDetailsD.setLayoutParams(params);

        //SeparatorView

        View mview = new View(this);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        mview.setLayoutParams(llp);
        // A 2-pixel grey line that marks where each group starts.
        mview.setBackgroundColor(Color.parseColor("#B3B3B3"));
        mLlayout.addView(mview);

        //positions
        mLlayout.addView(myspinnerD);
        mLlayout.addView(editBriefD);
        mLlayout.addView(editNumberD);
        mLlayout.addView(editDetailsD);

        idEditTexts++;
        idSpinner++;
    }

    //Called on click
    public void addNewLayout (View view){
        // Public with a View parameter, the shape of a click handler. Each call adds one more
        // group.
        createLayoutDynamically();

    }
    /**
     * Re-reads every dynamic group from the first one and toasts each value. It sends only the
     * groups not sent yet, sharing spinnerId and nextSendIndex with submit. The loop stops before
     * idEditTexts, the first unused id.
     */
    private void sendFromDynamicallyCreatedView()
    {
        //Check
        for (int i = 1; i<idEditTexts;i++){
            // Unlike the submit loop, nothing here catches a null, so every id below idEditTexts
            // must belong to an edit text.
            EditText editTextOuter = findViewById(i);
            if (editTextOuter.getHint().equals("Brief Description")){
                Toast.makeText(getApplicationContext(), editTextOuter.getText().toString(), Toast.LENGTH_SHORT).show();
            }
        }

        //Values to send
        String spinnerValue = "";
        String editBriefValue = "";
        String editNumberValue = "";
        String editDetailValue = "";

        for (int i = 1; i<idEditTexts;i++){

            // Reads the shared spinnerId, so this sees the same next unsent group the submit
            // handler would.
            Spinner spinnerOuter = findViewById(spinnerId);
            EditText editTextOuter = findViewById(i);

            //Spinner
            if(spinnerOuter!= null){
                spinnerValue = spinnerOuter.getSelectedItem().toString();
            }


            //TextBrief
            if (editTextOuter.getHint().equals("Brief Description")){
                editBriefValue = editTextOuter.getText().toString();

                Toast.makeText(getApplicationContext(), editBriefValue, Toast.LENGTH_SHORT).show();

            }

            //Number
            if (editTextOuter.getHint().equals("Number")){

                editNumberValue = editTextOuter.getText().toString();

                Toast.makeText(getApplicationContext(), editNumberValue, Toast.LENGTH_SHORT).show();

            }

            //Details
            if (editTextOuter.getHint().equals("Details")){

                editDetailValue = editTextOuter.getText().toString();
                Toast.makeText(getApplicationContext(), editDetailValue, Toast.LENGTH_SHORT).show();


            }

            //send for a new entry; each entry has one spinner and three fields
            if(i == nextSendIndex){
                // Moving the counters here also moves the submit handler past this group, since
                // both read the same fields.
                sendListingSpecs(spinnerValue,editBriefValue,editDetailValue,editNumberValue);
                nextSendIndex = i+3;
                spinnerId++;
            }

        }

    }

    /**
     * Fetches the saved specs for listing_id and writes each one into the fixed field group that
     * its specs_type names.
     */
    private void getAllListingSpecs (){

        String getListingSpecs = "https://sales-backend.example/apps/sales/getListingSpecs.php";

        StringRequest request= new StringRequest(Request.Method.POST, getListingSpecs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{
                    // Expects an object whose specs array holds objects with all five string keys.
                    // A missing key throws JSONException and ends the loop, but items read before
                    // it stay applied.
                    JSONObject jsonObject1 = new JSONObject(response);
                    JSONArray jsonArray = jsonObject1.getJSONArray("specs");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject item = jsonArray.getJSONObject(i);

                        String specs_name = item.getString("specs_name");
                        String specs_type = item.getString("specs_type");
                        String specs_number = item.getString("specs_number");
                        String specs_detail = item.getString("specs_detail");
                        String specs_id = item.getString("specs_id");

                        // A later item of the same type overwrites an earlier one. A type with no
                        // matching case is ignored.
                        switch (specs_type){
                            case "price":
                                edtPriceBrief.setText(specs_name);
                                edtPriceNumber.setText(specs_number);
                                edtPriceDetails.setText(specs_detail);
                                break;
                            case "bedrooms":
                                edtbedroomBrief.setText(specs_name);
                                edtbedroomNumber.setText(specs_number);
                                edtbedroomDetails.setText(specs_detail);
                                break;
                            case "location":
                                edtLocationBrief.setText(specs_name);
                                edtLocationNumber.setText(specs_number);
                                edtLocationDetails.setText(specs_detail);
                                break;
                            case "size":
                                edtSizeBrief.setText(specs_name);
                                edtSizeNumber.setText(specs_number);
                                edtSizeDetails.setText(specs_detail);
                                break;
                            case "parking":
                                edtParkingBrief.setText(specs_name);
                                edtParkingNumber.setText(specs_number);
                                edtParkingDetails.setText(specs_detail);
                                break;
                            case "security":
                                edtSecurityBrief.setText(specs_name);
                                edtSecurityNumber.setText(specs_number);
                                edtSecurityDetails.setText(specs_detail);
                                break;
                            case "amenity":
                                edtAmenityBrief.setText(specs_name);
                                edtAmenityNumber.setText(specs_number);
                                edtAmenityDetails.setText(specs_detail);
                                break;
                            case "readiness":
                                edtReadinessBrief.setText(specs_name);
                                edtReadinessNumber.setText(specs_number);
                                edtReadinessDetails.setText(specs_detail);
                                break;
                            case "Paymentplan":
                                edtPaymentplanBrief.setText(specs_name);
                                edtPaymentplanNumber.setText(specs_number);
                                edtPaymentplanDetails.setText(specs_detail);
                                break;
                        }

                    }


                }catch (JSONException J){
                    // Parse errors are only printed, and fields already filled keep their text.
                    J.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            // Network errors leave the form as it is.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<String, String>();
                // Only the listing id is posted, so which specs come back depends on that id
                // alone.
                params.put("listing_id",extras.getString("listing_id"));
                return params;
            }
        };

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

        // Same timeout and retry setup as sendListingSpecs.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

    }

    /**
     * Runs the dynamic-group sender on its own, without the fixed groups or the price.
     */
    public void aCheck(View view) {
        sendFromDynamicallyCreatedView();
    }

    /**
     * Collapses the expandable layout. contractClicked below expands it.
     */
    public void expandClicked(View view) {
        expandableLayout.collapse();
    }

    public void contractClicked(View view) {
        expandableLayout.expand();
    }


    /**
     * Broadcasts action custom-event-name with a fixed message extra. Only receivers registered
     * through LocalBroadcastManager in this app process receive it.
     */
    private void sendMessage() {

        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

}

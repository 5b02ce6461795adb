/*
 * Shows a project's units as a two-column grid of cards for one floor, with counts of units by
 * state for the whole project, and lets an agent start a sale on an available unit. getUnits posts
 * the agent, project and block to the server, then rebuilds the floor picker, the state counters
 * and the card list from the JSON reply. Picking a floor sets the floor label and block and
 * reloads. Tapping a card's text checks the network and asks the server whether the unit is
 * bookable before opening SaleProcessActivity for a result; when it returns, the units reload and
 * the host activity is notified. The arguments bundle supplies access_level, agent_id, listing_id
 * and project_name, and the host must implement Fragment_Sales_Listener.
 */
package com.qualator.rochman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Sales extends Fragment implements SalesAdapter.OnItemClickListener {

    MainActivity activity;

    private Fragment_Sales_Listener listener; // host activity, notified after a sale process returns
    View view;

    RecyclerView recyclerView;
    List<SalesItem> salesItems;
    ProgressDialog progressDialog;
    Bundle extras;
    SalesAdapter salesAdapter;
    TextView txtAvailable, txtBookings, txtSold, txtBlocked;
    /**
     * queue carries unit loads and queuebookings carries the bookability and agent-booking checks;
     * both are created in onViewCreated.
     */
    RequestQueue queue, queuebookings;
    /**
     * getUnits posts to the first address and checkifbookable to the second.
     */
    String getUnitsUrl = "https://sales-portal.example/apps/sales/project_sales.php";
    String getBookableUrl = "https://sales-portal.example/apps/sales/unit_bookable.php";
    boolean adapterSet = false;

    private View dialogLayout;
    TextView txt_client_name;
    TextView txthouse_value;
    ImageView imageMore, imagePrice;

    ArrayList<String> em;
    String[] arr; //spinner

    List<SalesItem> emptySales;
    AutoCompleteTextView spinner;


    /**
     * floornames holds the raw array from the last reply; floor_names is its copy as strings,
     * which feeds the floor picker and is cleared on every reply.
     */
    JSONArray floornames;
    ArrayList<String> floor_names;
    TextView textFloorName;
    String user_id;

    protected boolean inhibit_spinner = true;


    /**
     * Counters for the whole project, not just the shown floor; each reply resets them to zero
     * before tallying.
     */
    int available = 0;
    int bookings = 0;
    int sold = 0;
    int blocked = 0;
    int pending = 0;

    /**
     * Replaced in onViewCreated by the "access_level" argument; oncardClick opens the price dialog
     * only when it equals "1".
     */
    String access_level = "0";

    /**
     * Sent as the "block" parameter of every getUnits request; it starts as "a" and later takes
     * the text of the floor picker.
     */
    String block = "a";


    TextView text_pending_sales;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment__sales, container, false);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Everything below needs the view to exist, so setup waits for this callback rather than
        // running in onCreateView.
        super.onViewCreated(view, savedInstanceState);

        salesItems = new ArrayList<>();
        em = new ArrayList<>();
        queue = Volley.newRequestQueue(getContext());
        queuebookings = Volley.newRequestQueue(getContext());
        recyclerView = getView().findViewById(R.id.recyclerView_Sales);
        // Two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // The arguments bundle must be present: it is read here and again by every request's
        // getParams and the sale intents.
        extras = getArguments();
        access_level = extras.getString("access_level");

        spinner = getView().findViewById(R.id.spinnerlll);

        progressDialog = new ProgressDialog(getContext());
        // The back button can cancel the dialog, but a touch outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        textFloorName = getView().findViewById(R.id.text_floorname);
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);

        emptySales = new ArrayList<>();

        txtAvailable = getView().findViewById(R.id.text_available_sales);
        txtBookings = getView().findViewById(R.id.text_bookings_sales);
        txtSold = getView().findViewById(R.id.text_sold_sales);
        txtBlocked = getView().findViewById(R.id.text_blocked_sales);
        text_pending_sales = getView().findViewById(R.id.text_pending_sales);


        floor_names = new ArrayList<>();

        // The adapter wraps salesItems itself, so getUnits can clear and refill that list and call
        // notifyDataSetChanged without building a new adapter.
        salesAdapter = new SalesAdapter(getContext(), salesItems);

        // The first load runs before any floor is picked, so its cards are only the units whose
        // level equals whatever text the floor label already shows.
        getUnits();

        spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                inhibit_spinner = true;

                // position indexes the picker's list as typing filtered it, so the name is taken
                // from that list. The shown floor name is also the value that getUnits filters
                // units by.
                textFloorName.setText((String) parent.getItemAtPosition(position));
                // AutoCompleteTextView has already put the picked name into its text, so block and
                // the floor label hold the same name for the reload.
                block = spinner.getText().toString();
                getUnits();
            }
        });

    }

    /**
     * Reloads the project's units. The counters and both lists are emptied when a response
     * arrives, so the shown cards stay valid until then, a second response replaces the first
     * rather than adding to it, and a failed request leaves them as they were.
     */
    private void getUnits() {
        // Dismissed at the start of the success handler and in the error handler.
        progressDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, getUnitsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        available = 0;
                        blocked = 0;
                        bookings = 0;
                        sold = 0;
                        pending = 0;
                        salesItems.clear();
                        floor_names.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any message other than "Exists" only shows a toast; parsing of the
                            // rest of the reply goes on regardless.
                            if (!jsonObject.getString("message").equals("Exists")) {
                                Toast.makeText(getContext(), "Project Mapping In Progress", Toast.LENGTH_SHORT).show();
                            }
                            // The reply must hold an object "Floors" containing an array "Units",
                            // plus a top-level array "floor names"; a missing key throws
                            // JSONException and ends handling in the catch below.
                            JSONObject floors = jsonObject.getJSONObject("Floors");

                            floornames = jsonObject.getJSONArray("floor names");

                            for (int i = 0; i < floornames.length(); i++) {
                                floor_names.add(floornames.getString(i));
                            }
                            // The picker's choices are replaced on every reply. A
                            // NullPointerException while building them is swallowed so the units
                            // below are still parsed.
                            try {
                                arr = floor_names.toArray(new String[floor_names.size()]);
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                                        android.R.layout.simple_list_item_1, arr);

                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(adapter);

                            } catch (NullPointerException e) {

                            }

                            // Each field is read with getString, so a unit lacking any of these
                            // keys throws JSONException. That skips the setAdapter and label
                            // updates below: the labels keep their old numbers while the list
                            // holds only the units parsed before the failure.
                            JSONArray units = floors.getJSONArray("Units");
                            for (int i = 0; i < units.length(); i++) {
                                JSONObject object = units.getJSONObject(i);
                                String state = object.getString("hs_state");
                                String unit_name = object.getString("hs_name");
                                String image_url = object.getString("image_url");
                                String hs_un_id = object.getString("hs_id");
                                String hs_value = object.getString("hs_value");
                                String hs_client_name = object.getString("client_name");
                                String hs_type = object.getString("hs_type");

                                // tally units of the whole project by state code
                                if (state.equals("1")) {
                                    available++;

                                } else if (state.equals("2") || state.equals("3")) {
                                    sold++;

                                } else if (state.equals("4")) {
                                    bookings++;

                                } else if (state.equals("5") || state.equals("8")) {
                                    blocked++;

                                } else if (state.equals("6")) {
                                    pending++;

                                }


                                String level = object.getString("level");

                                // only units of the selected floor are listed
                                if (level.equals(textFloorName.getText().toString())) {
                                    salesItems.add(new SalesItem(state, unit_name, image_url, hs_un_id, hs_value, hs_client_name));
                                }

                            }
                            // The same adapter instance is set again on each reply, so the grid
                            // shows the refilled list.
                            recyclerView.setAdapter(salesAdapter);
                            salesAdapter.notifyDataSetChanged();
                            // The click listener is registered only once a reply lists a unit;
                            // after that it stays on the shared adapter for later reloads.
                            if (!salesItems.isEmpty()) {
                                salesAdapter.setOnItemClickListener(Fragment_Sales.this);
                            }



                            // The labels are written only after the whole units array has been
                            // parsed.
                            txtAvailable.setText(available + " AVAILABLE");
                            txtSold.setText(sold + " SOLD");
                            txtBlocked.setText(blocked + " BLOCKED");
                            txtBookings.setText(bookings + " BOOKINGS");
                            text_pending_sales.setText(pending + " PENDING");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // agent_id is sent as user_id and listing_id as project_id; the same mapping is
                // used by the booking checks and the sale intents.
                params.put("user_id", extras.getString("agent_id"));
                params.put("project_id", extras.getString("listing_id"));
                params.put("block", block);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    //////////////////////////////////////////////////////////////     CARD ON CLICK         /////////////////////////////////////////////////////////////////////////////
    @Override
    public void oncardClick(int position) {
        // position indexes salesItems, the same list the adapter shows, so it maps directly to the
        // tapped card.
        SalesItem clickedItem = salesItems.get(position);
        // Only access level "1" sees the price dialog, and never for a unit in state "7"; every
        // other tap does nothing.
        if (access_level.equals("1")) {
            if (!clickedItem.getState().equals("7")) {
                imageDialog(clickedItem.getImg_url(), clickedItem.getHs_value(), clickedItem.getClient_name()).show();
            }
        }


    }

    @Override
    public void ontextClick(int position) {
        SalesItem clickedItem = salesItems.get(position);

        Toast.makeText(getContext(), clickedItem.getUnitName() + " Selected", Toast.LENGTH_SHORT).show();
        // Only state "1", which getUnits counts as available, can lead to a booking; every other
        // state gets the same "Unit not available" toast.
        if (clickedItem.getState().equals("1")){
            // Checked before queuing, so with no connection no request is sent and only a toast is
            // shown.
            if (checkInternetConnection()){
                checkifbookable(clickedItem.getUnit_id(), clickedItem);
            }else{
                Toast.makeText(getActivity(), "Make sure you have internet connection!", Toast.LENGTH_SHORT).show();
            }
        }else if (clickedItem.getState().equals("6")){
            Toast.makeText(getContext(), "Unit not available", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getContext(), "Unit not available", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Posts the agent, project and unit to the agent-booking check; on a true "success" it opens
     * SaleProcessActivity with the unit's details and an empty edit_payplan extra. Otherwise
     * nothing is shown, and a reply without "success" is only logged.
     */
    private void checkAgentBooking(String unit_id, SalesItem clickedItem) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-portal.example/apps/sales/check_agent_booking.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean success = jsonResponse.getBoolean("success");

                            if (success) {
                                Intent intent = new Intent(getContext(), SaleProcessActivity.class);
                                intent.putExtra("user_id", extras.getString("agent_id"));
                                intent.putExtra("project_id", extras.getString("listing_id"));
                                intent.putExtra("project_name", extras.getString("project_name"));
                                intent.putExtra("unit_name", clickedItem.getUnitName());
                                intent.putExtra("unit_value", clickedItem.getHs_value());
                                intent.putExtra("unit_id", clickedItem.getUnit_id());
                                intent.putExtra("edit_payplan", "");



                                startActivity(intent);


                                startActivityForResult(intent, 2);


                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", extras.getString("agent_id"));
                params.put("project_id", extras.getString("listing_id"));
                params.put("unit_id", unit_id);

                return params;
            }
        };

        queuebookings.add(stringRequest);

    }

    public boolean checkInternetConnection() {
        // True only when there is an active network that reports itself both available and
        // connected; no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the server whether the agent may book this unit. A true "success" opens
     * SaleProcessActivity with request code 2, which onActivityResult matches to reload the units.
     */
    private void checkifbookable(String unit_id, SalesItem clickedItem) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getBookableUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean success = jsonResponse.getBoolean("success");

                            if (success) {
                                    Intent intent = new Intent(getContext(), SaleProcessActivity.class);
                                    intent.putExtra("user_id", extras.getString("agent_id"));
                                    intent.putExtra("project_id", extras.getString("listing_id"));
                                    intent.putExtra("project_name", extras.getString("project_name"));
                                    intent.putExtra("unit_name", clickedItem.getUnitName());
                                    intent.putExtra("unit_value", clickedItem.getHs_value());
                                    intent.putExtra("unit_id", clickedItem.getUnit_id());

                                    startActivityForResult(intent, 2);
                            }
                            else{
                                // A refusal must carry both "log" and "pending" booleans. Either
                                // can show its own toast, both can show, and when both are false
                                // the tap ends with only the "Selected" toast from ontextClick.
                                boolean log = jsonResponse.getBoolean("log");
                                boolean pending = jsonResponse.getBoolean("pending");

                                if (log){
                                    Toast.makeText(getContext(), "You have already booked this unit", Toast.LENGTH_SHORT).show();

                                }
                                if (pending){
                                    Toast.makeText(getContext(), "You have already reserved the allowed 3 units", Toast.LENGTH_SHORT).show();

                                }

                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", extras.getString("agent_id"));
                params.put("project_id", extras.getString("listing_id"));
                params.put("unit_id", unit_id);

                return params;
            }
        };
        queuebookings.add(stringRequest);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts to request code 2 whatever the result code, so a cancelled sale process also
        // reloads the units and notifies the host with "set".
        if (requestCode == 2 ) {
            getUnits();
            // listener is non-null while the fragment is attached, as onAttach enforces.
            listener.onInputBSent("set");

        }
    }

    /**
     * Builds the price dialog for a unit but does not show it; oncardClick shows it.
     */
    public Dialog imageDialog(String image_url, String house_value, String client_name) {
        dialogLayout = getLayoutInflater().inflate(R.layout.image_dialog, null);
        Animation custom_anim = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
        dialogLayout.setAnimation(custom_anim);
        dialogLayout.startAnimation(custom_anim);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogLayout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        imageMore = dialogLayout.findViewById(R.id.imageID);
        txthouse_value = dialogLayout.findViewById(R.id.texthousevalueImageDialog);
        imagePrice = dialogLayout.findViewById(R.id.imagePriceImageDialog);
        txt_client_name = dialogLayout.findViewById(R.id.textClientNameFragmentSales);


        // Shakes the price icon repeatedly, with a repeat count of 1000000.
        YoYo.with(Techniques.Shake)
                .repeat(1000000)
                .playOn(imagePrice);

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        // house_value must be a whole number within int range; anything else, such as
        // "2500000.50", makes parseInt throw NumberFormatException.
        int lvalue = Integer.parseInt(house_value);
        // US grouping, so for example "2500000" is shown as "2,500,000".
        String formattedValue = nf.format(lvalue);

        txthouse_value.setText("Price : " + formattedValue);
        txt_client_name.setText(client_name);


        return builder.create();

    }

    public interface Fragment_Sales_Listener { // implemented by the host activity
        public void onInputBSent(CharSequence input);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws RuntimeException, so
        // onActivityResult can rely on listener being set.
        if (context instanceof Fragment_Sales_Listener) {

            listener = (Fragment_Sales_Listener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentAListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the host activity.
        listener = null;
    }

}

/*
 * Builds and submits a payment plan for one property unit whose details arrive as fragment
 * arguments. The user fills an initial row and may add rows of four EditTexts (date, amount,
 * months, %). Each field gets a small sequential view id, so later passes can reach every field
 * with findViewById(i) and tell its kind by its hint. The verify button clears the server's
 * checked dates, then posts each row to a verify endpoint and draws the returned pay dates and
 * plan into two switchable panes. The send button first checks that the rows add up to the unit
 * value, then posts the initial row and each further row; in edit mode it deletes the stored plan
 * first. Whether the arguments contain edit_payplan decides which counter the loops walk:
 * idEditTexts for a new plan or idEditTextsPrevious for an edited one.
 */
package com.qualator.rochman;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the platform OnDateSetListener so a date picked in the dialog comes back through
 * onDateSet. The fields below hold the inflated views and the id counters shared by the row
 * builders, the total checks and the request loops.
 */
public class Fragment_Payment_Plan extends Fragment implements android.app.DatePickerDialog.OnDateSetListener {
    /**
     * Highest view id handed out to a field of a row added in a new plan. createLayoutDynamically
     * raises it by four per row. verified, verifyPayPlanNew and sendPayPlanDynamically walk ids
     * 1..idEditTexts. At 0 those loops do nothing, and only the initial row counts.
     */
    int idEditTexts = 0;
    /**
     * Highest view id used by the rows of an edited plan. These are the rows loaded by
     * createPreviousPayplan plus any rows added after them. verifiedPrevious, verifyPayPlan and
     * the edit branch of sendPayPlanDynamically walk ids 1..idEditTextsPrevious.
     */
    int idEditTextsPrevious = 0;
    /**
     * Id counter for the read-only pay-date rows built by createVerifyPayDates. It rises by two
     * per row (amount, then months) and is not reset anywhere in this class.
     */
    int verifyidEditTexts = 0;
    /**
     * Id counter for the read-only plan rows built by createVerifyPreviousPayplan. It rises by
     * four per row in the same date, amount, months, % order as the editable rows.
     */
    int verifyPlanidEditTexts = 0;
    /**
     * Fragment arguments, read throughout the class. Keys used are project_name, unit_name,
     * unit_value, project_id, unit_id and user_id. The mere presence of edit_payplan switches
     * every branch into edit mode. The bundle must be set before the view is created, because
     * onViewCreated dereferences it straight away.
     */
    Bundle extras;
    LinearLayout root_payment_sales, lin_verifiedPlan, lin_verifiedPlan_pm, linTop_verifiedPlan, linTitle_verifiedPlan, linTitle_verifiedPlan_pm, rootlayoutpaymentplan;
    EditText editdate_initial, editamount_initial, editmonths_initial, editpercentage_initial, editDate, editAmount, editMonths, editPercentage;
    TextView txtdebug_payplan_clientset;
    Button btn_create_new_row;
    TextView titleText, textdebug, txtTitlepaymentplan;
    /**
     * Volley queue, created once in onViewCreated. Every server call in this class adds its
     * request here, and each response or error listener runs later on the main thread.
     */
    RequestQueue queue;
    ExtendedFloatingActionButton btn_sendpayplan, btn_verifypayplan;
    MaterialButton btn_showpayplan, btn_showpaydates;
    SharedPreferences myPreferences;
    /**
     * nextrow is the field id at which a row loop sends that row's request. Each pass sets it
     * before its loop starts, so its starting value of 2 is not what any shown loop uses.
     */
    int nextrow = 2, dateid = 0;
    String client_set = "";
    boolean set_dynamically = false;
    /**
     * The inflated root, kept so the row builders can find root_payment_sales on it. It is set in
     * onCreateView, before onViewCreated runs.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        view = inflater.inflate(R.layout.layout_payment_plan, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        extras = this.getArguments();
        titleText = getView().findViewById(R.id.titleText);
        // Both values are read from the arguments without checks. A missing key shows the text
        // "null" in the title rather than failing.
        titleText.setText(extras.getString("project_name") + "   Unit: " + extras.getString("unit_name"));
        myPreferences = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE);
        myPreferences.getString("client_name", null);
        btn_create_new_row = (Button) view.findViewById(R.id.btn_create_new_row);
        textdebug = (TextView) view.findViewById(R.id.textdebug);
        txtTitlepaymentplan = (TextView) view.findViewById(R.id.txtTitlepaymentplan);
        editdate_initial = (EditText) view.findViewById(R.id.editdate_initial);
        editamount_initial = (EditText) view.findViewById(R.id.editamount_initial);
        editmonths_initial = (EditText) view.findViewById(R.id.editmonths_initial);
        editpercentage_initial = (EditText) view.findViewById(R.id.editpercentage_initial);

        // apply NumberTextWatcherForThousand to the fields
        editmonths_initial.addTextChangedListener(new NumberTextWatcherForThousand(editmonths_initial));
        editamount_initial.addTextChangedListener(new NumberTextWatcherForThousand(editamount_initial));
        editpercentage_initial.addTextChangedListener(new NumberTextWatcherForThousand(editpercentage_initial));

        // unit_value must be a whole-number string here, because Integer.parseInt rejects
        // "1500000.5" with NumberFormatException. The other methods parse the same value with
        // Double.parseDouble. For "1500000" the default-locale formatter gives "1,500,000" in an
        // English locale.
        int value = Integer.parseInt(extras.getString("unit_value"));
        String formatted = NumberFormat.getNumberInstance(Locale.getDefault()).format(value);
        txtTitlepaymentplan.setText("Value : " + formatted);

        btn_sendpayplan = view.findViewById(R.id.btn_sendpayplan);
        btn_verifypayplan = view.findViewById(R.id.btn_verifypayplan);
        lin_verifiedPlan = view.findViewById(R.id.lin_verifiedPlan);
        linTop_verifiedPlan = view.findViewById(R.id.linTop_verifiedPlan);
        lin_verifiedPlan_pm = view.findViewById(R.id.lin_verifiedPlan_pm);
        linTitle_verifiedPlan = view.findViewById(R.id.linTitle_verifiedPlan);
        linTitle_verifiedPlan_pm = view.findViewById(R.id.linTitle_verifiedPlan_pm);
        btn_showpayplan = view.findViewById(R.id.btn_showpayplan);
        btn_showpaydates = view.findViewById(R.id.btn_showpaydates);
        rootlayoutpaymentplan = view.findViewById(R.id.rootlayoutpaymentplan);
        txtdebug_payplan_clientset = view.findViewById(R.id.txtdebug_payplan_clientset);

        // getContext() is null only when the fragment is not attached. In that case no queue is
        // built, and every later queue.add would have nothing to add to.
        if (getContext() != null) {
            queue = Volley.newRequestQueue(getContext());
        }

        // Each tap appends one blank four-field row under root_payment_sales and advances the id
        // counters.
        btn_create_new_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLayoutDynamically();
            }
        });
        // Verification is a two-step chain. This tap only asks the server to drop earlier checked
        // dates, and the verify pass runs in that request's response. A failed delete therefore
        // leaves the panes as they were.
        btn_verifypayplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_verify_dates();
            }
        });

        // In a new plan, verified() must pass before anything is sent. In edit mode,
        // verifiedPrevious() must pass, and then deletepayplan() removes the stored plan; the rows
        // are re-sent only from its success response. Either failing check only shows the snackbar
        // and sends nothing.
        btn_sendpayplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!extras.containsKey("edit_payplan")) {
                    if (verified()) {
                        sendPayPlanDynamically();
                    } else {
                        Snackbar.make(rootlayoutpaymentplan, "The amount assigned is not equal to the total unit value", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    if (verifiedPrevious()) {
                        deletepayplan();
                    } else {
                        Snackbar.make(rootlayoutpaymentplan, "The amount assigned is not equal to the total unit value", Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });
        // Switches to the plan pane: shows the plan header and rows, hides the pay-date pane, and
        // gives this button the primary color for text and stroke while the other turns white.
        btn_showpayplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                linTitle_verifiedPlan_pm.setVisibility(View.VISIBLE);
                linTitle_verifiedPlan.setVisibility(View.GONE);
                lin_verifiedPlan_pm.setVisibility(View.VISIBLE);
                lin_verifiedPlan.setVisibility(View.GONE);
                btn_showpayplan.setTextColor(getResources().getColor(R.color.colorPrimary));
                btn_showpaydates.setTextColor(Color.parseColor("#ffffff"));
                btn_showpayplan.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                btn_showpaydates.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));

            }
        });
        // The mirror of the plan tab: shows the pay-date pane and its header, hides the plan pane,
        // and swaps the two buttons' colors.
        btn_showpaydates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linTitle_verifiedPlan_pm.setVisibility(View.GONE);
                linTitle_verifiedPlan.setVisibility(View.VISIBLE);
                lin_verifiedPlan.setVisibility(View.VISIBLE);
                lin_verifiedPlan_pm.setVisibility(View.GONE);
                btn_showpayplan.setTextColor(Color.parseColor("#ffffff"));
                btn_showpaydates.setTextColor(getResources().getColor(R.color.colorPrimary));
                btn_showpaydates.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                btn_showpayplan.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));


            }
        });

        // In edit mode the stored plan is fetched. Its first record fills the initial fields and
        // the rest become editable rows, which sets idEditTextsPrevious for the later loops.
        if (extras.containsKey("edit_payplan")) {
            isclientselected();
            getPreviousPlayPlan();
        }


        // The initial date field works like the added ones. Its view id is written into textdebug
        // before the picker opens, and onDateSet parses it back to find the field to fill. Here
        // that id is the layout's generated R.id, not one of the small row ids.
        editdate_initial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textdebug.setText(String.valueOf(v.getId()));
                // DatePickerDialog is not imported, so it resolves to a class in this package,
                // handled here as a DialogFragment. setTargetFragment links it back to this
                // fragment.
                DialogFragment datePicker = new DatePickerDialog();
                datePicker.setTargetFragment(Fragment_Payment_Plan.this, 0);
                datePicker.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
    }

    /**
     * Edit-mode verify pass over ids 1..idEditTextsPrevious. It posts the initial row first, then
     * one request per row, each with the last date, months and price read in that row. The price
     * of a row is its amount, or its % share of the unit value when % is filled. For example, a
     * unit of 1,000,000 with 25 in % sends "250000.0".
     */
    private void verifyPayPlan() {

        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double price_initial = 0.0;
        // The typed initial amount counts only when the initial % is empty. It goes through
        // Integer.parseInt, so it must be a whole number once passed through trimCommaOfString.
        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty()) {
            price_initial = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));
        }
        // A filled initial % always replaces the amount: 20 of a 1,000,000 unit gives 200000.0,
        // whatever the amount field holds.
        if (!editpercentage_initial.getText().toString().isEmpty()) {
            double percenatge = Double.parseDouble(editpercentage_initial.getText().toString());
            price_initial = (percenatge / 100) * unit_value;
        }

        // 4 is the id of the first row's % field, the last field of that row, so the first row's
        // request goes out once all four of its fields have been read.
        nextrow = 4;
        sendVerifyInitialPayPlan(String.valueOf(price_initial));
        double price_sendData = 0.0;
        String months = "", date = "";
        // date, months and price_sendData carry over between iterations. The Amount field is
        // parsed on every row (empty reads as 0), so each row starts from its own amount. Date and
        // months come from that row's own fields, read before its % id is reached.
        for (int i = 1; i <= idEditTextsPrevious; i++) {

            EditText editText = getView().findViewById(i);
            // The hint is the only marker of a field's kind. Any change to the hint strings in the
            // row builders must be matched in every loop that compares them.
            if (editText.getHint().equals("On or Before")) {
                date = editText.getText().toString();
            }
            if (editText.getHint().equals("Months")) {
                months = NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString());
            }
            if (editText.getHint().equals("Amount")) {
                price_sendData = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString()));
            }
            if (editText.getHint().equals("%")) {
                if (!editText.getText().toString().isEmpty()) {
                    double percenatge = Double.parseDouble(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString());
                    price_sendData = (percenatge / 100) * unit_value;
                }
            }

            if (i == nextrow) {

                try {
                    sendVerifyPayPlan(String.valueOf(price_sendData), date, months, i);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Moves to the last id of the next row. Rows starting at id 1 fire at 4, 8, 12 and
                // so on.
                nextrow = i + 4;

            }
        }
    }

    /**
     * New-plan twin of verifyPayPlan. It builds the same initial and per-row verify requests but
     * walks ids 1..idEditTexts, the rows added with the new-row button.
     */
    private void verifyPayPlanNew() {

        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double price_initial = 0.0;
        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty()) {
            price_initial = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));
        }
        if (!editpercentage_initial.getText().toString().isEmpty()) {
            double percenatge = Double.parseDouble(editpercentage_initial.getText().toString());
            price_initial = (percenatge / 100) * unit_value;
        }

        nextrow = 4;
        sendVerifyInitialPayPlan(String.valueOf(price_initial));

        double price_sendData = 0.0;
        String months = "", date = "";
        // With no added rows idEditTexts is 0, so only the initial row is verified.
        for (int i = 1; i <= idEditTexts; i++) {

            EditText editText = getView().findViewById(i);
            if (editText.getHint().equals("On or Before")) {
                date = editText.getText().toString();
            }
            if (editText.getHint().equals("Months")) {
                months = NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString());
            }
            if (editText.getHint().equals("Amount")) {
                price_sendData = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString()));
            }
            if (editText.getHint().equals("%")) {
                if (!editText.getText().toString().isEmpty()) {
                    double percenatge = Double.parseDouble(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString());
                    price_sendData = (percenatge / 100) * unit_value;
                }
            }

            if (i == nextrow) {

                try {
                    sendVerifyPayPlan(String.valueOf(price_sendData), date, months, i);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                nextrow = i + 4;

            }
        }
    }

    /**
     * Removes the stored plan for this project and unit. The response body is not read, so any
     * successful reply counts as a completed delete and starts the re-send from the fields now on
     * screen.
     */
    private void deletepayplan() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-api.example/apps/sales/delete_payplan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Re-adding starts only once the server has answered the delete. If the delete
                // fails, nothing is sent and the error is shown.
                sendPayPlanDynamically();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment has left its activity. The context check
                // then skips the toast instead of passing a null context to Toast.
                if (getContext() != null) {
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();
                params.put("project_id", extras.getString("project_id"));
                params.put("unit_id", extras.getString("unit_id"));

                return params;
            }
        };
        // A zero initial timeout is handed to Volley. Its default stack passes it to
        // HttpURLConnection, which treats zero as no timeout, so the request waits for the server
        // rather than timing out and retrying. The same policy is set on every request below.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Clears the server's earlier verified dates for this unit. Only after that reply are both
     * result panes emptied and a fresh verify pass started. An error response is ignored, so a
     * failed delete leaves the previous results on screen.
     */
    private void delete_verify_dates() {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-api.example/apps/sales/delete_verify_paydates.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The pass must match the mode, since only the chosen one walks the id range that
                // holds this plan's rows: idEditTexts for a new plan, idEditTextsPrevious for an
                // edited one.
                if (!extras.containsKey("edit_payplan")) {
                    lin_verifiedPlan.removeAllViews();
                    lin_verifiedPlan_pm.removeAllViews();
                    verifyPayPlanNew();
                } else {
                    lin_verifiedPlan.removeAllViews();
                    lin_verifiedPlan_pm.removeAllViews();
                    verifyPayPlan();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();
                params.put("unit_id", extras.getString("unit_id"));

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Fetches the stored plan for this unit in edit mode. The records are handled in response
     * order: the first goes into the empty initial fields, and each later one becomes an editable
     * row through createPreviousPayplan. That call advances idEditTextsPrevious, so the edit-mode
     * loops can reach the rows.
     */
    private void getPreviousPlayPlan() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-api.example/apps/sales/get_payment_plan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jobj = new JSONObject(response);

                    JSONArray payplan_array = jobj.getJSONArray("payplan");
                    for (int i = 0; i < payplan_array.length(); i++) {
                        JSONObject object = payplan_array.getJSONObject(i);

                        // unit_value is parsed again for each record. A missing or non-numeric
                        // unit_value throws NumberFormatException, which the JSONException catch
                        // does not handle.
                        double unit_value = Double.parseDouble(extras.getString("unit_value"));
                        // The stored amount's share of the unit value fills % only when it is a
                        // whole percentage, as a filled % replaces the amount: 333333 of 1,000,000
                        // leaves % empty and keeps the amount.
                        double percentage = (Double.parseDouble(object.getString("a_topay")) / unit_value) * 100;
                        String shownPercentage = Math.abs(percentage - Math.round(percentage)) < 0.0001 ? String.valueOf(Math.round(percentage)) : "";

                        // The initial date field is empty only before the first record has been
                        // placed. Once it is filled, every later record goes to a new row.
                        if (editdate_initial.getText().toString().isEmpty()) {
                            // Only the first ten characters of pay_date are kept. A stored date
                            // shorter than ten characters throws StringIndexOutOfBoundsException,
                            // which this catch does not handle either.
                            editdate_initial.setText(object.getString("pay_date").substring(0, 10));
                            editamount_initial.setText(object.getString("a_topay"));
                            editmonths_initial.setText(object.getString("total_months"));
                            editpercentage_initial.setText(shownPercentage);
                        } else {
                            createPreviousPayplan(object.getString("pay_date").substring(0, 10), object.getString("a_topay"), object.getString("total_months"), shownPercentage);
                        }

                    }

                } catch (JSONException e) {
                    // A JSON error stops the loop. Records placed before the faulty one stay on
                    // screen and keep their ids.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();
                params.put("unit_id", extras.getString("unit_id"));


                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Builds one read-only pay-date row in lin_verifiedPlan, showing months, an arrow, then the
     * amount, and reveals the header above the pane. The fields are disabled and get explicit
     * black text, and their ids come from verifyidEditTexts.
     */
    private void createVerifyPayDates(String months, String amount) {

        if (getContext() != null) {
            set_dynamically = true;
        }
        root_payment_sales = view.findViewById(R.id.root_payment_sales);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.rightMargin = 20;
        params.leftMargin = 20;
        params.bottomMargin = 10;
        LinearLayout.LayoutParams paramsMonths = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsMonths.rightMargin = 20;
        params.leftMargin = 20;
        params.bottomMargin = 10;
        paramsMonths.weight = 1.0f;
        // Create a LinearLayout element
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 2 splits the row between the months and amount fields, which carry
        // weight 1 each. The arrow image has no weight and keeps its own width.
        ll.setWeightSum(2);
        ll.setLayoutParams(params);

        String colorString = "#000000";

        // The amount field takes its id first and the months field the next, even though months is
        // shown first.
        verifyidEditTexts++;
        editAmount = new EditText(getContext());
        editAmount.setEnabled(false);
        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));

        editAmount.setHint("Amount");
        editAmount.setText(amount);
        editAmount.setId(verifyidEditTexts);

        editAmount.setTextSize(12);

        editAmount.setTextColor(Color.parseColor(colorString));
        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16, 16, 16, 16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(paramsMonths);

        verifyidEditTexts++;
        editMonths = new EditText(getContext());
        editMonths.setEnabled(false);

        editMonths.setHint("Months");
        editMonths.setText(months);
        editMonths.setId(verifyidEditTexts);
        editMonths.setTextSize(12);

        editMonths.setTextColor(Color.parseColor(colorString));
        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16, 16, 16, 16);
        editMonths.setLayoutParams(params);

        // arrow between the month and the amount
        ImageView image = new ImageView(getContext());
        image.setImageResource(R.drawable.ic_baseline_arrow_right_18);
        ll.addView(editMonths);
        ll.addView(image);
        ll.addView(editAmount);

        lin_verifiedPlan.addView(ll);
        linTop_verifiedPlan.setVisibility(View.VISIBLE);
    }

    /**
     * Adds an editable row filled from a stored record. It uses the same field order and styling
     * as createLayoutDynamically but counts ids with idEditTextsPrevious. The first loaded row
     * after the initial fields therefore owns ids 1 to 4, the next 5 to 8, and so on.
     */
    private void createPreviousPayplan(String paydate, String amount, String months, String percentage) {

        if (getContext() != null) {
            set_dynamically = true;
        }
        root_payment_sales = view.findViewById(R.id.root_payment_sales);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.rightMargin = 20;
        LinearLayout.LayoutParams paramsdate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsdate.rightMargin = 20;
        paramsdate.weight = 1.0f;
        LinearLayout.LayoutParams paramsAmount = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsAmount.rightMargin = 20;
        paramsAmount.weight = 1.0f;
        // Create a LinearLayout element
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setWeightSum(4);
        ll.setLayoutParams(params);
        // The date field takes the first of the row's four ids, so the % field ends up on a
        // multiple of four, which the loops rely on.
        idEditTextsPrevious++;
        // Date field; tapping it opens the date picker
        if (getContext() != null) {
            editDate = new EditText(getContext());
        }
        editDate.setHint("On or Before");
        editDate.setText(paydate);
        editDate.setId(idEditTextsPrevious);
        // With focus turned off, a tap opens the date picker through the click listener instead of
        // the keyboard.
        editDate.setFocusable(false);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textdebug.setText(String.valueOf(v.getId()));
                DialogFragment datePicker = new DatePickerDialog();
                datePicker.setTargetFragment(Fragment_Payment_Plan.this, 0);
                datePicker.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
        editDate.setTextSize(12);

        editDate.setBackgroundResource(R.drawable.topless_border);
        editDate.setPadding(16, 16, 16, 16);
        editDate.setLayoutParams(paramsdate);


        idEditTextsPrevious++;
        editAmount = new EditText(getContext());
        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));

        editAmount.setHint("Amount");
        editAmount.setText(amount);
        editAmount.setId(idEditTextsPrevious);
        editAmount.setTextSize(12);

        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16, 16, 16, 16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(paramsAmount);

        idEditTextsPrevious++;
        editMonths = new EditText(getContext());
        editMonths.addTextChangedListener(new NumberTextWatcherForThousand(editMonths));

        editMonths.setHint("Months");
        editMonths.setText(months);
        editMonths.setId(idEditTextsPrevious);
        editMonths.setTextSize(12);

        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16, 16, 16, 16);
        editMonths.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMonths.setLayoutParams(params);

        idEditTextsPrevious++;
        editPercentage = new EditText(getContext());
        editPercentage.addTextChangedListener(new NumberTextWatcherForThousand(editPercentage));

        editPercentage.setHint("%");
        // The percentage comes from getPreviousPlayPlan: a whole number string, or empty when the
        // stored amount is not a whole share. An empty % leaves the amount as the row's value in
        // the checks and sends.
        editPercentage.setText(percentage);
        editPercentage.setId(idEditTextsPrevious);
        editPercentage.setTextSize(12);

        editPercentage.setBackgroundResource(R.drawable.topless_border);
        editPercentage.setPadding(16, 16, 16, 16);
        editPercentage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPercentage.setLayoutParams(params);
        // Add the views to the layout
        ll.addView(editDate);
        ll.addView(editAmount);
        ll.addView(editMonths);
        ll.addView(editPercentage);

        //divider
        View fancyline = new View(getContext());
        LinearLayout.LayoutParams fancylineparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        fancyline.setLayoutParams(fancylineparams);
        fancyline.setBackgroundColor(Color.parseColor("#B3B3B3"));
        root_payment_sales.addView(fancyline);

        // Add the row to the layout
        root_payment_sales.addView(ll);

    }

    /**
     * Builds a read-only copy of a stored plan row in lin_verifiedPlan_pm, the plan pane. Fields
     * are disabled with black text, and ids come from verifyPlanidEditTexts, four per row in date,
     * amount, months, % order.
     */
    private void createVerifyPreviousPayplan(String paydate, String amount, String months, String percentage) {

        if (getContext() != null) {
            set_dynamically = true;
        }
        root_payment_sales = view.findViewById(R.id.root_payment_sales);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.rightMargin = 20;
        params.bottomMargin = 10;
        LinearLayout.LayoutParams paramsdate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsdate.rightMargin = 20;
        params.bottomMargin = 10;
        paramsdate.weight = 1.0f;
        LinearLayout.LayoutParams paramsAmount = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsAmount.rightMargin = 20;
        paramsAmount.weight = 1.0f;
        // Create a LinearLayout element
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setWeightSum(4);
        ll.setLayoutParams(params);
        String colorString = "#000000";
        verifyPlanidEditTexts++;
        // Date field; tapping it opens the date picker
        if (getContext() != null) {
            // The date field is created only when a context exists. Without one, editDate keeps
            // whatever field it last pointed to.
            editDate = new EditText(getContext());
        }
        editDate.setHint("On or Before");
        editDate.setEnabled(false);
        editDate.setText(paydate);
        editDate.setTextColor(Color.parseColor(colorString));
        editDate.setId(verifyPlanidEditTexts);
        editDate.setFocusable(false);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textdebug.setText(String.valueOf(v.getId()));
                DialogFragment datePicker = new DatePickerDialog();
                datePicker.setTargetFragment(Fragment_Payment_Plan.this, 0);
                datePicker.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
        editDate.setTextSize(12);

        editDate.setBackgroundResource(R.drawable.topless_border);
        editDate.setPadding(16, 16, 16, 16);
        editDate.setLayoutParams(paramsdate);


        verifyPlanidEditTexts++;
        editAmount = new EditText(getContext());
        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));

        editAmount.setHint("Amount");
        editAmount.setText(amount);
        editAmount.setEnabled(false);
        editAmount.setTextColor(Color.parseColor(colorString));
        editAmount.setId(verifyPlanidEditTexts);
        editAmount.setTextSize(12);

        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16, 16, 16, 16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(paramsAmount);

        verifyPlanidEditTexts++;
        editMonths = new EditText(getContext());
        editMonths.addTextChangedListener(new NumberTextWatcherForThousand(editMonths));

        editMonths.setHint("Months");
        editMonths.setText(months);
        editMonths.setEnabled(false);
        editMonths.setTextColor(Color.parseColor(colorString));
        editMonths.setId(verifyPlanidEditTexts);
        editMonths.setTextSize(12);

        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16, 16, 16, 16);
        editMonths.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMonths.setLayoutParams(params);

        verifyPlanidEditTexts++;
        editPercentage = new EditText(getContext());
        editPercentage.addTextChangedListener(new NumberTextWatcherForThousand(editPercentage));

        editPercentage.setHint("%");
        // Callers pass a truncated whole-number string here, so 33.33 percent shows as "33".
        editPercentage.setText(percentage);
        editPercentage.setEnabled(false);
        editPercentage.setId(verifyPlanidEditTexts);
        editPercentage.setTextSize(12);
        editPercentage.setTextColor(Color.parseColor(colorString));
        editPercentage.setBackgroundResource(R.drawable.topless_border);
        editPercentage.setPadding(16, 16, 16, 16);
        editPercentage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPercentage.setLayoutParams(params);
        // Add the views to the layout
        ll.addView(editDate);
        ll.addView(editAmount);
        ll.addView(editMonths);
        ll.addView(editPercentage);

        //divider
        View fancyline = new View(getContext());
        LinearLayout.LayoutParams fancylineparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        fancyline.setLayoutParams(fancylineparams);
        fancyline.setBackgroundColor(Color.parseColor("#B3B3B3"));
        lin_verifiedPlan_pm.addView(fancyline);

        // Add the row to the layout
        lin_verifiedPlan_pm.addView(ll);
    }

    /**
     * Appends one blank editable row after the existing ones. Only the new-row button calls it.
     * The id rules in the block comment below decide which loops will see the new fields.
     */
    private void createLayoutDynamically() {
        if (getContext() != null) {//check that the fragment is attached before relying on its context
            set_dynamically = true;
        }
        root_payment_sales = view.findViewById(R.id.root_payment_sales);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.rightMargin = 20;
        LinearLayout.LayoutParams paramsdate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsdate.rightMargin = 20;
        paramsdate.weight = 1.0f;
        LinearLayout.LayoutParams paramsAmount = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsAmount.rightMargin = 20;
        paramsAmount.weight = 1.0f;
        // Create a LinearLayout element
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setWeightSum(4);
        ll.setLayoutParams(params);

        // Each row takes four consecutive ids from idEditTexts in a fixed order: date, amount,
        // months, %. Row k owns ids 4k-3 to 4k, with % last. The send and verify loops read fields
        // by id and fire once per row on the last id, so adding, removing or reordering fields
        // here shifts every row. In edit mode a new row follows the loaded rows and is counted
        // with them in idEditTextsPrevious, which the edit loops walk.
        if (extras.containsKey("edit_payplan")) {
            idEditTexts = idEditTextsPrevious;
        }
        // Worked case in edit mode: two loaded rows leave idEditTextsPrevious at 8, so idEditTexts
        // starts from 8 and the new row gets ids 9 to 12. The end of this method then raises
        // idEditTextsPrevious to 12.
        idEditTexts++;
        // Date field; tapping it opens the date picker
        if (getContext() != null) {
            editDate = new EditText(getContext());
        }
        editDate.setHint("On or Before");
        // These ids are small integers starting at 1, while layout R.id values are large generated
        // constants. getView().findViewById(i) can therefore reach a row field by number.
        editDate.setId(idEditTexts);
        editDate.setFocusable(false);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textdebug.setText(String.valueOf(v.getId()));
                DialogFragment datePicker = new DatePickerDialog();
                datePicker.setTargetFragment(Fragment_Payment_Plan.this, 0);
                datePicker.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
        editDate.setTextSize(12);

        editDate.setBackgroundResource(R.drawable.topless_border);
        editDate.setPadding(16, 16, 16, 16);
        editDate.setLayoutParams(paramsdate);


        idEditTexts++;
        editAmount = new EditText(getContext());
        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));
        editAmount.setHint("Amount");

        editAmount.setId(idEditTexts);
        editAmount.setTextSize(12);


        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16, 16, 16, 16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(paramsAmount);

        idEditTexts++;
        editMonths = new EditText(getContext());
        editMonths.addTextChangedListener(new NumberTextWatcherForThousand(editMonths));
        editMonths.setHint("Months");

        editMonths.setId(idEditTexts);
        editMonths.setTextSize(12);

        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16, 16, 16, 16);
        editMonths.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMonths.setLayoutParams(params);

        idEditTexts++;
        editPercentage = new EditText(getContext());
        editPercentage.addTextChangedListener(new NumberTextWatcherForThousand(editPercentage));
        editPercentage.setHint("%");

        editPercentage.setId(idEditTexts);
        editPercentage.setTextSize(12);

        editPercentage.setBackgroundResource(R.drawable.topless_border);
        editPercentage.setPadding(16, 16, 16, 16);
        editPercentage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPercentage.setLayoutParams(params);
        // Add the views to the layout
        ll.addView(editDate);
        ll.addView(editAmount);
        ll.addView(editMonths);
        ll.addView(editPercentage);

        //divider
        View fancyline = new View(getContext());
        LinearLayout.LayoutParams fancylineparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        fancyline.setLayoutParams(fancylineparams);
        fancyline.setBackgroundColor(Color.parseColor("#B3B3B3"));
        root_payment_sales.addView(fancyline);

        // Add the row to the layout
        root_payment_sales.addView(ll);
        if (extras.containsKey("edit_payplan")) {
            // Keeps the edit-mode counter in step, so verifiedPrevious and the edit send loop also
            // read the row just added.
            idEditTextsPrevious = idEditTexts;
        }
    }


    /**
     * Posts the initial row through sendInitialPayPlan, then walks ids 1..idEditTexts and sends
     * the collected amount, date and months to sendEditPayPlan each time i reaches nextrow. That
     * point starts at 3 and advances by 3.
     */
    private void sendEditPayPlanDynamically() {

        nextrow = 3;
        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double price_initial = 0.0;
        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty()) {
            price_initial = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));
        }
        if (!editpercentage_initial.getText().toString().isEmpty()) {
            double percenatge = Double.parseDouble(editpercentage_initial.getText().toString());
            price_initial = (percenatge / 100) * unit_value;
        }

        sendInitialPayPlan(String.valueOf(price_initial));
        String months = "", amount = "", date = "";
        for (int i = 1; i <= idEditTexts; i++) {

            EditText editText = getView().findViewById(i);

            if (editText.getHint().equals("On or Before")) {
                date = editText.getText().toString();
            }
            if (editText.getHint().equals("Amount")) {
                amount = NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString());
            }

            if (editText.getHint().equals("Months")) {
                months = NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString());
            }

            // With the step of three set above, the first request goes out after ids 1 to 3 have
            // been read.
            if (i == nextrow) {

                try {
                    sendEditPayPlan(amount, date, months);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                nextrow = i + 3;

            }
        }
    }

    /**
     * Sends the whole plan. The initial row goes first through sendInitialPayPlan, then one
     * sendPayPlan call per row. Volley runs queued requests on several network threads, so the
     * server may receive them in a different order from the order they were queued.
     */
    private void sendPayPlanDynamically() {

        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double price_initial = 0.0;
        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty()) {
            price_initial = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));
        }
        if (!editpercentage_initial.getText().toString().isEmpty()) {
            double percenatge = Double.parseDouble(editpercentage_initial.getText().toString());
            price_initial = (percenatge / 100) * unit_value;
        }
        nextrow = 4;
        // The initial row's success response shows a toast and opens Listing_Info. It does not
        // wait for the row requests queued after it.
        sendInitialPayPlan(String.valueOf(price_initial));

        double price_sendData = 0;
        String months = "", date = "";
        // Walks ids 1..idEditTexts (an edited plan: its loaded rows, 1..idEditTextsPrevious) in
        // creation order and keeps the latest date, months and price seen. When i reaches nextrow
        // (4, 8, 12, ...), the row's % field has just been read, so exactly one request goes out
        // per row. With two rows, ids 1..8 send at 4 and 8.
        for (int i = 1; i <= (extras.containsKey("edit_payplan") ? idEditTextsPrevious : idEditTexts); i++) {

            EditText editText = getView().findViewById(i);
            if (editText.getHint().equals("On or Before")) {
                date = editText.getText().toString();
            }
            if (editText.getHint().equals("Months")) {
                months = NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString());
            }
            if (editText.getHint().equals("Amount")) {
                price_sendData = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString()));
            }
            if (editText.getHint().equals("%")) {
                if (!editText.getText().toString().isEmpty()) {
                    double percenatge = Double.parseDouble(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString());
                    price_sendData = (percenatge / 100) * unit_value;
                }
            }

            if (i == nextrow) {

                try {
                    // A JSONException thrown for this row is logged, and the loop goes on, so the
                    // later rows are still sent.
                    sendPayPlan(String.valueOf(price_sendData), date, months);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nextrow = i + 4;
            }
        }
    }

    /**
     * Returns whether the initial row plus the added rows of a new plan add up to the unit value.
     * Example: on a 1,000,000 unit, an initial 20 percent (200000) plus a row amount of 300000
     * plus a row of 50 percent (500000) totals 1,000,000 and passes.
     */
    private boolean verified() {
        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double price_initial = 0.0;
        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty()) {
            // As in the send passes, the initial amount is read only when the initial % is empty,
            // and a filled initial % overwrites it.
            price_initial = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));
        }
        if (!editpercentage_initial.getText().toString().isEmpty()) {
            double percenatge = Double.parseDouble(editpercentage_initial.getText().toString());
            price_initial = (percenatge / 100) * unit_value;
        }

        // The total is the initial price plus each row's amount, or its percentage of the unit
        // value. The plan is accepted only if the total is within a cent of unit_value. The
        // toast shows the computed total either way.
        int verifyrow = 4;
        String hasamount = "";
        for (int i = 1; i <= idEditTexts; i++) {

            EditText editText = getView().findViewById(i);

            if (editText.getHint().equals("Amount")) {
                // An empty amount field counts as 0, so a row may be priced by its % alone.
                double amount = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString()));

                price_initial += amount;
                if (!String.valueOf(amount).equals("0.0")) {
                    hasamount = "amount";
                }
            }
            if (editText.getHint().equals("%")) {
                // a filled % field replaces the amount entered on the same row
                if (!editText.getText().toString().isEmpty() && hasamount.equals("amount")) {
                    // In each row the amount sits two ids below the %: the % at id 8 pairs with
                    // the amount at id 6. Its value is taken back out so the % share stands in for
                    // it.
                    EditText formeramount = getView().findViewById(i - 2);
                    if (formeramount.getHint().equals("Amount")) {
                        price_initial -= Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(formeramount.getText().toString().isEmpty() ? "0" : formeramount.getText().toString()));
                    }
                }
                // An empty % adds nothing, since it parses as 0.
                double percenatge = Double.parseDouble(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString());
                price_initial += (percenatge / 100) * unit_value;
            }

            if (i == verifyrow) {
                hasamount = "";
            }
            verifyrow = i + 4;
        }
        // Within a cent, so shares that add up to the whole pass despite floating-point rounding,
        // while a remainder does not: three rows of 33.33% of 900 total 899.91 and are rejected.
        if (Math.abs(unit_value - price_initial) < 0.01) {
            if (getContext() != null) {
                // The total is shown as the raw double, for example "Total Added: 1000000.0", on
                // both outcomes.
                Toast.makeText(getContext(), "Total Added: " + price_initial, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            if (getContext() != null) {
                Toast.makeText(getContext(), "Total Added: " + price_initial, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /**
     * Edit-mode twin of verified(). It uses the same totals, the same amount-versus-% rule and the
     * same one-cent tolerance, but walks ids 1..idEditTextsPrevious: the loaded rows plus any rows
     * added after them.
     */
    private boolean verifiedPrevious() {
        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double price_initial = 0.0;
        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty()) {
            price_initial = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));
        }
        if (!editpercentage_initial.getText().toString().isEmpty()) {
            double percenatge = Double.parseDouble(editpercentage_initial.getText().toString());
            price_initial = (percenatge / 100) * unit_value;
        }

        int verifyrow = 4;
        String hasamount = "";
        for (int i = 1; i <= idEditTextsPrevious; i++) {

            EditText editText = getView().findViewById(i);

            if (editText.getHint().equals("Amount")) {
                double amount = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString()));

                price_initial += amount;
                if (!String.valueOf(amount).equals("0.0")) {
                    hasamount = "amount";
                }
            }
            if (editText.getHint().equals("%")) {
                // a filled % field replaces the amount entered on the same row
                if (!editText.getText().toString().isEmpty() && hasamount.equals("amount")) {
                    EditText formeramount = getView().findViewById(i - 2);
                    if (formeramount.getHint().equals("Amount")) {
                        price_initial -= Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(formeramount.getText().toString().isEmpty() ? "0" : formeramount.getText().toString()));
                    }
                }
                double percenatge = Double.parseDouble(editText.getText().toString().isEmpty() ? "0" : editText.getText().toString());
                price_initial += (percenatge / 100) * unit_value;
            }

            if (i == verifyrow) {
                hasamount = "";
            }
            verifyrow = i + 4;
        }
        if (Math.abs(unit_value - price_initial) < 0.01) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "Total Added: " + price_initial, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            if (getContext() != null) {
                Toast.makeText(getContext(), "Total Added: " + price_initial, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }


    /**
     * Posts one row to the verify endpoint while a progress dialog is shown. The response carries
     * two arrays: paydates, which are appended to lin_verifiedPlan, and payplan, which redraws
     * lin_verifiedPlan_pm. The row argument is not sent.
     */
    private void sendVerifyPayPlan(String amount, String date, String months, int row) throws JSONException {
        final ProgressDialog progressContact = new ProgressDialog(getContext());
        progressContact.setMessage("Checking...");
        progressContact.show();

        //send data to server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-api.example/apps/sales/verify_paydates.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is closed before the JSON is parsed, so it also closes when the reply
                // is malformed.
                progressContact.dismiss();
                btn_sendpayplan.setVisibility(View.VISIBLE);
                // Each row's reply redraws the plan pane from its payplan array. Clearing first
                // keeps one copy of the plan instead of one per row request, and the last reply to
                // arrive decides what the pane shows.
                lin_verifiedPlan_pm.removeAllViews();
                try {
                    JSONObject jobj = new JSONObject(response);

                    JSONArray paydates_array = jobj.getJSONArray("paydates");
                    for (int i = 0; i < paydates_array.length(); i++) {
                        JSONObject object = paydates_array.getJSONObject(i);

                        createVerifyPayDates(object.getString("pay_month"), object.getString("pay_amount"));
                    }

                    JSONArray payplan_array = jobj.getJSONArray("payplan");
                    for (int i = 0; i < payplan_array.length(); i++) {
                        JSONObject object = payplan_array.getJSONObject(i);
                        double unit_value = Double.parseDouble(extras.getString("unit_value"));
                        // The percentage is truncated by the int cast below. 333333 of 1,000,000
                        // gives 33.3333 and is shown as "33", while getPreviousPlayPlan leaves
                        // such a share blank.
                        double percentage = (Double.parseDouble(object.getString("a_topay")) / unit_value) * 100;

                        createVerifyPreviousPayplan(object.getString("pay_date").substring(0, 10), object.getString("a_topay"), object.getString("total_months"), String.valueOf((int) percentage));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is also closed on a failed request, so it cannot stay on screen.
                progressContact.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("project_id", extras.getString("project_id"));
                params.put("unit_id", extras.getString("unit_id"));
                params.put("user_id", extras.getString("user_id"));
                params.put("pay_date", date);
                params.put("months", months);
                params.put("amount", amount);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Posts one row to the add endpoint. The client_info entry "info" must parse as JSON first;
     * otherwise the JSONException reaches the caller, which skips this row. The project, unit and
     * user ids come from the arguments, and the rest from the parameters.
     */
    private void sendPayPlan(String amount, String date, String months) throws JSONException {

        // the stored client info must parse as JSON before the plan is sent
        String clientInfo = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE).getString("info", null);
        new JSONObject(clientInfo);
        //send data to server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-api.example/apps/sales/add_payment_plan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The reply is parsed only to see whether it is JSON. A non-JSON reply is
                    // logged and nothing else happens.
                    new JSONObject(response);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("project_id", extras.getString("project_id"));
                params.put("unit_id", extras.getString("unit_id"));
                params.put("user_id", extras.getString("user_id"));
                params.put("pay_date", date);
                params.put("months", months);
                params.put("amount", amount);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Posts one row, with the same keys as sendPayPlan, to the update endpoint. The reply's
     * success flag is read, and a missing key or non-JSON reply is only logged.
     */
    private void sendEditPayPlan(String amount, String date, String months) throws JSONException {


        //send data to server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-api.example/apps/sales/update_payplan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jobj = new JSONObject(response);

                    jobj.getBoolean("success");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("project_id", extras.getString("project_id"));
                params.put("unit_id", extras.getString("unit_id"));
                params.put("months", months);
                params.put("user_id", extras.getString("user_id"));
                params.put("pay_date", date);
                params.put("amount", amount);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Posts the initial row to the verify endpoint and appends the returned pay dates to
     * lin_verifiedPlan. Months and pay date are read from the initial fields inside getParams.
     * Volley calls that method when it builds the request body, so the values are those present at
     * send time, not at queue time.
     */
    private void sendVerifyInitialPayPlan(String amount) {

        //send data to server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-api.example/apps/sales/verify_paydates.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The send button is shown once the server has answered the initial row's
                // verification, even if the reply then fails to parse.
                btn_sendpayplan.setVisibility(View.VISIBLE);
                try {
                    JSONObject jobj = new JSONObject(response);

                    JSONArray paydates_array = jobj.getJSONArray("paydates");
                    for (int i = 0; i < paydates_array.length(); i++) {
                        JSONObject object = paydates_array.getJSONObject(i);

                        // Pay dates are appended without clearing. The pane was emptied by
                        // delete_verify_dates before this pass began, so dates from the initial
                        // row and from each row build up together.
                        createVerifyPayDates(object.getString("pay_month"), object.getString("pay_amount"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("project_id", extras.getString("project_id"));
                params.put("unit_id", extras.getString("unit_id"));
                params.put("months", NumberTextWatcherForThousand.trimCommaOfString(editmonths_initial.getText().toString()));
                params.put("user_id", extras.getString("user_id"));
                params.put("pay_date", editdate_initial.getText().toString());
                params.put("amount", amount);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Posts the initial row to the add endpoint. When the reply parses as JSON, it shows a
     * confirmation and starts Listing_Info. A non-JSON reply is only logged, and an error is
     * dropped, so the user stays on this screen.
     */
    private void sendInitialPayPlan(String amount) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-api.example/apps/sales/add_payment_plan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    new JSONObject(response);
                    Toast.makeText(getContext(), "PaymentPlan Added", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(), Listing_Info.class);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("project_id", extras.getString("project_id"));
                params.put("unit_id", extras.getString("unit_id"));
                // Months and pay date come straight from the initial fields when the body is
                // built. An empty date field is sent as an empty string.
                params.put("months", NumberTextWatcherForThousand.trimCommaOfString(editmonths_initial.getText().toString()));
                params.put("user_id", extras.getString("user_id"));
                params.put("pay_date", editdate_initial.getText().toString());
                params.put("amount", amount);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * DatePicker and Calendar both count months from 0, so month goes into the Calendar unchanged.
     * Day 5 with month index 2 formats as "05-03-" followed by the four-digit year.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        DateFormat.getDateInstance(DateFormat.FULL).format(c.getTime());
        String newFormat = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
        // textdebug holds the id of the date field that opened the picker
        int id = Integer.parseInt(textdebug.getText().toString());

        // The id may be a layout R.id for the initial field or a small row id. Either way this
        // finds the field whose tap opened the picker.
        EditText editDate = getView().findViewById(id);
        editDate.setText(newFormat);
    }

    /**
     * Marks the hidden debug text as "set" and keeps it hidden. onViewCreated calls it only in
     * edit mode, before the stored plan is loaded.
     */
    public void isclientselected() {
        txtdebug_payplan_clientset.setText("set");
        txtdebug_payplan_clientset.setVisibility(View.GONE);
    }

}

/*
 * Builds an OK-only alert dialog around the commission layout, then fetches the figures with one
 * Volley POST keyed by the agent id that the host activity supplies. The dialog appears at once
 * with the layout's own text. The four TextViews are filled only when the response arrives; a
 * failed request leaves them as they were and shows a toast instead. The views and the queue are
 * set up in onCreateDialog before getCommission runs, because the response callback writes
 * straight into those fields.
 */
package com.qualator.rochman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the agent's commission: units sold, total sales, rate and commission, fetched for the
 * agent id of the host Agent_Profile.
 */
public class Commission_Dialog extends AppCompatDialogFragment {

    View view;
    TextView txtUnitsSold, txtTotalSales, txtRate, txtCommission;
    RequestQueue queue;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated without a parent because the AlertDialog hosts it. The views
        // below are looked up on this inflated tree, which works before the dialog itself exists.
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_commission, null);

        builder.setView(view)
                .setTitle("My Commission")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Nothing to do; the dialog closes by default
                    }
                });

        txtUnitsSold = (TextView) view.findViewById(R.id.textUnitsSoldCommission);
        txtTotalSales = (TextView) view.findViewById(R.id.textTotalSalesCommission);
        txtRate = (TextView) view.findViewById(R.id.textRateCommission);
        txtCommission = (TextView) view.findViewById(R.id.textCommissionCommission);
        queue = Volley.newRequestQueue(getActivity());

        // The cast requires the host activity to be an Agent_Profile; any other host throws
        // ClassCastException here.
        getCommission(((Agent_Profile) getActivity()).sendAgentID());

        return builder.create();
    }

    /**
     * Posts agent_id and expects {"units_sold", "total_sales", "rate", "commission"}.
     */
    private void getCommission(final String agentId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales.example/apps/sales/get_commission.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The fields are set one by one, so a missing key throws part way. If "rate"
                    // is absent, units sold and total sales are already shown, while rate and
                    // commission keep their layout text.
                    txtUnitsSold.setText("Units sold: " + jsonObject.getString("units_sold"));
                    txtTotalSales.setText("Total sales: " + jsonObject.getString("total_sales"));
                    // The rate is shown as sent with a percent sign added, so "7.5" appears as
                    // "Rate: 7.5%".
                    txtRate.setText("Rate: " + jsonObject.getString("rate") + "%");
                    txtCommission.setText("Commission: " + jsonObject.getString("commission"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response can arrive after the dialog is gone; with no context there is
                // nowhere to show a toast, so nothing happens.
                if (getContext() != null) {
                    // In Volley, NoConnectionError is a subclass of NetworkError, so it must be
                    // tested before the NetworkError branch or it would show "Network Error!". An
                    // error that matches none of the branches shows no toast.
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agentId);
                return params;
            }
        };
        // The first argument is the initial timeout in milliseconds, here 0; the retry count and
        // backoff multiplier keep Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}

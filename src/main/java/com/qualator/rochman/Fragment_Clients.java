/*
 * Shows the clients linked to one listing in a ListView of plain text rows. onViewCreated builds
 * the list, its adapter and the request queue, then calls getClients, which posts the listing_id
 * argument and refills the shared clients list from the response's "clients" array before
 * notifying the adapter. updateclientslist runs the same fetch again, but only once the view and
 * context exist, because getClients relies on the fields that onViewCreated sets. When a fetch
 * fails, only a Toast is shown and the rows already listed stay as they are.
 */
package com.qualator.rochman;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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
 * The CLIENTS tab of Listing_Info: the clients linked to the listing's units. Arguments
 * listing_id, agent_id and hs_type.
 */
public class Fragment_Clients extends Fragment {

    View view;
    Bundle extras;
    ListView listView;
    /**
     * Each fetch clears and refills this one list instance, which backs the adapter, so the
     * adapter never has to be replaced.
     */
    ArrayList<String> clients;
    ArrayAdapter<String> adapter;
    RequestQueue queue;
    /**
     * Endpoint that receives listing_id by POST and answers with the clients array.
     */
    String getClientsUrl = "https://sales.example/apps/sales/get_listing_clients.php";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clients, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        extras = getArguments();
        // A new queue is made each time the view is created; getClients uses it.
        queue = Volley.newRequestQueue(getContext());
        listView = view.findViewById(R.id.listview_clients);
        // The empty view shows whenever clients is empty: before the first answer arrives, when
        // the array is empty, or when parsing fails before the first row.
        listView.setEmptyView(view.findViewById(R.id.text_no_clients));
        clients = new ArrayList<>();
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, clients);
        listView.setAdapter(adapter);

        // First load; later refreshes come through updateclientslist.
        getClients();
    }

    /**
     * Reloads the listing's clients (Listing_Info calls it after a sale). Before the view exists
     * there is nothing to refresh: the list loads when the view is created.
     */
    public void updateclientslist() {
        // Before onViewCreated, queue, extras and clients are still null and getClients would
        // fail, so an early call does nothing.
        if (getView() == null || getContext() == null) {
            return;
        }
        getClients();
    }

    private void getClients() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getClientsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing first makes a refresh replace the rows instead of appending to
                        // them. If parsing fails partway, the rows added before the failure
                        // remain.
                        clients.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("clients");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // e.g. "Jane (0700)" over "Unit: A1".
                                clients.add(object.getString("client_name") + " (" + object.getString("client_phone") + ")\n"
                                        + "Unit: " + object.getString("unit_name"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a JSONException, so the cleared or partly filled list is
                        // what the user sees.
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The answer can arrive after the fragment has been detached; without a context
                // there is nothing to show a Toast on.
                if (getContext() != null) {
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Reads the listing_id argument saved into extras in onViewCreated.
                params.put("listing_id", extras.getString("listing_id"));
                return params;
            }
        };
        queue.add(stringRequest);
    }
}

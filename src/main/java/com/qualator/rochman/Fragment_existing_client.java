package com.qualator.rochman;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the agent pick one or more existing clients for a unit. Agent clients are loaded from the
 * server into a comma-separated autocomplete. On submit, the picked ids are posted and the flow
 * moves to tab index 2. The host activity must implement FragmentExistingListener, because
 * onAttach throws otherwise.
 */
public class Fragment_existing_client extends Fragment {

    private FragmentExistingListener listener;

    ExtendedFloatingActionButton btnsubmit_existingclient;
    MultiAutoCompleteTextView spinner_clients;

    RequestQueue queue, queuetwo;

    View view;
    String getClients="https://sales-portal.example/apps/sales/get_agent_clients.php";
    String setClientsUrl = "https://sales-portal.example/apps/sales/set_client_info_existing.php";

    Map<String, String> clienthashmap;
    ArrayList<String> arrayList, client_ids,client_names;
    Bundle extras;
    TextView txtdebug_existing_client,titleUnit;

    /**
     * The host gets "sent" once the server has answered the client info post.
     */
    public interface FragmentExistingListener{
        void onInputASent(CharSequence input);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field so the fetch response can find the progress bar in this layout.
        view= inflater.inflate(R.layout.layout_fragment_existing_client, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Instantiate volley
        if(getContext()!=null){
            // One queue loads the client list and the other posts the selection.
            queue= Volley.newRequestQueue(getContext());
            queuetwo= Volley.newRequestQueue(getContext());

        }

        //Get data passed here
        extras = getArguments();
        titleUnit= view.findViewById(R.id.titleUnit);
        // Arguments must hold project_name and unit_name, plus user_id, unit_id and project_id,
        // which are read later by the requests.
        titleUnit.setText(extras.getString("project_name")+"   Unit: "+extras.getString("unit_name"));

        spinner_clients=view.findViewById(R.id.spinner_clients);
        btnsubmit_existingclient = view.findViewById(R.id.btnsubmit_existingclient);
        // Maps each display label "name (phone)" to its client id. It is filled by getClientInfo
        // and read when a dropdown item is picked.
        clienthashmap= new HashMap<>();
        arrayList= new ArrayList<>();
        client_ids = new ArrayList<>();
        client_names = new ArrayList<>();
        txtdebug_existing_client =  getView().findViewById(R.id.txtdebug_existing_client);

        //Volley get clients function
        getClientInfo();

        btnsubmit_existingclient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is rebuilt below from the picked clients still in the field, and the
                // debug text view, whose ids are posted, is set from it.
                client_ids.clear(); //ensure duplicates or entries dont occurr
                String clientVar= spinner_clients.getText().toString(); //Get text selected from multi autocomplete

                //If not empty
                if(clientVar!=null && clientVar.length()>0){
                    clientVar=clientVar.substring(0,clientVar.length()-1); //decrease length by one to remove trailing characters
                    String[] clientarr=clientVar.split(","); // split them by commas into a string[]
                    // a picked client deleted from the field is neither posted nor stored
                    List<String> shown = new ArrayList<>();
                    for (String c : clientarr) shown.add(c.trim());
                    client_names.retainAll(shown);
                    for (String name : client_names) client_ids.add(clienthashmap.get(name));
                    txtdebug_existing_client.setText(client_ids.isEmpty() ? "" : client_ids.toString());

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("client_info",Context.MODE_PRIVATE).edit(); //init sharedpreference to store the selected client
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject();
                        // The id list is stored as one string value, e.g. {"client_id":"[12,
                        // 15]"}.
                        obj.put("client_id", txtdebug_existing_client.getText().toString()); //Put the selected client ids into json object
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //if selected clients is not empty ie clients selected
                    if(!txtdebug_existing_client.getText().toString().isEmpty()){
                        String clientarrstring = txtdebug_existing_client.getText().toString();
                        // ArrayList.toString joins with ", ", so "[12, 15]" becomes "12, 15" and
                        // splits into "12" and " 15"; setclientinfo trims each id.
                        String[] removedsquarebrackets = clientarrstring.substring(1,clientarrstring.length()-1).split(","); //Decrease string length by 2 while removing square brackets

                        // The post runs asynchronously. The preference write and tab switch below
                        // do not wait for its response.
                        setclientinfo(removedsquarebrackets); //Send request to api to also store client info on server

                        editor.putString("info", obj.toString()); //store client info
                        editor.apply(); //apply this to shareedpreference

                        //Navigate to next stage
                        TabLayout tab = getActivity().findViewById(R.id.tab_layout_SalesProcess);
                        // Assumes the activity's tab layout has at least three tabs. getTabAt
                        // returns null for an index past the end.
                        tab.getTabAt(2).select();
                    }else{
                        Toast.makeText(getContext(),"Enter existing client or Add a new one",Toast.LENGTH_LONG).show();
                    }

                }else{
                    if (getContext() != null) {
                        Toast.makeText(getContext(),"Please Select At least One",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });


        //Set onclick listener on autocomplete
        spinner_clients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items are the "name (phone)" labels from arrayList, which are also the map keys.
                // Picking the same label twice adds its id twice. Submit rebuilds the ids from
                // client_names.
                String selection = (String) parent.getItemAtPosition(position); //get the selction
                client_ids.add(clienthashmap.get(selection)); //add the hashmap value to another array
                // This "[12, 15]" form is what the submit handler strips and splits.
                txtdebug_existing_client.setText(client_ids.toString()); //display the ID to edit text
                client_names.add(selection); //add the selected item to another array
            }
        });

    }

    /**
     * Posts user_id, unit_id, project_id and the picked ids as a JSON array string. Only after a
     * successful response does it notify the host and store the picked names.
     */
    private void setclientinfo(String[] removedsquarebrackets) {
        StringRequest request = new StringRequest(Request.Method.POST, setClientsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener == null) {
                    return; // the sale screen was closed while the post was in flight
                }

                listener.onInputASent("sent"); //Send data

                //Add client name to preference
                SharedPreferences.Editor editor=getActivity().getSharedPreferences("client_info",Context.MODE_PRIVATE).edit();//init shared preference to store client name
                // Stored in list form, e.g. "[Jane (0700), Tom (0711)]".
                editor.putString("client_name",client_names.toString()); //Add the name
                editor.commit();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getContext()!=null){
                    Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                }

            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id",extras.getString("user_id"));

                // e.g. {"12", " 15"} becomes ["12","15"].
                JSONArray clientIdArray = new JSONArray(); //initialise another array
                for (int u = 0; u < removedsquarebrackets.length; u++) { //loop to add string to another array
                    clientIdArray.put(removedsquarebrackets[u].trim());
                }
                params.put("client_id",clientIdArray.toString());

                params.put("unit_id",extras.getString("unit_id"));
                params.put("project_id",extras.getString("project_id"));

                return params;
            }
        };

        queuetwo.add(request);
    }

    /**
     * Posts agent_id (the user_id argument) and expects {"agent_clients":[{client_name,
     * client_phone, client_id}, ...]}. Each entry becomes a dropdown label and a map entry.
     */
    private void getClientInfo() {
        StringRequest request = new StringRequest(Request.Method.POST, getClients, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Hide progress bar
                ProgressBar pro = view.findViewById(R.id.progressLoading);
                // Hidden before parsing, so it also goes away when the JSON is malformed.
                pro.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject= new JSONObject(response);
                    // A missing key or bad JSON throws JSONException, which is caught below. The
                    // list then stays empty.
                    JSONArray jsonArray=jsonObject.getJSONArray("agent_clients");

                    for(int x=0;x<jsonArray.length();x++){
                        JSONObject innerObject= jsonArray.getJSONObject(x); //Creates an object for every response gotten
                        String clientName = innerObject.getString("client_name");//get responses
                        String clientPhone = innerObject.getString("client_phone"); //get responses
                        String clientId = innerObject.getString("client_id"); //get responses
                        // e.g. "Jane (0700)". Two clients with the same label keep only the later
                        // id, since HashMap.put overwrites.
                        String clientfull = clientName+" ("+clientPhone+")";
                        clienthashmap.put(clientfull,clientId); //add to hashmap
                        arrayList.add(clientfull); //Add string to array to display on listview
                    }

                    // The fragment may be detached by the time the response arrives. The adapter
                    // is then not attached.
                    if(getContext()!=null){
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, arrayList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_clients.setAdapter(adapter);
                        // Separates multiple picks by commas and appends ", " after each one.
                        spinner_clients.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getContext()!=null){
                    Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id",extras.getString("user_id"));

                return params;
            }
        };

        // Replaced by the policy set on the next statement, so only that one applies.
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
        // Initial timeout 0 ms, at most one retry, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy( 0, 1, 1));
        queue.add(request);
    }





    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time rather than later when the response callback uses the listener.
        if (context instanceof Fragment_existing_client.FragmentExistingListener) {
            listener = (Fragment_existing_client.FragmentExistingListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentAListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void setSpinner() {
        String[] stringArray= {"Select","OPEN","BLOCKED"};
        String[] stringArraytwo= {"Select","Mr","Mrs","Ms","Co","Dr","Rev","Bp","Prof"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, stringArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adaptertwo = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, stringArraytwo);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

}

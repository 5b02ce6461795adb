/*
 * Shows one lead's earlier follow-ups and lets the user compose a new one, optionally with a
 * picked image or document attached and the lead forwarded to another user. onCreateDialog reads
 * the lead from the fragment arguments, fills the attention and success pickers locally and starts
 * three Volley requests: lifecycle options, forward-target names and the follow-up list. The
 * floating button switches between the list and the compose form. onStart takes over the positive
 * button so the dialog stays open; it checks the lifecycle and attention fields and sends through
 * uploadBitmap, uploadPDF or sendFollowUp depending on whether bitmap or uri is set. A successful
 * send reloads the list and hands the server reply to the host activity through SendMessage, and
 * tapping a row opens a bottom sheet whose attachment is downloaded and then opened by a receiver
 * registered from onStart to onStop.
 */
package com.qualator.rochman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own date-set listener and as the click listener for both the follow-up rows
 * (onItemClicks, onItemAnalyse) and the campaign rows (onItemClick, onEditListings). Its host
 * activity must be an Agent_Profile that also implements SendMessage, because both casts below
 * depend on it.
 */
public class New_Follow_Up_Dialog extends DialogFragment
        implements DatePickerDialog.OnDateSetListener,
        Specific_FollowUp_Adapter.OnItemClickListener, Campaign_Adapter.OnItemClickListener  {

    /**
     * Holds the lead's follow-ups; refreshFollowUps and getFollowUps give it a fresh adapter on
     * every load rather than updating the old one.
     */
    private RecyclerView mRecyclerView;
    private Specific_FollowUp_Adapter mFollowUpAdapter;
    /**
     * The rows currently shown. The row callbacks index into it by adapter position, so it must
     * stay in step with the adapter set on mRecyclerView.
     */
    private ArrayList<follow_up_item> mFollow_UpList;
    private ArrayList<follow_up_item> ListTwo;
    private RecyclerView chooseRecycerView;
    TextView clientName,listingName,fname,textSearchingFollowUps;
    Spinner  spinnerSuccess;
    AutoCompleteTextView spinnerLeadLifeCycle, spinnerAttentionManager;
    Button positiveButton;
    EditText editLeadNotes;
    /**
     * lead_state comes from the "state" argument and is pre-filled into the lifecycle field once
     * its options arrive; a value of "sealed" in any letter case locks that field.
     */
    String lead_state,mydata;
    /**
     * The "checkbox" preferences; onItemClick stores the last clicked campaign position there
     * under "position".
     */
    SharedPreferences preferencesTwo;
    SharedPreferences.Editor editor;
    LinearLayout linearLayoutfollowup;
    MaterialButton btn_attach_specific_followup;
    ImageView imagedatenewFollowUp, imagetimenewfollowup,image_specific_followup;
    TextView txt_file_picked_Specific_FollowUp, txttemporaryHolder;
    TextInputLayout txtinput_spinnerlife;
    LinearLayout reminderlinearlayout;
    ExtendedFloatingActionButton followupBack;
    RelativeLayout relativeLayoutTitle, relativeLayoutOriginalTitle;
    FloatingActionButton floatingActionButton;
    ProgressDialog progressDialo;
    LinearLayout layoutFollowUpPrevious, linearLayoutFollowUpRecycle, rootlayoutNewFollowUp;
    ScrollView scrollView;
    Agent_Profile activity;
    SendMessage SM;
    TextView reminderdate,noDataFollowUps;
    TextView remindertime;
    View view;
    Resources resources;
    /**
     * True while the compose form is showing. The floating button flips it and the send handler
     * resets it to false, and the positive button is enabled in the true state and disabled in the
     * false one.
     */
    boolean composing;
    boolean setNow;
    RequestQueue queue;
    /**
     * The picked attachment. A non-null uri with a null bitmap sends the document path, and both
     * upload success handlers set it back to null so the next follow-up goes without it.
     */
    Uri uri;
    String lead_id,listing_id,phone;
    AlertDialog dialogy;
    String new_message,stringdateReminder,stringtimeReminder;
    String resp;
    String extension_type;
    /**
     * Decoded from the picked uri when the pick is an image; a non-null value makes the send
     * handler choose uploadBitmap before any other path.
     */
    Bitmap bitmap;
    /**
     * Same "lead_id" argument as lead_id. The follow-up endpoint returns entries for many leads,
     * and this value filters them down to the current one.
     */
    String lid_id;
    AlertDialog.Builder builder;
    int followupPosition;
    ProgressDialog progressDialog,dx;
    Bundle extras;
    /**
     * Set when a file pick returns RESULT_OK. Coming back from the picker activity runs onStart
     * again, which reads this flag to enable the positive button.
     */
    boolean    onActivityCalled;
    ArrayList<Uri> uriArrayList;
    String displayName;
    File file;

    /**
     * Id of the most recent DownloadManager request; the completion receiver ignores any other id,
     * so an older download that finishes later does not open.
     */
    private long downloadID;
    /**
     * The clicked attachment's extension including its dot, for example ".pdf" for "report.pdf";
     * it picks the preview placeholder and the download MIME type.
     */
    String checktype;
    /**
     * Filled by getSpinnerLifecycle. While it is empty, the send handler treats the lifecycle as
     * blank and refuses to send.
     */
    List<String> arrayLifecycle;

    AutoCompleteTextView spinnerForwardLead;
    /**
     * forward_id starts at "0" and changes only when a name is chosen from the forward list;
     * forwardLead sends whatever it holds at that moment.
     */
    String getNamesUrl, forwardLeadUrl, forward_id;
    ArrayList<String> usernameArray;
    /**
     * Maps each display label "first name (mobile)" to its user_id. If two users produce the same
     * label, put keeps the id read last.
     */
    Map<String, String> userHashmap;

    /**
     * Both multipart upload paths post to this endpoint, with the file under the "pic" part.
     */
    private String upload_URL = "https://lead.salesteam.example/apps/sales/apitwo.php?apicall=uploadpic";

    String[] myDataFromActivity;

    /**
     * Sets the strings to "" rather than null so the equals checks in reminder() and the
     * blank-field tests cannot hit a null, and forward_id starts at "0".
     */
    public New_Follow_Up_Dialog() {
        checktype = "";
        extension_type = "";
        followupPosition = 0;
        lead_state = "";
        new_message = "";
        composing =false;
        setNow =false;
        stringdateReminder = "";
        stringtimeReminder = "";
        onActivityCalled=false;
        getNamesUrl = "https://lead.salesteam.example/apps/sales/lead_forward_names.php";
        forwardLeadUrl = "https://lead.salesteam.example/apps/sales/forward_lead.php";
        forward_id = "0";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       // Kept as a field because the dialog is built from it at the end of this method and a
       // second positive button is added to it elsewhere.
       builder = new AlertDialog.Builder(getActivity());
       view = getActivity().getLayoutInflater().inflate(R.layout.new_follow_up, null);
       Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
       view.setAnimation(animation);
       view.startAnimation(animation);
        // Cancel has an empty listener, and AlertDialog closes the dialog on its own after the
        // listener returns.
        builder.setView(view)
               .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {

                   }
               });
        // This listener body does nothing; onStart installs its own click listener on the same
        // button, which also stops the automatic dismiss after a press.
        builder.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {

           }
       });

        // progressDialo is a separate progress dialog from progressDialog: getFollowUps shows and
        // dismisses the first, and onItemClick shows the second, which both list loaders dismiss.
        progressDialo = new ProgressDialog(getContext());
        progressDialo.setCanceledOnTouchOutside(false);
        // Throws ClassCastException if the host is not an Agent_Profile. Later calls need it for
        // sendAgentID(), the content resolver and the fragment manager.
        activity = (Agent_Profile) getActivity();
        preferencesTwo = activity.getSharedPreferences("checkbox", 0);
        editor = preferencesTwo.edit();
        txtinput_spinnerlife = view.findViewById(R.id.txtinput_spinnerlife);
        editLeadNotes = view.findViewById(R.id.editleadNotes);
        spinnerAttentionManager = view.findViewById(R.id.spinnerAttentionManager);
        spinnerLeadLifeCycle = view.findViewById(R.id.spinnerLeadLifeCycle);
        spinnerSuccess = view.findViewById(R.id.spinnerSuccess);
        clientName = view.findViewById(R.id.textClientNameNewFollowUp);
        reminderdate = view.findViewById(R.id.datenewfollowupText);
        remindertime = view.findViewById(R.id.timenewfollowupText);
        reminderlinearlayout = view.findViewById(R.id.lin_layout_reminder);
        noDataFollowUps= view.findViewById(R.id.textNoDataFollowUps);
        txttemporaryHolder = view.findViewById(R.id.textTemporaryPositionHolder);

        // The caller must set arguments, because a null bundle fails here. Missing keys fall back
        // to "", which then goes out unchanged in the request parameters.
        Bundle bundle = getArguments();
        lead_state = bundle.getString("state", "");
        lead_id = bundle.getString("lead_id", "");
        listing_id = bundle.getString("listing_id", "");
        phone = bundle.getString("phone", "");

        clientName.setText(bundle.getString("name", ""));

        // The queue must exist before the requests started a few lines down are added to it.
        queue = Volley.newRequestQueue(getContext());
        imagedatenewFollowUp = view.findViewById(R.id.datenewfollowup);
        textSearchingFollowUps = view.findViewById(R.id.textSearchingFollowUps);
        imagetimenewfollowup = view.findViewById(R.id.timenewfollowup);
        scrollView = view.findViewById(R.id.layoutnewfollowup);
        rootlayoutNewFollowUp = view.findViewById(R.id.rootlayoutNewFollowUp);
        mRecyclerView = view.findViewById(R.id.recyclerviewFollowUp);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        chooseRecycerView = view.findViewById(R.id.recyclerviewFollowUpChooser);
        chooseRecycerView.setHasFixedSize(true);
        chooseRecycerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFollow_UpList = new ArrayList<>();
        ListTwo = new ArrayList<>();
        listingName = view.findViewById(R.id.textListingName);
        mCampaignList= new ArrayList<>();

        linearLayoutFollowUpRecycle = view.findViewById(R.id.linearfollowuplead);
        linearLayoutfollowup = view.findViewById(R.id.linearfollowup);
        followupBack = view.findViewById(R.id.fabFollowUpBack);
        relativeLayoutTitle = view.findViewById(R.id.relativeLayoutFragmentFollowUpTitle);
        relativeLayoutOriginalTitle = view.findViewById(R.id.relativeLayoutOriginalTitle);
        linearLayoutfollowup.setVisibility(View.INVISIBLE);
        queue = Volley.newRequestQueue(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        layoutFollowUpPrevious = view.findViewById(R.id.layoutfollowUpsP);
        resources = getResources();
        btn_attach_specific_followup = view.findViewById(R.id.btn_attach_specific_followup);
        image_specific_followup = view.findViewById(R.id.image_specific_followup);
        txt_file_picked_Specific_FollowUp = view.findViewById(R.id.txt_file_picked_Specific_FollowUp);
        uriArrayList = new ArrayList<>();
        arrayLifecycle = new ArrayList<>();
        spinnerForwardLead = view.findViewById(R.id.spinnerForwardLead);
        usernameArray = new ArrayList<>();
        userHashmap = new HashMap<>();

        // These run after every view is found because their adapters and response handlers write
        // into the views. The two network loaders fill their dropdowns later, whenever the
        // responses arrive.
        setSpinner_Attention();
        setSpinner_Success();
        getSpinnerLifecycle();
        getUserNames();

        // Turns the chosen label back into a user id through userHashmap. Typing text without
        // picking an entry leaves forward_id unchanged.
        spinnerForwardLead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selected = (String) adapterView.getItemAtPosition(i);
                forward_id = userHashmap.get(selected);
            }
        });

        // Throws when the host does not implement SendMessage; onAttach makes the same check
        // earlier in the lifecycle.
        try {
            SM = (SendMessage) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }

        // Shows a separate picker fragment; the chosen date reaches this dialog through
        // displayReceivedData and setReceivedDate further down.
        imagedatenewFollowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate();
            }
        });
        // The picked time comes back through displayReceivedTimeData, which stores the 24-hour
        // string used by reminder().
        imagetimenewfollowup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime();
            }
        });
        fname = view.findViewById(R.id.fname);
        fname.setText(bundle.getString("name", ""));
        lid_id =bundle.getString("lead_id","");
        // mydata keeps the "data" argument, defaulting to "" when the key is absent.
        mydata =bundle.getString("data","");

        linearLayoutfollowup.setVisibility(View.VISIBLE);
        // Loads the lead's follow-ups as soon as the dialog is built, so the list is what shows
        // first.
        refreshFollowUps();

        // The first press shows the compose form and enables the positive button; the next press
        // returns to the list and disables it. dialogy is set when this method returns, before any
        // click can happen.
        followupBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
                if (!composing) {
                    scrollView.setAnimation(animation);
                    scrollView.startAnimation(animation);
                    layoutFollowUpPrevious.setVisibility(View.GONE);
                    followupBack.setIcon(resources.getDrawable(R.drawable.ic_arrow_back_black_24dp));
                    followupBack.setText("BACK");
                    scrollView.setVisibility(View.VISIBLE);
                    scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
                    dialogy.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    composing = true;
                } else {
                    layoutFollowUpPrevious.setAnimation(animation);
                    layoutFollowUpPrevious.startAnimation(animation);
                    layoutFollowUpPrevious.setVisibility(View.VISIBLE);
                    followupBack.setIcon(resources.getDrawable(R.drawable.ic_add_white_24dp));
                    followupBack.setText("COMPOSE");
                    scrollView.setVisibility(View.GONE);
                    dialogy.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    composing = false;
                }
            }
        });
        // Hides the "picked" label until a new pick succeeds in onActivityResult.
        btn_attach_specific_followup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_file_picked_Specific_FollowUp.setVisibility(View.GONE);
                attachSpecificAttachment();
            }
        });

        // Stored in dialogy so the floating button and the send handler can enable and disable its
        // positive button.
        return dialogy = builder.create();
    }

    private void attachSpecificAttachment() {
        String[] mimeTypes = {"image/*", "application/pdf", "application/vnd.ms-excel"};
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Acts only on request code 1 with RESULT_OK. Decoding the pick as an image decides the send
     * path: a decoded bitmap goes to uploadBitmap, otherwise the uri goes to uploadPDF.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onActivityCalled =true;
                txt_file_picked_Specific_FollowUp.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "FILE PICKED", Toast.LENGTH_SHORT).show();
                txt_file_picked_Specific_FollowUp.setVisibility(View.VISIBLE);
                uri = data.getData();
                try {
                    // Non-image content does not give a usable bitmap here, so the preview is
                    // hidden below when bitmap is null or no drawable was set.
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                    image_specific_followup.setImageBitmap(bitmap);
                    image_specific_followup.setVisibility(View.VISIBLE);
                    if (image_specific_followup.getDrawable() == null) {
                        image_specific_followup.setVisibility(View.GONE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Every picked uri is appended to uriArrayList, but only the latest pick is held
                // in uri for sending.
                uriArrayList.add(uri);
                String uriString = uri.toString();
                File myFile = new File(uriString);
                myFile.getAbsolutePath();
                displayName = null;

                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = activity.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                } else if (uriString.startsWith("file://")) {
                    displayName = myFile.getName();
                }
                if (bitmap == null) {
                    image_specific_followup.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Posts a multipart form with the same text fields as sendFollowUp plus the image re-encoded
     * as PNG under "pic". The part name is the current millisecond count plus the extension of the
     * uri's MIME type, so 1234 with "image/jpeg" gives "1234.jpg".
     */
    private void uploadBitmap(final Bitmap bitmap) {
        final ProgressDialog progressDialogBitmap = new ProgressDialog(getActivity());
        progressDialogBitmap.setCanceledOnTouchOutside(false);
        progressDialogBitmap.setMessage("Submitting follow up..");
        progressDialogBitmap.show();
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, upload_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // On success the attachment state is cleared, the list reloads, the raw
                        // reply goes to the host, and this queue's cache is emptied. Unlike
                        // sendFollowUp, this path does not call forwardLead.
                        progressDialogBitmap.dismiss();
                        // the attachment went with this follow-up; the next one starts without it
                        New_Follow_Up_Dialog.this.bitmap = null;
                        uri = null;
                        image_specific_followup.setVisibility(View.GONE);
                        txt_file_picked_Specific_FollowUp.setVisibility(View.GONE);
                        refreshFollowUps();
                        SM.sendDatas(new String(response.data));
                        queue.getCache().clear();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialogBitmap.dismiss();
                        // Checked from most specific to least: Timeout and NoConnection come first
                        // because NoConnectionError is itself a NetworkError and would otherwise
                        // show the wrong message.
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
                }) {
            // The reminder value is worked out when the request is built, so it uses the date and
            // time held at send time.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("lead_id", lead_id);
                params.put("listing_id", listing_id);
                params.put("staff_id", activity.sendAgentID());
                params.put("message", editLeadNotes.getText().toString());
                params.put("success", "YES");
                params.put("state", spinnerLeadLifeCycle.getText().toString());
                params.put("attention", spinnerAttentionManager.getText().toString());
                params.put("reminder", reminder());
                params.put("clientName", clientName.getText().toString());
                params.put("phone", phone);

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                final ContentResolver contentResolver = activity.getContentResolver();
                // getType on the picked uri supplies the MIME type, and MimeTypeMap turns that
                // into the extension written after the timestamp.
                String mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
                params.put("pic", new DataPart(imagename + "." + mimeType, getFileDataFromDrawable(bitmap)));
                return params;
            }
        };
        // A zero initial timeout with at most one retry. The same policy is used by every request
        // in this class.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each upload builds a new queue and stores it in the field, so later requests and the
        // cache clear in the success handler go through this queue.
        queue = Volley.newRequestQueue(getContext());
        queue.add(volleyMultipartRequest);
    }

    /**
     * The 80 is ignored because PNG is lossless in Bitmap.compress, and the whole encoded image is
     * held in memory.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

   /**
    * Reads the whole file into memory before showing progress, then posts the same fields as the
    * image path with the raw bytes under "pic". Every pick that did not decode to a bitmap comes
    * here, Excel files included.
    */
   private void uploadPDF(String displayName, Uri uri) {
       try {
           // A FileNotFoundException or IOException during this read is caught below, so no
           // request is sent and no progress dialog appears.
           InputStream iStream =   activity.getContentResolver().openInputStream(uri);
           final byte[] inputData = getBytes(iStream);
           iStream.close();
           final ProgressDialog progressDialogPdf = new ProgressDialog(getActivity());
           progressDialogPdf.setCanceledOnTouchOutside(false);
           progressDialogPdf.setMessage("Submitting follow up..");
           progressDialogPdf.show();
           VolleyMultipartRequestPdf volleyMultipartRequestPdf = new VolleyMultipartRequestPdf(Request.Method.POST, upload_URL,
                   new Response.Listener<NetworkResponse>() {
                       @Override
                       public void onResponse(NetworkResponse response) {
                           // Clears both bitmap and uri so the next follow-up goes without an
                           // attachment, then reloads the list and passes the reply to the host.
                           progressDialogPdf.dismiss();
                           // the attachment went with this follow-up; the next one starts without it
                           bitmap = null;
                           New_Follow_Up_Dialog.this.uri = null;
                           txt_file_picked_Specific_FollowUp.setVisibility(View.GONE);
                           refreshFollowUps();
                           SM.sendDatas(new String(response.data));
                           queue.getCache().clear();
                       }
                   },
                   new Response.ErrorListener() {
                       @Override
                       public void onErrorResponse(VolleyError error) {
                           progressDialogPdf.dismiss();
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
                   }) {
               protected Map<String, String> getParams() throws AuthFailureError {
                   Map<String, String> params = new HashMap<>();
                   params.put("lead_id", lead_id);
                   params.put("listing_id", listing_id);
                   params.put("staff_id", activity.sendAgentID());
                   params.put("message", editLeadNotes.getText().toString());
                   params.put("success", "YES");
                   params.put("state", spinnerLeadLifeCycle.getText().toString());
                   params.put("attention", spinnerAttentionManager.getText().toString());
                   params.put("reminder", reminder());
                   params.put("clientName", clientName.getText().toString());
                   params.put("phone", phone);
                   return params;
               }

               @Override
               protected Map<String, VolleyMultipartRequestPdf.DataPart> getByteData() {
                   Map<String, VolleyMultipartRequestPdf.DataPart> params = new HashMap<>();
                   long imagename = System.currentTimeMillis();
                   final ContentResolver contentResolver = activity.getContentResolver();
                   // Called while the request is being built, after the success handler could run,
                   // so uri is still the picked file at this point.
                   String mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
                   params.put("pic", new VolleyMultipartRequestPdf.DataPart(imagename + "." + mimeType, inputData));
                   return params;
               }
           };
           volleyMultipartRequestPdf.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
           queue = Volley.newRequestQueue(getContext());
           queue.add(volleyMultipartRequestPdf);
       } catch (
               FileNotFoundException e) {
           e.printStackTrace();
       } catch (
               IOException e) {
           e.printStackTrace();
       }

   }

   /**
    * Copies the stream in 1024-byte chunks until read returns -1; 2500 bytes take reads of 1024,
    * 1024 and 452. The caller closes the stream.
    */
   public byte[] getBytes(InputStream inputStream) throws IOException {
       ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
       int bufferSize = 1024;
       byte[] buffer = new byte[bufferSize];

       int len = 0;
       while ((len = inputStream.read(buffer)) != -1) {
           byteBuffer.write(buffer, 0, len);
       }
       return byteBuffer.toByteArray();
   }

    /**
     * Sends the follow-up without an attachment. On success it forwards the lead, reloads the list
     * and passes the reply to the host, all from the same response callback.
     */
    public void sendFollowUp() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://lead.salesteam.example/apps/sales/newfollowup.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(activity, "Sent", Toast.LENGTH_SHORT).show();
                        forwardLead();
                        refreshFollowUps();
                        SM.sendDatas(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("lead_id", lead_id);
                params.put("listing_id", listing_id);
                params.put("staff_id", activity.sendAgentID());
                params.put("message", editLeadNotes.getText().toString());
                // "success" is sent as "YES" on every path, whatever the success picker shows.
                params.put("success", "YES");
                params.put("state", spinnerLeadLifeCycle.getText().toString());
                params.put("attention", spinnerAttentionManager.getText().toString());
                params.put("reminder", reminder());
                params.put("clientName", clientName.getText().toString());
                params.put("phone", phone);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Returns "Empty" unless both halves were received; otherwise it joins date and time with one
     * space, for example a date string followed by " 14:05".
     */
    private String reminder(){
        if (stringdateReminder.equals("") || stringtimeReminder.equals("")){
            return "Empty";
        }else {
            return stringdateReminder + " " + stringtimeReminder;
        }
    }

    /**
     * The success picker's first entry is "SELECT", so a fresh dialog shows that until the user
     * picks YES or NO.
     */
    public void setSpinner_Success(){
        String[] item = new String[]{"SELECT", "YES", "NO"};
        ArrayAdapter<String> successspinner = new ArrayAdapter<>(getContext(), R.layout.mike_spinner, item);
        successspinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSuccess.setAdapter(successspinner);
    }

    /**
     * The attention field is an AutoCompleteTextView, so its text rather than a selection is sent,
     * and empty text blocks the send.
     */
    public void setSpinner_Attention(){
        String[] item = new String[]{ "YES", "NO"};
        ArrayAdapter<String> attentionspinner = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, item);
        attentionspinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAttentionManager.setAdapter(attentionspinner);
    }


    /**
     * Expects {"cycle":[{"cycle_name":...}]}, appends each name to arrayLifecycle and only then
     * fills the dropdown. A JSON error leaves the list empty, which keeps sending blocked.
     */
    private void getSpinnerLifecycle() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://lead.salesteam.example/apps/sales/getLifecycle.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("cycle");

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                String cycle_name = object.getString("cycle_name");
                                arrayLifecycle.add(cycle_name);

                            }

                            // getContext() is null once the fragment is detached, and then the
                            // adapter and views are left alone.
                            if (getContext()!=null){
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, arrayLifecycle);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerLeadLifeCycle.setAdapter(adapter);

                            // The false argument sets the text without filtering or opening the
                            // dropdown.
                            spinnerLeadLifeCycle.setText(lead_state, false);

                                // Case-insensitive, so "Sealed" also locks the field and its
                                // surrounding input layout.
                                if(lead_state.toLowerCase().equals("sealed")){
                                    spinnerLeadLifeCycle.setEnabled(false);
                                    spinnerLeadLifeCycle.setClickable(false);
                                    txtinput_spinnerlife.setEnabled(false);
                                }else{
                                    spinnerLeadLifeCycle.setEnabled(true);
                                    spinnerLeadLifeCycle.setClickable(true);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(activity, "No Network!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(activity, "Authentication Error!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        TextView textView = view.findViewById(R.id.newfollowup);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String finaldate = DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
        textView.setText(finaldate);
    }

    /**
     * Fails fast when the host activity does not implement SendMessage, before any send can need
     * it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            SM = (SendMessage) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    /**
     * The host's channel for the raw server reply after a follow-up has been sent.
     */
    interface SendMessage {
        void sendDatas(String data);
    }

    /**
     * Both pickers are shown on the activity's fragment manager, not this dialog's child manager.
     */
    private void setDate() {
        DialogFragment datePicker = new DatePickerFragment();
        datePicker.show(activity.getSupportFragmentManager(), "date picker");
    }

    private void setTime() {
        DialogFragment timePicker = new TimePickerFragment();
        timePicker.show(activity.getSupportFragmentManager(), "time picker");
    }

    /**
     * Only updates the label; the date that is sent comes from setReceivedDate.
     */
    protected void displayReceivedData(String date) {
        reminderdate.setText(date);
    }

    /**
     * time carries "HH:mm" in 24-hour form, and label is not read. time needs digits at positions
     * 0-1 and 3-4, or parsing throws. "14:05" shows "02:05 PM", "00:30" shows "12:30 AM" and
     * "12:00" shows "12:00 PM". The 24-hour string is what reminder() sends.
     */
    protected void displayReceivedTimeData(String label, String time) {
        int hh = Integer.parseInt(time.substring(0,2));
        int mm = Integer.parseInt(time.substring(3,5));
        String am_pm = (hh < 12)?"AM":"PM";
        remindertime.setText(String.format("%02d:%02d %s", (hh == 12 || hh == 0)?12:hh%12, mm, am_pm));

        stringtimeReminder = time;
    }

    /**
     * Supplies the date half used by reminder().
     */
    protected void setReceivedDate(String remindert) {
       stringdateReminder = remindert;
    }

    /**
     * Opens a bottom sheet for the tapped row. The message passes through Html.fromHtml so markup
     * is stripped before display, and author and post date are shown alongside it.
     */
    @Override
    public void onItemClicks(int position) {
        final follow_up_item clickedItem = mFollow_UpList.get(position);
        String new_message = clickedItem.getmMessage();
        String apply = Html.fromHtml(new_message).toString();

        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        View sheetView = LayoutInflater.from(getContext()).inflate(R.layout.message_bottomsheet_dialog, null);

        TextView textMessageBottomSheet = sheetView.findViewById(R.id.textMessageBottomSheet);
        TextView textpostdateMessageBottomSheetDialog = sheetView.findViewById(R.id.textpostdateMessageBottomSheetDialog);
        TextView textauthorMessageBottomSheetDialog = sheetView.findViewById(R.id.textauthorMessageBottomSheetDialog);
        TextView txt_download_message_bottomsheetdialog = sheetView.findViewById(R.id.txt_download_message_bottomsheetdialog);
        ImageView image_specific_bottom_sheet = sheetView.findViewById(R.id.image_specific_bottom_sheet);


        // An empty file_name means the row has no attachment, so both the preview and the download
        // link are hidden.
        if (!clickedItem.getFile_name().equals("")){
            image_specific_bottom_sheet.setVisibility(View.VISIBLE);
            txt_download_message_bottomsheetdialog.setVisibility(View.VISIBLE);

            checktype = clickedItem.getFile_name().substring(clickedItem.getFile_name().lastIndexOf("."));

            // Any extension without "pdf" loads as an image preview. For a PDF the PDF icon is the
            // placeholder while Picasso tries the same link.
            if (!checktype.contains("pdf")){
                Picasso.with(getContext()).load("https://lead.salesteam.example/lead_files/" + clickedItem.getFile_name())
                        .fit()
                        .placeholder(R.drawable.ic_baseline_downloading_48)
                        .centerInside()
                        .into(image_specific_bottom_sheet);
            } else {
                Picasso.with(getContext()).load("https://lead.salesteam.example/lead_files/" + clickedItem.getFile_name())
                        .fit()
                        .placeholder(R.drawable.ic_baseline_picture_as_pdf_24)
                        .centerInside()
                        .into(image_specific_bottom_sheet);
                Toast.makeText(getContext(), "PDF attached", Toast.LENGTH_SHORT).show();
            }
        } else {
            image_specific_bottom_sheet.setVisibility(View.GONE);
            txt_download_message_bottomsheetdialog.setVisibility(View.GONE);
        }



        // Passes the clicked row's extension from checktype, set just above, so the download gets
        // a matching MIME type.
        txt_download_message_bottomsheetdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadAttachment("https://lead.salesteam.example/lead_files/" + clickedItem.getFile_name()
                        , checktype);
            }
        });

        textauthorMessageBottomSheetDialog.setText("By: " +clickedItem.getAuthor());
        textMessageBottomSheet.setText(apply);
        textpostdateMessageBottomSheetDialog.setText("Posted On: "+ clickedItem.getMfp_date());
        dialog.setContentView(sheetView);
        dialog.show();
    }


    /**
     * Builds a MIME type from the extension, so ".png" becomes "image/png", and anything
     * containing "pdf" becomes "application/pdf". The result is handed to DownloadManager.
     */
    private void downloadAttachment(String link, String check) {
        Toast.makeText(getContext(), "Downloading...", Toast.LENGTH_SHORT).show();

        String mimeType;

        if (!check.contains("pdf")){
            // check holds the file extension with its leading dot
            mimeType = "image/" + (check.startsWith(".") ? check.substring(1) : check);
        } else {
            mimeType = "application/pdf";
        }


            // The same fixed-offset tail of the link is used both as the title and as the file
            // name in Downloads. Where two setters write the same setting, the later call is the
            // one that takes effect for the destination and the notification.
            file = new File(activity.getExternalFilesDir(null), link);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link))
                    .setTitle(link.substring(36))
                    .setDescription("Downloading")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationUri(Uri.fromFile(file))
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, link.substring(36))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setMimeType(mimeType)
                    .setAllowedOverMetered(true);

            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Stores the new id so the completion receiver reacts only to this download.
            downloadID = downloadManager.enqueue(request);

    }

    /**
     * -1 is the fallback when the broadcast has no id, and it cannot equal an id returned by
     * enqueue.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadID == id) {
                Toast.makeText(getContext(), "Download Completed", Toast.LENGTH_SHORT).show();
                openDownloadedAttachment(getContext(), downloadID);
            }
        }
    };
    /**
     * The campaign adapter's edit callback has no effect in this dialog.
     */
    @Override
    public void onEditListings(int position) {

    }

    /**
     * Looks the download up by id and opens it only when its status is STATUS_SUCCESSFUL and a
     * local uri is recorded. The cursor is closed either way.
     */
    private void openDownloadedAttachment(Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);

            if (c.moveToFirst()) {
                int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String downloadLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String downloadMimeType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                    openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
                }
            }
            c.close();

    }

    private void openDownloadedAttachment(Context context, Uri attachmentUri, String attachmentMimeType) {
        // A null uri means nothing is opened and no message is shown.
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri =  FileProvider.getUriForFile(getContext(), "com.qualator.rochman", file);

            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Lets the viewing app read the content uri without holding storage permission itself.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Opens LeadAnalysis for the tapped row with its lead id and lead name as extras.
     */
    @Override
    public void onItemAnalyse(int position) {
        final follow_up_item clickedItem = mFollow_UpList.get(position);
        String postid = clickedItem.getmLead_Id();

        Intent intent = new Intent(getContext(), LeadAnalysis.class);
        intent.putExtra("lead_id", postid);
        intent.putExtra("lead_name", clickedItem.getmName());
        startActivity(intent);
    }


    //---------------------FRAGMENT FOR CHOOSING FOLLOWUPS

    private Campaign_Adapter mCampaignAdapter;
    /**
     * The campaign rows. getFollowUps reads the clicked position's listing id and title from this
     * list.
     */
    private ArrayList<CampaignItemWithStates> mCampaignList;

    /**
     * Shows progress, saves the clicked position with commit so it is written before returning,
     * and loads that campaign's follow-ups.
     */
    @Override
    public void onItemClick(int position) {
        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        progressDialog.show();

        editor.putInt("position", position);
        editor.commit();
        Toast.makeText(getContext(), "clicked", Toast.LENGTH_SHORT).show();
        txttemporaryHolder.setText("1000");
        getFollowUps(position);
    }

    /**
     * Uses the same endpoint as refreshFollowUps but keeps only entries that match both the
     * campaign's listing_id and this lead. It also swaps the original title for the listing title
     * and hides the campaign list.
     */
    private void getFollowUps(int position) {

        progressDialo.setMessage("Loading...");

        progressDialo.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://lead.salesteam.example/apps/sales/getFollowUp.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialo.dismiss();

                        mFollow_UpList.clear();
                        // Clears the old rows from the view before the new adapter is set.
                        mRecyclerView.removeAllViews();

                        progressDialog.dismiss();
                        linearLayoutfollowup.setVisibility(View.VISIBLE);

                        followupBack.setVisibility(View.VISIBLE);
                        linearLayoutfollowup.requestLayout();


                        linearLayoutFollowUpRecycle.setVisibility(View.GONE);
                        relativeLayoutOriginalTitle.setVisibility(View.GONE);

                        // position must be a valid index into mCampaignList when the response
                        // arrives.
                        CampaignItemWithStates campaignItem = mCampaignList.get(position);
                        String listing_iden = campaignItem.getMlisting_id();
                        listingName.setText(campaignItem.getMlisting_titleItem());
                        listingName.setVisibility(View.VISIBLE);
                        relativeLayoutTitle.setVisibility(View.VISIBLE);
                        relativeLayoutTitle.requestLayout();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObjectz = jsonObject.getJSONObject("followup");
                            JSONArray jsonArray = jsonObjectz.getJSONArray("agent_followups");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                if (jsonArray.getJSONObject(i).getString("listing_id").equals(listing_iden)) {

                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                    String lead_state = jsonObject1.getString("fp_state");
                                    String fp_type = jsonObject1.getString("fp_type");
                                    String fp_date = jsonObject1.getString("fp_date");
                                    String fp_message = jsonObject1.getString("fp_message");
                                    String lead_name = jsonObject1.getString("lead_name");
                                    String lead_id = jsonObject1.getString("lead_id");
                                    String quietDays = jsonObject1.getString("quiet days");
                                    String author = jsonObject1.getString("agent_name");
                                    Boolean hasmore = jsonObject1.getBoolean("has_more");
                                    String fileName = jsonObject1.getString("file_name");

                                    if (jsonObject1.getString("lead_id").equals(lid_id)) {
                                        // Rows are numbered by their index in the server array.
                                        // Matches at indexes 2 and 5 are shown as "3" and "6".
                                        mFollow_UpList.add(new follow_up_item(String.valueOf(i+1), fp_type, lead_state, fp_date, fp_message,lead_name, lead_id, quietDays, author,hasmore, fileName));
                                    }
                                }
                            }

                            mFollowUpAdapter = new Specific_FollowUp_Adapter(getContext(), mFollow_UpList);
                            mRecyclerView.setAdapter(mFollowUpAdapter);
                            mFollowUpAdapter.setOnItemClickListener(New_Follow_Up_Dialog.this);

                            // Shows the no-data text when nothing matched; unlike
                            // refreshFollowUps, it does not hide that text again when rows are
                            // found.
                            if (mFollowUpAdapter.getItemCount() < 1) {
                                Toast.makeText(getContext(), "You have no follow ups", Toast.LENGTH_SHORT).show();
                                noDataFollowUps.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialo.dismiss();
                        progressDialog.dismiss();
                        // Toasts are skipped once the fragment has been detached, although both
                        // progress dialogs are still dismissed.
                        if (getContext() != null) {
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
                // staff_id and lead_id are re-read when the request is built, so they reflect the
                // values held at that time.
                params.put("staff_id", activity.sendAgentID());
                params.put("lead_id", lead_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private void setPositiButton(){
        builder.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String lifecycle = spinnerLeadLifeCycle.getText().toString();
                String attention =  spinnerAttentionManager.getText().toString();
                String success = spinnerSuccess.getSelectedItem().toString();

                if(lifecycle.equals("") || attention.equals("") ){
                    Toast.makeText(activity, "Not Sent, Select Valid Value", Toast.LENGTH_LONG).show();
                }
                else{
                    if (bitmap!=null){
                        uploadBitmap(bitmap);
                    } else if(uri!=null){
                        Toast.makeText(getContext(), "Uploading pdf..", Toast.LENGTH_SHORT).show();
                        uploadPDF(displayName, uri);
                    }
                    else{
                        sendFollowUp();
                    }
                }
            }
        });
       builder.create();
    }




    private void initilizePosition(int position) {
    }

    private void setSpinner_LifeCycle() {
    }

    /**
     * Pairs with the registration in onStart so the receiver is never left registered after the
     * dialog stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(onDownloadComplete);
    }

    /**
     * super.onStart shows the dialog, so its buttons exist by the time getButton runs. Returning
     * from the file picker reruns this method, which re-registers the receiver and re-applies the
     * button state from onActivityCalled.
     */
    @Override
    public void onStart() {
        super.onStart();
        activity.registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AlertDialog d = (AlertDialog)getDialog();
        if (d != null){
            positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            if(onActivityCalled) {
                positiveButton.setEnabled(true);
            }else{
                positiveButton.setEnabled(false);
            }
            AlertDialog alertDialog = (AlertDialog) getDialog();
            // Setting the Button's own listener replaces the dialog's handler, so pressing SUBMIT
            // never dismisses the dialog, whether validation fails or the send starts.
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Both fields must be non-empty to send. An empty lifecycle list forces
                    // lifecycle to "", so nothing can be sent until the lifecycle request has
                    // succeeded.
                    String lifecycle;
                    if(!arrayLifecycle.isEmpty()){
                        lifecycle = spinnerLeadLifeCycle.getText().toString();
                    } else{
                        lifecycle = "";
                        Toast.makeText(activity, "Drop Down is empty,Check Network", Toast.LENGTH_LONG).show();
                    }

                    String attention =  spinnerAttentionManager.getText().toString();
                    // The success picker is read here but its value is not passed to any send
                    // path.
                    String success = spinnerSuccess.getSelectedItem().toString();

                    if(lifecycle.equals("") || attention.equals("") ){
                        Toast.makeText(activity, "Not Sent, Select Valid Value", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // bitmap is tested before uri, so an image pick always takes the image
                        // upload even though uri is set as well.
                        if (bitmap!=null){
                            Toast.makeText(getContext(), "Uploading Image..", Toast.LENGTH_SHORT).show();
                            uploadBitmap(bitmap);
                        } else if(uri!=null){
                            Toast.makeText(getContext(), "Uploading pdf..", Toast.LENGTH_SHORT).show();
                            uploadPDF(displayName, uri);
                        }
                        else{
                            sendFollowUp();
                        }

                        // Returns to the list at once without waiting for the server, and disables
                        // the positive button until compose is chosen again.
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
                        layoutFollowUpPrevious.setAnimation(animation);
                        layoutFollowUpPrevious.startAnimation(animation);
                        layoutFollowUpPrevious.setVisibility(View.VISIBLE);
                        followupBack.setIcon(resources.getDrawable(R.drawable.ic_add_white_24dp));
                        followupBack.setText("COMPOSE");
                        scrollView.setVisibility(View.GONE);
                        dialogy.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        composing = false;
                    }
                }
            });
        }
    }

    /**
     * Reloads every follow-up for this lead and numbers the matches 1, 2, 3 in the order they
     * appear. Matches at server indexes 2 and 5 show as "1" and "2", unlike getFollowUps.
     */
    protected void refreshFollowUps(){
        textSearchingFollowUps.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://lead.salesteam.example/apps/sales/getFollowUp.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        textSearchingFollowUps.setVisibility(View.GONE);
                        // The old rows are removed and the old adapter is notified before a new
                        // adapter replaces it.
                        if(!mFollow_UpList.isEmpty()){
                            mFollow_UpList.clear();
                            mFollowUpAdapter.notifyDataSetChanged();
                        }
                        // Also closes the progress dialog that onItemClick may have opened.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObjectz = jsonObject.getJSONObject("followup");
                            JSONArray jsonArray = jsonObjectz.getJSONArray("agent_followups");
                            int position = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String lead_state = jsonObject1.getString("fp_state");
                                String fp_type = jsonObject1.getString("fp_type");
                                String fp_date = jsonObject1.getString("fp_date");
                                String fp_message = jsonObject1.getString("fp_message");
                                String lead_name = jsonObject1.getString("lead_name");
                                String lead_id = jsonObject1.getString("lead_id");
                                String quietDays = jsonObject1.getString("quiet days");
                                String author = jsonObject1.getString("agent_name");
                                Boolean hasmore = jsonObject1.getBoolean("has_more");
                                String fileName = jsonObject1.getString("file_name");

                                // Entries for other leads are skipped, and position counts only
                                // the entries that match.
                                if (jsonObject1.getString("lead_id").equals(lid_id)) {
                                    position += 1;
                                    mFollow_UpList.add(new follow_up_item(String.valueOf(position), fp_type, lead_state, fp_date, fp_message, lead_name, lead_id, quietDays, author,hasmore, fileName));
                                }
                            }

                            mFollowUpAdapter = new Specific_FollowUp_Adapter(getContext(), mFollow_UpList);
                            mRecyclerView.setAdapter(mFollowUpAdapter);
                            mFollowUpAdapter.setOnItemClickListener(New_Follow_Up_Dialog.this);

                            if (mFollowUpAdapter.getItemCount() < 1) {
                                Toast.makeText(getContext(), "You have no follow ups", Toast.LENGTH_SHORT).show();
                                noDataFollowUps.setVisibility(View.VISIBLE);
                            } else {
                                // The no-data text is hidden again once rows exist, so a reload
                                // after the first follow-up clears it.
                                noDataFollowUps.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        if (getContext() != null) {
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
                params.put("staff_id", activity.sendAgentID());
                params.put("lead_id", lead_id);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Builds labels such as "Agent (555)" from user_fname and user_mobile and maps each label to
     * its user_id. It appends without clearing, and is called once from onCreateDialog.
     */
    private void getUserNames() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getNamesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("users_names");

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                String fname = object.getString("user_fname");
                                String id = object.getString("user_id");
                                String phone = object.getString("user_mobile");

                                String name = fname + " (" +phone+")";

                                usernameArray.add(name);
                                userHashmap.put(name, id);

                            }

                            if (getContext()!=null){
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, usernameArray);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerForwardLead.setAdapter(adapter);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getContext() != null) {
                            // Unlike the other loaders, the error is shown as Volley's own
                            // description rather than a mapped message.
                            Toast.makeText(getContext(),error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", activity.sendAgentID());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }


    /**
     * Called only from sendFollowUp's success handler. It posts forward_id ("0" if no name was
     * picked), the current lifecycle text and the lead id, and the reply is parsed but not
     * otherwise used.
     */
    private void forwardLead() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, forwardLeadUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() { 
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(),error.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("forward_id", forward_id );
                // The lifecycle text is read when the request is built, after the follow-up was
                // accepted, so any change made in between is what gets sent.
                params.put("state", spinnerLeadLifeCycle.getText().toString() );
                params.put("lead_id", lead_id );

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

}

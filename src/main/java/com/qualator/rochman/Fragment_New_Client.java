/*
 * Collects a new client's details for one unit sale and submits them to a server. It fills a
 * lead-name autocomplete and a lead spinner from two POST requests and lets the user attach an ID
 * document and a PIN document, either from a file picker or the camera. onActivityResult stores
 * each attachment in shared fields (uri, bitmap, uriPIN, bitmapPIN). The Next button reads those
 * fields to choose between a plain form post and a multipart upload. Either success path notifies
 * the host listener, saves the JSON reply to the "client_info" preferences and selects the third
 * tab. The host must implement Fragment_New_Client_Listener and supply project_name, unit_name,
 * user_id, project_id and unit_id as arguments.
 */
package com.qualator.rochman;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_New_Client extends Fragment {

    /**
     * Root view from onCreateView, kept in a field so network callbacks can look up the progress
     * bar and debug text after setup.
     */
    View view;
    /**
     * Lead names from getSpinnerInfo, copied out of leadListArray so they can back the spinner
     * adapter.
     */
    String[] arr;
    /**
     * Server id of the chosen lead, sent as the "lead" parameter by every submission path.
     */
    String lead_id = "";
    /**
     * uri and uriPIN are the sources of the ID and PIN attachments. uriPhoto is the file made by
     * the most recent camera tap, and both camera buttons write to it.
     */
    Uri uri, uriPIN, uriPhoto;
    /**
     * Decoded previews of the attachments; when one is non-null, getByteData sends it re-encoded
     * as PNG instead of the raw bytes from its URI.
     */
    Bitmap bitmap, bitmapPIN;
    /**
     * leadnameArray holds "name (phone)" labels for the autocomplete; leadListArray holds plain
     * names for spinnerSelectLead, and its first entry is the server's "pick" value.
     */
    ArrayList<String> leadnameArray, leadsaluteArray, leadListArray;
    Button buttonNext;
    MainActivity activity;
    Bundle extras;
    TextView titleText, textPIN_personal_details, textID_personal_details;
    MaterialButton btnUploadID, btnTakePicture, btnUploadPIN, btnTakePin;
    EditText edtPurchaserAdv, edt_UnitPrice, edt_ClientName, edt_ClientEmail, edt_ClientPhone, edt_ContactName,
            edt_ContactPhone, edt_ContactEmail, edt_ClientResidence, edt_KinName, edt_KinRelation, edt_KinEmail, edt_KinPhone,
            edt_WorkPlace, edt_WorkPhone, edt_WorkAddress, edt_WorkCode, edt_WorkTown, edt_WorkCountry, edt_Client_ID,
            edt_WorkTitle, edt_KRA_PersonalDetails;
    Spinner spinnerUnitState, spinnerSalute, spinnerSelectLead;
    /**
     * Maps each autocomplete label to its lead id; built alongside leadnameArray so every shown
     * label is a key.
     */
    Map<String, String> leadHashmap;
    ImageView imageIDFragmentPersonal, imagePINFragmentPersonal;
    /**
     * queue carries the lead-name load and the submissions, and getQueue carries the spinner-info
     * load. Both are created in onViewCreated before any request is added.
     */
    RequestQueue queue, getQueue;
    /**
     * Used both as a permission request code and as an activity request code. Picker results use
     * the literal codes 1 (ID) and 100 (PIN), so all four values must stay distinct for
     * onActivityResult to route each result.
     */
    private static final int CAMERA_REQUEST = 101;
    private static final int CAMERA_REQUEST_PIN = 102;
    /**
     * currentPhotoPath is set by createImageFile. displayName and displayNamePIN are filled from
     * the content provider's display name when an attachment is picked.
     */
    String currentPhotoPath, displayName, displayNamePIN;
    /**
     * Multipart endpoint used when any attachment exists; the plain form post goes to
     * sendClientsUrl instead.
     */
    private String upload_URL = "https://sales-portal.example/apps/sales/uploadID.php?apicall=uploadpic";
    String sendClientsUrl = "https://sales-portal.example/apps/sales/set_client_info.php";
    String getleadsUrl = "https://sales-portal.example/apps/sales/get_lead_names.php";
    AutoCompleteTextView spinner_leadnames, spinner_salutes;
    /**
     * Set to true when an attachment result arrives and never reset in this class.
     */
    boolean pinSet = false, idSet = false;
    /**
     * Dialog shared with getSpinnerInfo, whose callbacks dismiss it. uploadBitmap and
     * sendClientInfo create their own local dialogs.
     */
    ProgressDialog progressDialog;
    String user_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.layout_new_client, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            queue = Volley.newRequestQueue(getContext());
            getQueue = Volley.newRequestQueue(getContext());
        }

        // These use the view parameter while later lookups use getView(); both return the same
        // root inflated in onCreateView.
        spinner_leadnames = (AutoCompleteTextView) view.findViewById(R.id.spinner_leadnames);
        spinner_salutes = (AutoCompleteTextView) view.findViewById(R.id.spinner_salutes);
        edt_KRA_PersonalDetails = (EditText) view.findViewById(R.id.edt_KRA_PersonalDetails);


        leadListArray = new ArrayList<>();
        leadnameArray = new ArrayList<>();
        leadsaluteArray = new ArrayList<>();
        leadHashmap = new HashMap<>();
        if (getContext() != null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.setCanceledOnTouchOutside(false);

        // Argument bundle read here and again inside each request's getParams, so it must stay
        // available for the fragment's whole life.
        extras = getArguments();
        titleText = (TextView) getView().findViewById(R.id.titleText);
        // For project "Tower A" and unit "12" the title reads "Tower A   Unit: 12", with three
        // spaces before "Unit".
        titleText.setText(extras.getString("project_name") + "   Unit: " + extras.getString("unit_name"));
        buttonNext = (Button) getView().findViewById(R.id.btnNext_PersonalDetails);
        btnTakePicture = (MaterialButton) getView().findViewById(R.id.btnTakePicture);
        spinnerUnitState = (Spinner) getView().findViewById(R.id.spinnerUnit_State_PersonalDetails);
        spinnerSalute = (Spinner) getView().findViewById(R.id.spinner_Salute_PersonalDetails);
        spinnerSelectLead = (Spinner) getView().findViewById(R.id.spinner_SelectLead_MorePersonalDetails);
        btnUploadID = (MaterialButton) getView().findViewById(R.id.btnUploadID);
        btnUploadPIN = (MaterialButton) getView().findViewById(R.id.btnUploadPIN);
        btnTakePin = (MaterialButton) getView().findViewById(R.id.btnTakePin);
        textID_personal_details = (TextView) getView().findViewById(R.id.textID_personal_details);
        textPIN_personal_details = (TextView) getView().findViewById(R.id.textPIN_personal_details);
        imageIDFragmentPersonal = (ImageView) getView().findViewById(R.id.imageIDFragmentPersonal);
        imagePINFragmentPersonal = (ImageView) getView().findViewById(R.id.imagePINFragmentPersonal);
        // Setup order: bind the edit texts, start the lead-name request, fill the fixed salute and
        // unit-state adapters, then start the spinner-info request.
        initializeEdittexts();
        getleadnames();
        getspinnersalutes();
        setSpinner();
        getSpinnerInfo();
        btnUploadID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachID();
            }
        });
        btnTakePicture.setOnClickListener(new View.OnClickListener() {
            // Camera path for the ID. If the CAMERA permission is missing, the permission is
            // requested and nothing is launched, so the user has to tap again after granting it.
            @Override
            public void onClick(View v) {
                if (callCameraPermissions()) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //Ensure that there's a camera activity to handle the intent
                    if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            // Gives a unique empty .jpg in the app's pictures directory; an
                            // IOException leaves photoFile null, and uriPhoto then keeps its
                            // earlier value.
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File

                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // getUriForFile needs a FileProvider registered under this exact
                            // authority with a path that covers the pictures directory, otherwise
                            // it throws IllegalArgumentException.
                            uriPhoto = FileProvider.getUriForFile(getActivity(),
                                    "com.qualator.rochman",
                                    photoFile);

                        }
                    }
                    // CAMERA_REQUEST routes the result to the ID camera branch of
                    // onActivityResult.
                    startActivityForResult(i, CAMERA_REQUEST);
                }
            }
        });
        btnTakePin.setOnClickListener(new View.OnClickListener() {
            // PIN counterpart of the ID camera button; it differs only in its request code, which
            // sends the result to the PIN camera branch.
            @Override
            public void onClick(View v) {
                if (callPinCameraPermissions()) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //Ensure that there's a camera activity to handle the intent
                    if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File

                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            uriPhoto = FileProvider.getUriForFile(getActivity(),
                                    "com.qualator.rochman",
                                    photoFile);

                        }
                    }
                    startActivityForResult(i, CAMERA_REQUEST_PIN);
                }
            }
        });
        btnUploadPIN.setOnClickListener(new View.OnClickListener() {
            // Opens the document picker for the PIN; request code 100 routes the pick to the PIN
            // picker branch.
            @Override
            public void onClick(View v) {
                attachPIN();
            }
        });
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate also shows its own messages, so a failed check can produce a field
                // error or email toast along with this toast.
                if (validate()) {
                    // With nothing attached, the fields go as a plain form to set_client_info.php.
                    // Any one attachment switches to the multipart upload; for example, a picked
                    // PIN alone sets uriPIN and takes the else branch.
                    if (bitmap == null && bitmapPIN == null && uri == null && uriPIN == null) {
                        sendClientInfo();
                    } else {
                        try {
                            // An IOException here comes from opening or reading an attachment
                            // before the upload dialog is created, so it is only printed and no
                            // request is sent.
                            uploadBitmap();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "Enter all required fields!", Toast.LENGTH_LONG).show();
                }
            }
        });
        spinner_leadnames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is one of the "name (phone)" labels built in getleadnames, so
                // it is looked up in leadHashmap.
                String selected = (String) parent.getItemAtPosition(position);
                // lead_id is set only by picking a suggestion. Typed text that was never picked
                // passes validate (it is non-empty) but leaves lead_id as it was, empty at first.
                lead_id = leadHashmap.get(selected);
            }
        });
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it asks for it with
     * CAMERA_REQUEST as the code; because the request goes through the activity, the answer
     * reaches the activity rather than this fragment.
     */
    private Boolean callCameraPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            //Request camera permissions
            ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.CAMERA}, CAMERA_REQUEST);
            return false;

        } else {

            return true;
        }

    }

    /**
     * Same check as callCameraPermissions, but it passes CAMERA_REQUEST_PIN as the permission
     * request code.
     */
    private Boolean callPinCameraPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            //Request camera permissions
            ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.CAMERA}, CAMERA_REQUEST_PIN);
            return false;

        } else {

            return true;
        }

    }

    private void attachID() {
        final String[] mimeTypes = {"image/*", "application/pdf", "application/vnd.ms-excel"};
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else {
            intent.setType("*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        }
        // Request code 1 routes the pick to the ID picker branch.
        startActivityForResult(intent, 1);
    }

    private void attachPIN() {
        final String[] mimeTypes = {"image/*", "application/pdf", "application/vnd.ms-excel"};
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else {
            intent.setType("*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        }
        // Request code 100 routes the pick to the PIN picker branch.
        startActivityForResult(intent, 100);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // If getExternalFilesDir returns null, createTempFile falls back to the system temporary
        // directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // The PIN flag and label are set before the data is read, so they show even if decoding
        // then fails.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            pinSet = true;
            textPIN_personal_details.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                Toast.makeText(getContext(), "PIN PICKED", Toast.LENGTH_SHORT).show();
            }
            uriPIN = intent.getData();
            try {
                // When this returns null, bitmapPIN stays null and getByteData sends the raw bytes
                // read from uriPIN rather than a PNG.
                bitmapPIN = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uriPIN);
                imagePINFragmentPersonal.setImageBitmap(bitmapPIN);
                imagePINFragmentPersonal.setVisibility(View.VISIBLE);
                // setImageBitmap(null) leaves no drawable, so the preview is hidden again when
                // decoding gave nothing.
                if (imagePINFragmentPersonal.getDrawable() == null) {
                    imagePINFragmentPersonal.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            String path = uriPIN.toString();
            File file = new File(path);
            String absolutePath = file.getAbsolutePath();

            Cursor cursor = null;

            // Cleared first so a URI with any other scheme leaves no stale name from an earlier
            // pick.
            displayNamePIN = null;

            // For content URIs the display name comes from the provider's OpenableColumns row, and
            // the cursor is closed in finally even if reading the column throws.
            if (path.startsWith("content://")) {
                try {
                    cursor = getActivity().getContentResolver().query(uriPIN, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        displayNamePIN = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (path.startsWith("file://")) {
                displayNamePIN = file.getName();
            }
            if (bitmapPIN == null) {
                imagePINFragmentPersonal.setVisibility(View.GONE);
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // ID counterpart of the PIN picker branch above, writing uri, bitmap and displayName
            // instead.
            idSet = true;
            textID_personal_details.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                Toast.makeText(getContext(), "ID PICKED", Toast.LENGTH_SHORT).show();

            }
            uri = intent.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                imageIDFragmentPersonal.setImageBitmap(bitmap);
                imageIDFragmentPersonal.setVisibility(View.VISIBLE);
                if (imageIDFragmentPersonal.getDrawable() == null) {
                    imageIDFragmentPersonal.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            String path = uri.toString();
            File file = new File(path);
            String absolutePath = file.getAbsolutePath();

            Cursor cursor = null;

            displayName = null;

            if (path.startsWith("content://")) {
                try {
                    cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (path.startsWith("file://")) {
                displayName = file.getName();
            }
            if (bitmap == null) {
                imageIDFragmentPersonal.setVisibility(View.GONE);
            }
        }
        else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // Runs on the camera's RESULT_OK for the ID; the flag and label are set even when the
            // intent turns out to be null.
            idSet = true;
            textID_personal_details.setVisibility(View.VISIBLE);
            if (intent != null) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "ID PICKED", Toast.LENGTH_SHORT).show();

                }
                Log.d("sfsf", intent.toString());
                // The camera image arrives as a Bitmap in the "data" extra. uri becomes the file
                // made when the button was tapped, used later for the content type and bytes; a
                // cancelled photo leaves the earlier attachment.
                uri = uriPhoto;
                bitmap = (Bitmap) intent.getExtras().get("data");
                imageIDFragmentPersonal.setImageBitmap(bitmap);
                imageIDFragmentPersonal.setVisibility(View.VISIBLE);
                if (imageIDFragmentPersonal.getDrawable() == null) {
                    imageIDFragmentPersonal.setVisibility(View.GONE);
                }
                if (bitmap == null) {
                    imageIDFragmentPersonal.setVisibility(View.GONE);
                }
            } else {
                // In the null-intent case idSet is already true, so the ID counts as set while the
                // label reads "Error".
                textID_personal_details.setText("Error");

            }

        }

        else if (requestCode == CAMERA_REQUEST_PIN && resultCode == Activity.RESULT_OK) {
            // PIN counterpart of the ID camera branch: uriPIN takes uriPhoto and bitmapPIN takes
            // the "data" thumbnail.
            pinSet = true;
            textPIN_personal_details.setVisibility(View.VISIBLE);
            if (intent != null) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "PIN PICKED", Toast.LENGTH_SHORT).show();

                }
                uriPIN = uriPhoto;
                bitmapPIN = (Bitmap) intent.getExtras().get("data");
                imagePINFragmentPersonal.setImageBitmap(bitmapPIN);
                imagePINFragmentPersonal.setVisibility(View.VISIBLE);
                if (imagePINFragmentPersonal.getDrawable() == null) {
                    imagePINFragmentPersonal.setVisibility(View.GONE);
                }
                if (bitmapPIN == null) {
                    imagePINFragmentPersonal.setVisibility(View.GONE);
                }
            } else {
                textPIN_personal_details.setText("Error");

            }

        }
    }


    /**
     * Reads both attachments fully into memory on the calling thread, then queues one multipart
     * POST that carries the form fields and up to two file parts. finalInputData ends up with the
     * PIN bytes and finalInputData1 with the ID bytes; either is an empty array when its URI is
     * null.
     */
    private void uploadBitmap() throws IOException {
        byte[] finalInputData;
        byte[] inputData1 = new byte[0];
        byte[] inputData = new byte[0];
        if (uriPIN != null) {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(uriPIN);
            // getBytes leaves the stream open, so the caller closes it right after reading.
            finalInputData = getBytes(inputStream);
            inputStream.close();
        }

        else {
            finalInputData = inputData1;
        }
        if (uri != null) {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
            inputData = getBytes(inputStream);
            inputStream.close();
        }

        // The anonymous request reads this final copy; inputData is reassigned above, so the
        // request cannot use it directly.
        final byte[] finalInputData1 = inputData;
        // Local dialog that hides the field of the same name; only this request's callbacks
        // dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Submitting..");
        progressDialog.show();
        //our custom volley request
        VolleyMulti volleyMultipartRequest = new VolleyMulti(Request.Method.POST, upload_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        progressDialog.dismiss();
                        if (listener == null) {
                            return; // the sale screen was closed while the upload was in flight
                        }
                        // The host is told before the reply is read, so it hears "sent" even if
                        // the reply lacks "client_name".
                        listener.onInputBSent("sent");
                        TextView debuggerNewclient = (TextView) view.findViewById(R.id.textdebugNewclient);
                        debuggerNewclient.setText(obj.toString());
                        // The whole reply is stored under "info" either way; if "client_name" is
                        // missing, that key is skipped and the exception printed, and apply still
                        // writes "info".
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE).edit();
                        editor.putString("info", obj.toString());
                        try {
                            editor.putString("client_name", obj.getString("client_name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        editor.apply();
                        // Index 2 is the third tab of the host's tab_layout_SalesProcess, which
                        // must exist in the host activity's layout.
                        TabLayout tl = (TabLayout) getActivity().findViewById(R.id.tab_layout_SalesProcess);
                        tl.getTabAt(2).select();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        //Showing toast
                        if (getContext() != null) {

                            // In Volley, NoConnectionError extends NetworkError, so checking it
                            // first makes the toast read "No Network!" rather than "Network
                            // Error!". Error types not listed show no toast.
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
            protected Map<String, String> getParams() throws AuthFailureError {
                // Same eleven fields as sendClientInfo. "lead" is the empty string when no
                // suggestion was picked.
                Map<String, String> params = new HashMap<>();


                params.put("user_id", extras.getString("user_id"));
                params.put("project_id", extras.getString("project_id"));
                params.put("client_name", edt_ClientName.getText().toString());
                params.put("client_unitid", extras.getString("unit_id"));
                params.put("client_type", spinner_salutes.getText().toString());
                params.put("client_email", edt_ClientEmail.getText().toString());
                params.put("client_phone", edt_ClientPhone.getText().toString());
                params.put("client_idno", edt_Client_ID.getText().toString());
                params.put("client_home", edt_ClientResidence.getText().toString());
                params.put("lead", lead_id);
                params.put("client_pin", edt_KRA_PersonalDetails.getText().toString());

                return params;
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, ArrayList<DataPart>> getByteData() {
                // Adds at most one part per document: the PNG of the decoded bitmap when present,
                // else the raw bytes. With a timestamp of 123, an ID PDF is named "123pdf.pdf" and
                // a decoded PIN image "123pin.<ext>". The extension comes from the source URI's
                // MIME type, so the name can say jpg while the bytes are PNG.
                Map<String, DataPart> params1 = new HashMap<>();
                Map<String, ArrayList<DataPart>> params2 = new HashMap<>();
                ArrayList<DataPart> arrayList = new ArrayList<DataPart>();
                String postfixnew = String.valueOf(System.currentTimeMillis());
                ContentResolver cr = getActivity().getContentResolver();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                if(bitmap != null) {
                    String extension = mime.getExtensionFromMimeType(cr.getType(uri));
                    arrayList.add(new DataPart(postfixnew + "." + extension, getFileDataFromDrawable(bitmap)));
                }

                else if(uri != null) {
                    String extension = mime.getExtensionFromMimeType(cr.getType(uri));
                    arrayList.add(new DataPart(postfixnew + "pdf" + "." + extension, finalInputData1));
                }

                if(bitmapPIN != null) {
                    String extension = mime.getExtensionFromMimeType(cr.getType(uriPIN));
                    arrayList.add(new DataPart(postfixnew + "pin" + "." + extension, getFileDataFromDrawable(bitmapPIN)));
                }
                else if(uriPIN != null) {
                    String extension = mime.getExtensionFromMimeType(cr.getType(uriPIN));
                    arrayList.add(new DataPart(postfixnew + "pdfpin" + "." + extension, finalInputData));
                }


                // Every part goes under the single key "pic[]" as a list.
                params2.put("pic[]", arrayList);

                return params2;
            }
        };

        //adding the request to volley
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1f));
        if (getContext() != null) {
            // Replaces the queue made in onViewCreated with a new one for this upload; its cache
            // is cleared before the request is added.
            queue = Volley.newRequestQueue(getContext());
        }
        queue.getCache().clear();
        queue.add(volleyMultipartRequest);
    }

    /*
     * Compresses the given Bitmap as PNG
     * and returns the resulting bytes
     * for sending to the server
     * */

    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value of 80.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private void uploadPDF(String title, final Uri pdfUri) {
        // Reads pdfUri fully and posts it as a single "pic" part with the same form fields as the
        // other submissions. A missing or unreadable file is only printed and nothing is queued. A
        // successful reply just clears the queue's cache, and no dialog is shown.
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(pdfUri);
            final byte[] finalInputData = getBytes(inputStream);
            VolleyMultipartRequestPdf volleyMultipartRequestPdf = new VolleyMultipartRequestPdf(Request.Method.POST, upload_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            queue.getCache().clear();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // NoConnectionError is tested before NetworkError, its Volley
                            // superclass, so it keeps its own message.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                                }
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
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    params.put("user_id", extras.getString("user_id"));
                    params.put("project_id", extras.getString("project_id"));
                    params.put("client_name", edt_ClientName.getText().toString());
                    params.put("client_unitid", extras.getString("unit_id"));
                    params.put("client_type", spinner_salutes.getText().toString());
                    params.put("client_email", edt_ClientEmail.getText().toString());
                    params.put("client_phone", edt_ClientPhone.getText().toString());
                    params.put("client_idno", edt_Client_ID.getText().toString());
                    params.put("client_home", edt_ClientResidence.getText().toString());
                    params.put("lead", lead_id);
                    params.put("client_pin", edt_KRA_PersonalDetails.getText().toString());

                    return params;
                }

                @Override
                protected Map<String, VolleyMultipartRequestPdf.DataPart> getByteData() {
                    Map<String, VolleyMultipartRequestPdf.DataPart> params = new HashMap<>();
                    // Part name is the current millisecond count plus the extension from the MIME
                    // type of the ID attachment field.
                    long imagename = System.currentTimeMillis();
                    ContentResolver cr = activity.getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String extension = mime.getExtensionFromMimeType(cr.getType(uri));
                    params.put("pic", new VolleyMultipartRequestPdf.DataPart(imagename + "." + extension, finalInputData));
                    return params;
                }
            };

            volleyMultipartRequestPdf.setRetryPolicy(new DefaultRetryPolicy(0,
                    1,
                    1f));
            if (getContext() != null) {
                queue = Volley.newRequestQueue(getContext());
            }
            queue.add(volleyMultipartRequestPdf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] getBytes(InputStream inputStream) throws IOException {
        // Copies the stream into memory 1 KB at a time until read returns -1; a 2500-byte file
        // usually takes reads of 1024, 1024 and 452 bytes. The stream is not closed here.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }


    private void getspinnersalutes() {
        // Fixed client types for the autocomplete; the typed or chosen text is sent as
        // client_type.
        String[] arr = new String[]{"Individual", "Company"};

        if (getContext() != null) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (getContext(), android.R.layout.simple_list_item_1, arr);
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_salutes.setAdapter(spinnerArrayAdapter);
        }

    }

    private void getleadnames() {
        // POSTs agent_id (the user_id argument) and expects
        // {"agent_leads":[{"in_fname","in_phone","in_id"}]}. Each lead becomes a "name (phone)"
        // label whose id goes into leadHashmap.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getleadsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressLoadingleadname);
                // The loading bar is hidden on any reply, before parsing; on a network error it
                // stays visible.
                pb.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.getJSONArray("agent_leads");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        String leadnames = o.getString("in_fname");
                        String leadnumber = o.getString("in_phone");
                        String lead_ids = o.getString("in_id");
                        leadnameArray.add(leadnames + " (" + leadnumber + ")");
                        // Two leads with the same name and phone give the same label: the list
                        // shows it twice, and the map keeps only the later id.
                        leadHashmap.put(leadnames + " (" + leadnumber + ")", lead_ids);

                    }


                    // A JSONException midway leaves earlier labels in the lists, but the adapter
                    // is never set, so no suggestions appear.
                    if (getContext() != null) {
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                                (getContext(), android.R.layout.simple_list_item_1, leadnameArray);
                        spinnerArrayAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_leadnames.setAdapter(spinnerArrayAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Displaying the error message on toast
                if (getContext() != null) {
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", extras.getString("user_id"));

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1f));
        // Uses queue, so onViewCreated must have created it before this call.
        queue.add(stringRequest);
    }

    /**
     * Plain form POST of the client fields with no files, used when no attachment exists. On
     * success it notifies the host, saves the reply and selects the third tab; on error it only
     * dismisses the dialog.
     */
    private void sendClientInfo() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Submitting..");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, sendClientsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (listener == null) {
                    return; // the sale screen was closed while the post was in flight
                }
                // The host hears "sent" before parsing, so a reply that is not JSON still counts
                // as sent, but nothing is stored and the tab does not change.
                listener.onInputBSent("sent");
                try {
                    JSONObject obj = new JSONObject(response);

                    TextView debuggerNewclient = (TextView) view.findViewById(R.id.textdebugNewclient);
                    debuggerNewclient.setText(obj.toString());
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE).edit();
                    editor.putString("info", obj.toString());
                    editor.putString("client_name", obj.getString("client_name"));

                    // commit writes synchronously, unlike the apply used in the multipart path.
                    editor.commit();

                    TabLayout tl = (TabLayout) getActivity().findViewById(R.id.tab_layout_SalesProcess);
                    tl.getTabAt(2).select();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Same fields as the multipart request; values are read from the views when Volley
                // builds the body.
                Map<String, String> params = new HashMap<>();

                params.put("user_id", extras.getString("user_id"));
                params.put("project_id", extras.getString("project_id"));
                params.put("client_name", edt_ClientName.getText().toString());
                params.put("client_unitid", extras.getString("unit_id"));
                params.put("client_type", spinner_salutes.getText().toString());
                params.put("client_email", edt_ClientEmail.getText().toString());
                params.put("client_phone", edt_ClientPhone.getText().toString());
                params.put("client_idno", edt_Client_ID.getText().toString());
                params.put("client_home", edt_ClientResidence.getText().toString());
                params.put("lead", lead_id);
                params.put("client_pin", edt_KRA_PersonalDetails.getText().toString());

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1f));
        queue.add(stringRequest);
    }


    private void setSpinner() {
        // Fixed choices for the unit-state and salute spinners, with "Select" at position 0 in
        // both lists.
        String[] arr = new String[]{"Select", "OPEN", "BLOCKED"};

        if (getContext() != null) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                    (getContext(), android.R.layout.simple_list_item_1, arr);
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUnitState.setAdapter(spinnerArrayAdapter);

            String[] arr1 = new String[]{"Select", "Mr", "Mrs", "Ms", "Co", "Dr", "Rev", "Bp", "Prof"};

            ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>
                    (getContext(), android.R.layout.simple_list_item_1, arr1);
            spinnerArrayAdapter1
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSalute.setAdapter(spinnerArrayAdapter1);
        }

    }

    private void initializeEdittexts() {
        // Binds every edit text once. The submissions read only name, email, phone, ID number,
        // residence and the KRA field, while validate also reads unit price and next-of-kin email.
        edt_UnitPrice = (EditText) getView().findViewById(R.id.edt_unitPrice_PersonalDetails);
        edt_ClientName = (EditText) getView().findViewById(R.id.edt_Name_PersonalDetails);
        edt_ClientEmail = (EditText) getView().findViewById(R.id.edt_Email_PersonalDetails);
        edt_ClientPhone = (EditText) getView().findViewById(R.id.edt_Phone_PersonalDetails);
        edt_Client_ID = (EditText) getView().findViewById(R.id.edt_ID_PersonalDetails);
        edt_ClientResidence = (EditText) getView().findViewById(R.id.edt_Residence_PersonalDetails);

        edt_KinName = (EditText) getView().findViewById(R.id.edt_NextOfKin_Name_PersonalDetails);
        edt_KinRelation = (EditText) getView().findViewById(R.id.edt_NextOfKin_Relationship_PersonalDetails);
        edt_KinEmail = (EditText) getView().findViewById(R.id.edt_NextOfKin_Email_PersonalDetails);
        edt_KinPhone = (EditText) getView().findViewById(R.id.edt_NextOfKin_Phone_PersonalDetails);

        edtPurchaserAdv = (EditText) getView().findViewById(R.id.edt_Advocate_MorePersonalDetails);

        edt_WorkPlace = (EditText) getView().findViewById(R.id.edt_WorkPlace_MorePersonalDetails);
        edt_WorkPhone = (EditText) getView().findViewById(R.id.edt_WorkPhone_MorePersonalDetails);
        edt_WorkTitle = (EditText) getView().findViewById(R.id.edt_WorkTitle_MorePersonalDetails);
        edt_WorkAddress = (EditText) getView().findViewById(R.id.edt_P_OBOX_MorePersonalDetails);
        edt_WorkCode = (EditText) getView().findViewById(R.id.edt_CODE_MorePersonalDetails);
        edt_WorkTown = (EditText) getView().findViewById(R.id.edt_Town_MorePersonalDetails);
        edt_WorkCountry = (EditText) getView().findViewById(R.id.edt_Country_MorePersonalDetails);

        edt_ContactName = (EditText) getView().findViewById(R.id.edt_ContactName_MorePersonalDetails);
        edt_ContactEmail = (EditText) getView().findViewById(R.id.edt_ContactEmail_MorePersonalDetails);
        edt_ContactPhone = (EditText) getView().findViewById(R.id.edt_ContactPhone_MorePersonalDetails);

    }

    private boolean validate() {
        // Requires non-empty client name, email, phone, ID number and lead text. Whitespace counts
        // as content, so "  " passes this check.
        if (!edt_ClientName.getText().toString().isEmpty() && !edt_ClientEmail.getText().toString().isEmpty()
                && !edt_ClientPhone.getText().toString().isEmpty() && !edt_Client_ID.getText().toString().isEmpty()
            && !spinner_leadnames.getText().toString().isEmpty()) {
            // The client email must be well formed, and so must the next-of-kin email when one is
            // given.
            if (Patterns.EMAIL_ADDRESS.matcher(edt_ClientEmail.getText().toString()).matches() && (edt_KinEmail.getText().toString().isEmpty() || Patterns.EMAIL_ADDRESS.matcher(edt_KinEmail.getText().toString()).matches())) {
                return true;
            } else {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Enter Right Email", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        } else {
            // Only reached when a required field is empty. Each empty one is flagged, and unit
            // price is flagged here too, although it is not part of the passing condition above.
            if (edt_ClientName.getText().toString().isEmpty()) {
                edt_ClientName.setError("Can't Be Empty");
            }
            if (edt_ClientEmail.getText().toString().isEmpty()) {
                edt_ClientEmail.setError("Can't Be Empty");
            }
            if (edt_ClientPhone.getText().toString().isEmpty()) {
                edt_ClientPhone.setError("Can't Be Empty");
            }
            if (edt_UnitPrice.getText().toString().isEmpty()) {
                edt_UnitPrice.setError("Can't Be Empty");
            }
            if (edt_Client_ID.getText().toString().isEmpty()) {
                edt_Client_ID.setError("Can't Be Empty");
            }

            if(spinner_leadnames.getText().toString().isEmpty()){
                spinner_leadnames.setError("Can't be empty");
            }

        }


        // Reached only from the empty-field branch; the email branch returns on its own.
        return false;
    }

    /**
     * POSTs with no parameters and expects {"pick":..., "leads":{"myleads":[{"in_fname"}]}}.
     * "pick" becomes the first spinner entry, followed by each lead name. Both outcomes dismiss
     * the shared progressDialog, so that field must be set before this runs.
     */
    private void getSpinnerInfo() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sales-portal.example/apps/sales/get_spinner_info.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject obj = object.getJSONObject("leads");
                            JSONArray jsonArray = obj.getJSONArray("myleads");
                            // Appends to leadListArray without clearing it; onViewCreated makes a
                            // fresh list first, so one call per view gives one set of entries.
                            leadListArray.add(object.getString("pick"));

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj1 = jsonArray.getJSONObject(i);
                                String lead_name = obj1.getString("in_fname");

                                leadListArray.add(lead_name);

                            }
                            try {
                                // toArray reuses the array when it is large enough, and the sized
                                // array guarantees that.
                                arr = new String[leadListArray.size()];

                                arr = leadListArray.toArray(arr);
                                if (getContext() != null) {
                                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                                            (getContext(), android.R.layout.simple_list_item_1, arr);
                                    spinnerArrayAdapter
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinnerSelectLead.setAdapter(spinnerArrayAdapter);
                                }
                            } catch (NullPointerException e) {

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Displaying the error message on toast
                        if (getContext() != null) {
                            Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1f));

        // Adding the StringRequest object into requestQueue.
        getQueue.add(stringRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Fragment_New_Client_Listener) {
            listener = (Fragment_New_Client_Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentAListener");
        }
    }

    /**
     * Set in onAttach and cleared in onDetach; response callbacks test it for null before use.
     */
    private Fragment_New_Client_Listener listener;

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this lets replies that arrive after detach return early instead of calling into
        // a gone host.
        listener = null;
    }

    /**
     * Both submission paths call onInputBSent with "sent" once the server accepts the client's
     * details.
     */
    public interface Fragment_New_Client_Listener {
        void onInputBSent(CharSequence input);
    }


}

/*
 * Builds the home screen for a logged-in user. A single login POST, built from the launching
 * intent's email and password, returns JSON. firstSetup turns that JSON into the welcome text, an
 * image slider and a view flipper, and stores the campaigns, agent id and access level. Only when
 * that answer arrives are the four tab fragments created, given the credentials and one shared
 * floating action button, and attached to the tabs, so the methods that use the fragment fields or
 * the button expect that response to have been handled. Fragments read stored data back through
 * getMyData and the send getters, and report button changes through removeButton and
 * removeButtonCampaign, whose flags the page listener reads. Picker callbacks and sendDatas
 * forward results to the follow-up dialog and the Follow Up fragment, found by tag.
 */
package com.qualator.rochman;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agent_Profile extends AppCompatActivity implements New_Follow_Up_Dialog.SendMessage, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, Fragment_Leads.RemoveButton, Fragment_Campaigns.RemoveButtonCampain, NavigationView.OnNavigationItemSelectedListener {

    private Toast backToast;
    private long backPressedTime;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    TextView textAgentName, txtloading;
    ViewFlipper viewFlipperOne;
    private float initialX;
    FloatingActionButton mSharedFab;

     /**
      * Filled from the login response. access_level starts at "0", so the shared button stays
      * hidden and sendAccessLevel returns "0" until a response sets it. hits_campaigns holds the
      * campaigns object as JSON text.
      */
     String leads, hits_campaigns, agent_id, approvals, project_id,
            listings, zones, followup, projectNames, access_level = "0", alldata, listing_info;

    private Context mContext;
    RequestQueue queue;
    LinearLayout rootLayout;
    Toolbar toolbar;
    Bundle intent;
    private ViewPager mPager;
    /**
     * Static, so the slider position and page count are shared by every instance of this activity
     * in the process instead of being reset per instance.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    List<String> urls;
    Timer swipeTimer;
    public ArrayList<String> listLeads;
    /**
     * Handed out by getMyData. onCreate fills all six slots with empty strings so readers never
     * see null there, and firstSetup writes the campaigns JSON into slot 0.
     */
    String[] arraySend = new String[6];
    Fragment_Campaigns fragment1;
    Fragment_Leads fragment2;
    Fragment_Follow_Ups fragment3;
    Fragment_Approvals fragment_approvals;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Set by the fragments' callbacks. onPageSelected reads them to decide whether a fragment gets
     * the button through shareFab or sharesecondFab when its page is shown.
     */
    boolean removedButton = false, removedButtonCampaign =  false;
    ImageView imgSettings;
    JSONObject jsonfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent__profile);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_id);
        viewPager = (ViewPager) findViewById(R.id.viewpager_id);

        viewFlipperOne = (ViewFlipper)findViewById(R.id.v_flipperOne);
        queue = Volley.newRequestQueue(this);
        mContext = this;
        urls = new ArrayList<>();
        listLeads = new ArrayList<>();

        textAgentName = (TextView) findViewById(R.id.textProjectName);
        txtloading = (TextView) findViewById(R.id.textLoadingAgentProfile);
        rootLayout = (LinearLayout) findViewById(R.id.lin_layout_agentProfile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imgSettings = (ImageView) findViewById(R.id.imgSettings);

        getSupportActionBar();

        arraySend[0] = "";
        arraySend[1] = "";
        arraySend[2] = "";
        arraySend[3] = "";
        arraySend[4] = "";
        arraySend[5] = "";

        // The extras must carry email, password and openChangePassword. A value of "yes" opens
        // settings with lockExit "yes" before the login data is loaded.
        intent = getIntent().getExtras();

        if(intent.getString("openChangePassword").equals("yes")){
            showSettings("yes");
        }
        // Only queues the request. The tabs and slider are built later in the response listener,
        // so the connectivity check below runs first and only warns; it does not stop the request.
        loadData();

        if (!checkInternetConnection()) {
            Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        // The empty listener exists only so the snackbar shows a CLOSE action, and
                        // tapping it dismisses the snackbar.
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        }

        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings("no");
            }
        });

    }

    /**
     * Must run after urls is filled, because NUM_PAGES is taken from its size here and the adapter
     * is given the same list.
     */
    private void setViewPager() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImage_Adapter(this ,urls));

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        final float density = getResources().getDisplayMetrics().density;


        // The indicator radius is 4 dp converted to pixels; on a screen with density 2.0 that is 8
        // px.
        indicator.setRadius(4 * density);
        NUM_PAGES =urls.size();

        // Auto start of viewpager
        final Handler handler = new Handler();
        // Wraps before advancing. With 3 images, ticks show pages 0, 1 and 2; then currentPage
        // equals 3, is reset to 0, and page 0 shows again.
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        // The TimerTask runs on the timer's own thread, so it posts Update to the Handler created
        // here on the main thread. The first tick comes after 4000 ms, then one every 3000 ms.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 4000, 3000);
        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps a manual swipe in place: the next tick continues from the page the user
                // picked.
                currentPage = position;
            }
        });

    }


    private long pressedTime;

    /**
     * Exits only when two presses come within 2000 ms. For example, a press at 10000 ms followed
     * by one at 11500 ms exits, since 12000 > 11500. The very first press only shows the hint,
     * because pressedTime starts at 0.
     */
    @Override
    public void onBackPressed() {
        if (pressedTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
        pressedTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // The slider's timer exists only once the login answer has set up the pager.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns true only when there is an active network that reports both available and connected.
     */
    public boolean checkInternetConnection() {
        // Get Connectivity Manager
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Details about the currently active default data network
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;

        } else {
            return false;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        this.getMenuInflater().inflate(R.menu.commission_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // My commission opens the commission dialog. Task manager is marked as handled but does
        // nothing. Any other item goes to the default handling.
        int id = item.getItemId();
        if(id == R.id.my_commission){

            Commission_Dialog commissionDialog = new Commission_Dialog();
            commissionDialog.show(getSupportFragmentManager(), "new commission");
            return true;
        }else if (id == R.id.task_manager){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadData(){


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/apps/sales/_updated_login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Runs on any successful response, even one whose body fails to parse below.
                txtloading.setVisibility(View.GONE);
                try {

                    // A body that is not a JSON object throws here and skips firstSetup. The tabs
                    // are still built afterwards, with access_level still "0".
                    JSONObject jsonObject = new JSONObject(s);
                    firstSetup(jsonObject.toString());



                } catch (JSONException e) {
                    e.printStackTrace();
                }


                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                fragment1 = new Fragment_Campaigns();
                fragment2 = new Fragment_Leads();
                fragment3 = new Fragment_Follow_Ups();
                fragment_approvals = new Fragment_Approvals();

                // Only the Listing and Leads fragments receive the login credentials.
                Bundle bundle = new Bundle();
                bundle.putString("email", intent.getString("email"));
                bundle.putString("password", intent.getString("password"));

                fragment1.setArguments(bundle);
                fragment2.setArguments(bundle);

                // This order fixes positions 0 to 3, which configureTabLayout, the position-2 tag
                // in sendDatas and onPageSelected all rely on.
                adapter.AddFragment(fragment1,"Listing");
                adapter.AddFragment(fragment2,"Leads");
                adapter.AddFragment(fragment3,"Follow Up");
                adapter.AddFragment(fragment_approvals,"Tasks");
                viewPager.setAdapter(adapter);
                // A limit of 5 with four pages keeps every page's fragment alive instead of
                // releasing the ones away from the current page.
                viewPager.setOffscreenPageLimit(5);

                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

                tabLayout.setupWithViewPager(viewPager);

                configureTabLayout();

                mSharedFab = (FloatingActionButton) findViewById(R.id.shared_fab);

                fragment3.shareFab(mSharedFab);
                fragment2.shareFab(mSharedFab);
                fragment1.shareFab(mSharedFab);
                 // Access levels "0" and "1" start with the button hidden; any other level starts
                 // with it shown.
                 if(access_level.equals("0")|| access_level.equals("1")){
                     mSharedFab.hide();
                 }else {
                     mSharedFab.show();
                 }


                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // On the Listing page the button is hidden first. It is shown again only
                        // when removedButtonCampaign is true, and in that case fragment1 receives
                        // it through sharesecondFab rather than shareFab. The other two fragments
                        // get null either way.
                        if (position == 0) {

                            mSharedFab.hide();
                            if (access_level.equals("0")) {
                                mSharedFab.hide();
                            } else if (access_level.equals("1")) {
                                mSharedFab.hide();
                            }
                            if (!removedButtonCampaign) {

                                mSharedFab.hide();

                                fragment3.shareFab(null);
                                fragment2.shareFab(null);
                                fragment1.shareFab(mSharedFab);
                            } else {

                                mSharedFab.show();

                                fragment3.shareFab(null);
                                fragment2.shareFab(null);
                                fragment1.sharesecondFab(mSharedFab);
                            }

                        } else if (position == 1) {
                            // On the Leads page the button is always shown. removedButton only
                            // selects whether fragment2 gets it through shareFab or
                            // sharesecondFab.
                            if (!removedButton) {
                                mSharedFab.show();

                                fragment3.shareFab(null);
                                fragment1.shareFab(null);
                                fragment2.shareFab(mSharedFab);
                            } else{

                                mSharedFab.show();
                                fragment3.shareFab(null);
                                fragment1.shareFab(null);
                                fragment2.sharesecondFab(mSharedFab);
                            }
                        } else if (position == 2) {
                            // The Follow Up and Tasks pages always hide the button.
                            mSharedFab.hide();
                        }
                         else {
                            mSharedFab.hide();

                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                txtloading.setText("No network");
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before the NetworkError branch to get the "No Network!" message.
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "No Network!", Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
                // Goes through the double-press back handling. It finishes the activity only if a
                // back press happened within the last 2000 ms; otherwise it shows the exit hint
                // and starts that 2000 ms window.
                Agent_Profile.this.onBackPressed();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST, taken from the same intent extras that are
                // later given to the fragments.
                Map <String, String> map = new HashMap<>();
                map.put("email", intent.getString("email"));
                map.put("password", intent.getString("password"));

                return map;
            }
        };

        // Passes a zero initial timeout to the policy, together with Volley's default retry count
        // and backoff multiplier.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        queue.add(stringRequest);

    }


    /**
     * Expects the keys username, media.media_links (an array of objects with media_link),
     * campaigns, agent_id and access_level. The first missing key ends parsing, and every field
     * after it keeps its earlier value.
     */
    private void firstSetup (String json){

        try {
            jsonfile = new JSONObject(json);

            String userName = jsonfile.getString("username");
            textAgentName.setText("Welcome, " + userName);

            JSONArray getMyMedia = jsonfile.getJSONObject("media").getJSONArray("media_links");
            for (int i = 0; i < getMyMedia.length(); i++){

                // Each link goes both into the pager's list and into a new flipper image, so both
                // show the same images in the same order.
                JSONObject imageObj = getMyMedia.getJSONObject(i);
                urls.add(imageObj.getString("media_link"));
                flipperImages(imageObj.getString("media_link"));
            }
            // Called only after the loop, so NUM_PAGES counts every link. If media parsing throws,
            // the slider and its timer are never set up.
            setViewPager();

            hits_campaigns = String.valueOf(jsonfile.getJSONObject("campaigns"));
            agent_id = jsonfile.getString("agent_id");
            access_level = jsonfile.getString("access_level");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so slot 0 may hold null when campaigns could not be
        // read.
        arraySend[0] = hits_campaigns;
    }


    /**
     * Returns the activity's own array, so a caller that changes an element changes what later
     * callers see.
     */
    public String[] getMyData(){
        return  arraySend;
    }


    public String sendCampaignsToNewLeads(){

        // Cleared first, so repeated calls do not pile up entries from earlier calls.
        listLeads.clear();
        try {
            JSONObject ob1Jsonobject = new JSONObject(hits_campaigns);
            JSONArray allCampaigns = ob1Jsonobject.getJSONArray("agent_campaigns");
            for (int j = 0; j < allCampaigns.length(); j++) {
                // A campaign missing camp_type or camp_id throws and ends the loop; the entries
                // added before it are kept.
                JSONObject campaignObj = allCampaigns.getJSONObject(j);
                String camp_type = campaignObj.getString("camp_type");
                String camp_id = campaignObj.getString("camp_id");
                listLeads.add(campaignObj.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ArrayList.toString joins the entries with ", " inside brackets. Two campaigns give
        // "[{...}, {...}]", which reads as JSON array text.
        return listLeads.toString();

    }

    public String sendProjectNames (){
        return projectNames;
    }


 public String sendListingInfoToNewLeads (){

        return  "";
 }

 public String sendAgentID()
 {
     // Null until firstSetup has read agent_id.
     return agent_id;
 }

 public String sendAccessLevel ()
 {
     return access_level;
 }



    /**
     * Each call adds one image, which Picasso loads in the background and scales to fit. Flipping
     * starts on the first call and shows a new image every 4000 ms.
     */
    public void flipperImages(String url){

        //flipping auto starts from here
        ImageView imageView = new ImageView(Agent_Profile.this);
            Picasso.with(this).load(url).fit().into(imageView);

            viewFlipperOne.addView(imageView);
            viewFlipperOne.setFlipInterval(4000);
            viewFlipperOne.setAutoStart(true);

            if (!viewFlipperOne.isFlipping()){
                viewFlipperOne.startFlipping();
            }
            viewFlipperOne.setInAnimation(this, android.R.anim.slide_in_left);
            viewFlipperOne.setOutAnimation(this, android.R.anim.slide_out_right);

    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        // A swipe compares the x position at touch down with the x position at touch up.
        switch (touchEvent.getAction()) {
            // when user first touches the screen we record the x coordinate
            case MotionEvent.ACTION_DOWN: {
                initialX = touchEvent.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float finalX = touchEvent.getX();
                // Moving left shows the next image and moving right shows the previous one.
                // Neither wraps: a swipe at the last image or the first image does nothing.
                if (initialX > finalX) {
                    if (viewFlipperOne.getDisplayedChild() == viewFlipperOne.getChildCount() - 1)
                        break;
                    viewFlipperOne.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
                    viewFlipperOne.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.slide_out_right));
                    viewFlipperOne.showNext();
                } else {
                    if (viewFlipperOne.getDisplayedChild() == 0)
                        break;
                    viewFlipperOne.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
                    viewFlipperOne.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right));
                    viewFlipperOne.showPrevious();
                }
                break;
            }
        }
        // Reports the touch as not consumed.
        return false;
    }

    /**
     * Public with a View parameter, matching what a layout onClick attribute requires. It opens
     * MainActivity and shows a toast.
     */
    public void logOutClicked(View view){
        Intent menuIntent = new Intent(this, MainActivity.class);
        startActivity(menuIntent);
        Toast.makeText(getApplicationContext(), "Logged Out", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void sendDatas(String data) {
        // The tag "android:switcher:<pager id>:2" names the fragment a FragmentPagerAdapter
        // created for page 2, which is Follow Up in the order set in loadData.
        Fragment_Follow_Ups follow_ups = (Fragment_Follow_Ups) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":2");

        follow_ups.displayReceivedData(data);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        //use the datepicker

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // format is the long, locale-dependent date text shown in the dialog. selectedDate below
        // is the fixed dd-MM-yyyy form.
        String format = DateFormat.getDateInstance(DateFormat.FULL).format(c.getTime());

        int year1= view.getYear();
        int month1= view.getMonth();
        int day= view.getDayOfMonth();

        Calendar calendar = Calendar.getInstance();

        calendar.set(year1, month1, day);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String selectedDate = sdf.format(calendar.getTime());

        // Finds the dialog by the tag "new follow_up", so it must have been shown under that tag
        // before the picker returns.
        New_Follow_Up_Dialog new_follow_up_dialog = (New_Follow_Up_Dialog) getSupportFragmentManager().findFragmentByTag("new follow_up");
        new_follow_up_dialog.displayReceivedData(format);
        new_follow_up_dialog.setReceivedDate(selectedDate);
    }


    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
//use the timepicker dialog
        New_Follow_Up_Dialog new_follow_up_dialog = (New_Follow_Up_Dialog) getSupportFragmentManager().findFragmentByTag("new follow_up");
        // Sends both a readable form and a zero-padded form: hour 9 and minute 5 give "Hour: 9
        // Minute: 5" and "09:05".
        new_follow_up_dialog.displayReceivedTimeData("Hour: " + hourOfDay + " Minute: " + minute, String.format("%02d:%02d", hourOfDay, minute));
    }



    /**
     * Sets icons by tab position, so it must run after setupWithViewPager has created the four
     * tabs.
     */
    private void configureTabLayout() {
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_baseline_approval_24);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_home_white_24dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_people_black_24dp);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_message_black_24dp);
    }

    @Override
    public void removeButton(String message) {

        // "buttonA" clears the flag, gives fragment2 the button through shareFab and uses the
        // normal size. "buttonR" sets the flag, uses sharesecondFab and the mini size. Any other
        // message is ignored.
        if(message.equals("buttonA")){
            removedButton = false;
            fragment3.shareFab(null);
            fragment1.shareFab(null);
            fragment2.shareFab(mSharedFab);
            mSharedFab.setSize(FloatingActionButton.SIZE_NORMAL);
        } else if (message.equals("buttonR")){
            removedButton = true;
            fragment3.shareFab(null);
            fragment1.shareFab(null);
            fragment2.sharesecondFab(mSharedFab);
            mSharedFab.setSize(FloatingActionButton.SIZE_MINI);
        }
    }

    @Override
    public void removeButtonCampaign(String message) {

        // The meaning is reversed from removeButton: here "buttonA" sets the flag and shows the
        // mini button through sharesecondFab, while "buttonR" clears the flag and hides the
        // normal-size button.
        if(message.equals("buttonA")){
            mSharedFab.show();
            removedButtonCampaign = true;
            fragment3.shareFab(null);
            fragment2.shareFab(null);
            fragment1.sharesecondFab(mSharedFab);
            mSharedFab.setSize(FloatingActionButton.SIZE_MINI);
        } else if (message.equals("buttonR")){
            mSharedFab.hide();
            removedButtonCampaign = false;
            fragment3.shareFab(null);
            fragment2.shareFab(null);
            fragment1.shareFab(mSharedFab);
            mSharedFab.setSize(FloatingActionButton.SIZE_NORMAL);
        }
    }


    public void launchCommissionDialog (View view){
        Commission_Dialog commissionDialog = new Commission_Dialog();
        commissionDialog.show(getSupportFragmentManager(), "new commission");
    }

    /**
     * lockExit is "yes" only when the activity was launched with openChangePassword set to "yes".
     * The callback shows any string the dialog returns as a toast.
     */
    private void showSettings(String lockExit) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialogFragment = Settings_Dialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("lockExit", lockExit);
        ((Settings_Dialog)dialogFragment).setCallback(new Settings_Dialog.Callback() {
            @Override
            public void onActionClick(String s) {
                Toast.makeText(Agent_Profile.this, s, Toast.LENGTH_SHORT).show();
            }
        });
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fm, "tag");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}

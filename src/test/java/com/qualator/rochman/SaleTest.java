/*
 * Takes a unit sale through SaleProcessActivity's three tabs: a new client with uploaded files,
 * existing clients picked from suggestions, and a payment plan. The tests check the stored
 * clients, unit states, payplans rows and toasts. pickedFile writes bytes into the app's pictures
 * folder and returns a FileProvider content Uri; pickDate drives the date dialog. editPlan opens
 * the screen in plan-editing mode, with a client id written to the client_info preferences. plan
 * and unit read records back. Tab 2 is the payment plan, and tests wait for it to be selected
 * after a client step.
 */
package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stub.Backend;

/** Selling a unit (SaleProcessActivity with Fragment_New_Client, Fragment_existing_client, Fragment_Payment_Plan). */
public class SaleTest extends StandInTest {

    /**
     * A small PDF-headed byte array uploaded as the PIN; only its stored name, ending in pin.pdf,
     * is checked.
     */
    private static final byte[] PIN_PDF = "%PDF-1.4\n% KRA PIN\n%%EOF\n".getBytes();

    /** A file in the app's pictures folder, as the picker hands it back: a content Uri of the app's FileProvider. */
    private static Uri pickedFile(Activity activity, String name, byte[] data) throws Exception {
        // The file must sit in a folder that the app's FileProvider paths cover, or getUriForFile
        // throws an IllegalArgumentException. The authority passed is the app's package name.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Files.write(file.toPath(), data);
        return FileProvider.getUriForFile(activity, "com.qualator.rochman", file);
    }

    /** Taps a date field of the plan and sets the date in the picker it opens. */
    private static void pickDate(SaleProcessActivity sale, View field, int year, int month, int day) throws Exception {
        // The picker is a DialogFragment tagged "date picker", awaited because its dialog exists
        // only after the tap is handled.
        field.performClick();
        waitFor(() -> ((DialogFragment) sale.getSupportFragmentManager().findFragmentByTag("date picker")).getDialog() != null);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog)
                ((DialogFragment) sale.getSupportFragmentManager().findFragmentByTag("date picker")).getDialog();
        // Months are zero-based as in DatePicker. Example: pickDate(sale, field, 2025, 5, 1) is
        // stored as 01-06-2025.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the fragment to go ensures the chosen date was applied before the next field
        // is set.
        waitFor(() -> sale.getSupportFragmentManager().findFragmentByTag("date picker") == null);
    }

    /** The unit's stored plan rows, each as "pay_date a_topay total_months". */
    private static List<String> plan(String unitId) throws Exception {
        // Rows keep their stored order, which the list comparisons depend on.
        List<String> rows = new ArrayList<>();
        JSONArray all = records("payplans");
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.getString("unit_id").equals(unitId)) rows.add(row.getString("pay_date") + " " + row.getString("a_topay") + " " + row.getString("total_months"));
        }
        return rows;
    }

    /**
     * A new client with an ID picture and a PIN PDF is stored, then a verified two-row plan; the
     * listing's sales tab then shows unit A1 as sold to that client.
     */
    @Test
    public void newClientWithIdAndPinThenVerifiedPaymentPlan() throws Exception {
        Listing_Info listing = openListing("1", "Riverside Heights", "2", "1");
        SaleProcessActivity sale = startSale(listing, "A1");
        Fragment_New_Client form = fillNewClient(sale, "Jane Doe", "jane@mail.example", "0700000001", "Hassan Ali (0733000008)");
        View v = form.getView();

        // the ID (a picture) and the PIN (a PDF) from the file picker
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        v.findViewById(R.id.btnUploadID).performClick();
        // Robolectric only records startActivityForResult, so the test takes the picker intent and
        // answers it with receiveResult.
        Intent pickId = shadowOf(sale).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickId.getAction());
        shadowOf(sale).receiveResult(pickId, Activity.RESULT_OK, new Intent().setData(pickedFile(sale, "id.png", png.toByteArray())));
        // a photo taken instead and then cancelled keeps the picked ID
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(sale.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(sale.getPackageManager()).addIntentFilterForActivity(camera, capture);
        v.findViewById(R.id.btnTakePicture).performClick();
        shadowOf(sale).receiveResult(shadowOf(sale).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        v.findViewById(R.id.btnUploadPIN).performClick();
        Intent pickPin = shadowOf(sale).getNextStartedActivityForResult().intent;
        shadowOf(sale).receiveResult(pickPin, Activity.RESULT_OK, new Intent().setData(pickedFile(sale, "pin.pdf", PIN_PDF)));
        // The visible PIN label shows the PDF was accepted.
        assertEquals(View.VISIBLE, v.findViewById(R.id.textPIN_personal_details).getVisibility());

        v.findViewById(R.id.btnNext_PersonalDetails).performClick();
        TabLayout tabs = sale.findViewById(R.id.tab_layout_SalesProcess);
        // Next stores the client and then moves to tab 2, the payment plan.
        waitFor(() -> tabs.getSelectedTabPosition() == 2);
        JSONArray clients = records("clients");
        JSONObject client = clients.getJSONObject(clients.length() - 1);
        assertEquals("Jane Doe", client.getString("client_name"));
        // The lead picked from the suggestions is stored by its id, 8. Unit A1 of listing 1 is
        // stored as client_unitid 101.
        assertEquals("8", client.getString("lead"));
        assertEquals("101", client.getString("client_unitid"));
        JSONArray files = client.getJSONArray("files");
        // Exactly two files are stored, the ID first. Only the PIN's stored name is checked to
        // keep the picked file's name.
        assertEquals(2, files.length());
        assertTrue(files.getString(0), files.getString(0).endsWith(".png"));
        assertTrue(files.getString(1), files.getString(1).endsWith("pin.pdf"));
        // The uploaded PIN must be retrievable through Backend.file under the client_files folder.
        assertNotNull(Backend.file("/apps/sales/client_files/" + files.getString(1)));

        // the payment plan: 20% on 1 June, then 5,200,000 over 12 months from 1 July
        Fragment_Payment_Plan planTab = (Fragment_Payment_Plan) sale.getSupportFragmentManager().findFragmentByTag("payment_plan");
        assertTrue(planTab.isVisible());
        View p = planTab.getView();
        // Initial payment: 20% due on 1 June. With the unit worth 6,500,000, as the toast below
        // shows, that is 1,300,000.
        pickDate(sale, p.findViewById(R.id.editdate_initial), 2025, 5, 1);
        ((EditText) p.findViewById(R.id.editmonths_initial)).setText("1");
        ((EditText) p.findViewById(R.id.editpercentage_initial)).setText("20");
        p.findViewById(R.id.btn_create_new_row).performClick();
        // The added row's views get the plain ids 1, 2 and 3 for date, amount and months. The
        // amount field reformats typed digits with thousands separators.
        pickDate(sale, p.findViewById(1), 2025, 6, 1);
        ((EditText) p.findViewById(2)).setText("5200000");
        assertEquals("5,200,000", ((EditText) p.findViewById(2)).getText().toString());
        ((EditText) p.findViewById(3)).setText("12");
        View send = p.findViewById(R.id.btn_sendpayplan);
        // Send stays hidden until the plan is verified.
        assertEquals(View.GONE, send.getVisibility());
        p.findViewById(R.id.btn_verifypayplan).performClick();
        LinearLayout payDates = p.findViewById(R.id.lin_verifiedPlan);
        // Verification lists 13 pay dates: the initial one plus 12 monthly ones.
        waitFor(() -> send.getVisibility() == View.VISIBLE && payDates.getChildCount() == 13);

        send.performClick();
        // The toast sums the plan as a double: 1,300,000 + 5,200,000 = 6500000.0.
        assertEquals("Total Added: 6500000.0", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "PaymentPlan Added".equals(ShadowToast.getTextOfLatestToast()) && plan("101").size() == 2);
        assertEquals(Listing_Info.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
        // Dates are stored as dd-MM-yyyy, amounts as whole numbers, and months as typed.
        assertEquals(Arrays.asList("01-06-2025 1300000 1", "01-07-2025 5200000 12"), plan("101"));

        // back on the listing, the units reload
        endSale(listing, sale);
        // After the sale closes, the listing's sales tab reloads and unit A1 shows the client's
        // name. Its state reads SOLD, and the sold total reads 3.
        Fragment_Sales sales = listingTab(listing, 0);
        waitFor(() -> ((TextView) unitCard(sales, "A1").findViewById(R.id.text_client_name_sales)).getText().toString().equals("Jane Doe"));
        assertEquals("SOLD", ((TextView) unitCard(sales, "A1").findViewById(R.id.text_unit_state_sales)).getText().toString());
        assertEquals("3 SOLD", ((TextView) sales.getView().findViewById(R.id.text_sold_sales)).getText().toString());
    }

    /**
     * A lead typed in, not picked from the suggestions, does not block the client; the client is
     * stored with an empty lead.
     */
    @Test
    public void newClientWithATypedLeadIsStoredWithoutOne() throws Exception {
        SaleProcessActivity sale = startSale(openListing("1", "Riverside Heights", "2", "1"), "A1");
        View v = sale.getSupportFragmentManager().findFragmentByTag("new_client").getView();
        ((EditText) v.findViewById(R.id.edt_Name_PersonalDetails)).setText("Jane Doe");
        ((EditText) v.findViewById(R.id.edt_Email_PersonalDetails)).setText("jane@mail.example");
        ((EditText) v.findViewById(R.id.edt_Phone_PersonalDetails)).setText("0700000001");
        ((EditText) v.findViewById(R.id.edt_ID_PersonalDetails)).setText("30000001");
        ((EditText) v.findViewById(R.id.spinner_leadnames)).setText("Hassan Ali");
        v.findViewById(R.id.btnNext_PersonalDetails).performClick();
        // There were four clients before, so the new one is the fifth record, at index 4.
        waitFor(() -> records("clients").length() == 5);
        assertEquals("Jane Doe", records("clients").getJSONObject(4).getString("client_name"));
        assertEquals("", records("clients").getJSONObject(4).getString("lead"));
        waitFor(() -> ((TabLayout) sale.findViewById(R.id.tab_layout_SalesProcess)).getSelectedTabPosition() == 2);
    }

    /** The sale screen as Fragment_Sales opens it to edit a unit's stored plan, its client stored by an earlier sale. */
    private static SaleProcessActivity editPlan(String unitName, String unitValue, String unitId) {
        // edit_payplan is passed as an empty string alongside the unit's name, value and id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleProcessActivity.class).putExtra("user_id", "1")
                .putExtra("project_id", "1").putExtra("project_name", "Riverside Heights").putExtra("unit_name", unitName)
                .putExtra("unit_value", unitValue).putExtra("unit_id", unitId).putExtra("edit_payplan", "");
        SaleProcessActivity sale = Robolectric.buildActivity(SaleProcessActivity.class, intent).setup().get();
        // commit writes the value synchronously, so the client id is in place before the plan tab
        // is selected. It is stored as JSON whose client_id is a bracketed list string.
        sale.getSharedPreferences("client_info", Context.MODE_PRIVATE).edit().putString("info", "{\"client_id\":\"[1]\"}").commit();
        ((TabLayout) sale.findViewById(R.id.tab_layout_SalesProcess)).getTabAt(2).select();
        return sale;
    }

    /**
     * A2's stored plan loads with its percentages worked out; after the months change, the whole
     * plan is stored again as two rows.
     */
    @Test
    public void storedPlanIsEditedAndSentWhole() throws Exception {
        SaleProcessActivity sale = editPlan("A2", "6000000", "102");
        View p = sale.getSupportFragmentManager().findFragmentByTag("payment_plan").getView();
        // View id 4, the loaded row's percentage field, exists only once the stored rows are
        // loaded.
        waitFor(() -> p.findViewById(4) != null);
        // A2 is worth 6,000,000: the initial 1,500,000 is 25%, and the loaded row's 4,500,000 is
        // the rest.
        assertEquals("25", ((EditText) p.findViewById(R.id.editpercentage_initial)).getText().toString());
        assertEquals("4,500,000", ((EditText) p.findViewById(2)).getText().toString());
        ((EditText) p.findViewById(3)).setText("24");
        p.findViewById(R.id.btn_sendpayplan).performClick();
        // the stored plan is deleted, then the initial payment and the loaded row are sent again
        waitFor(() -> "PaymentPlan Added".equals(ShadowToast.getTextOfLatestToast()) && plan("102").size() == 2);
        // Only the second row's months changed, to 24; its date and amount are kept.
        assertEquals(Arrays.asList("01-03-2025 1500000 1", "01-04-2025 4500000 24"), plan("102"));
    }

    /**
     * With shares of 2%, 29% and 69%, the plan sums to the unit's value even with rounding. B2's
     * stored shares are not whole percentages, so they are sent as amounts.
     */
    @Test
    public void storedPlanTakesANewRowAndKeepsUnevenShares() throws Exception {
        // shares of 2%, 29% and, on a row added to the loaded ones, 69% add up despite rounding
        SaleProcessActivity sale = editPlan("A2", "6000000", "102");
        View p = sale.getSupportFragmentManager().findFragmentByTag("payment_plan").getView();
        waitFor(() -> p.findViewById(4) != null);
        ((EditText) p.findViewById(R.id.editpercentage_initial)).setText("2");
        ((EditText) p.findViewById(4)).setText("29");
        // The row added after the loaded one takes ids 5 to 8: date, amount, months, percentage.
        p.findViewById(R.id.btn_create_new_row).performClick();
        pickDate(sale, p.findViewById(5), 2025, 4, 1);
        ((EditText) p.findViewById(7)).setText("12");
        ((EditText) p.findViewById(8)).setText("69");
        p.findViewById(R.id.btn_sendpayplan).performClick();
        waitFor(() -> plan("102").size() == 3);
        // 69% of 6,000,000 in floating point is 4139999.9999999995, which is stored unrounded.
        // Zero-based month 4 gives the date 01-05-2025.
        assertEquals("01-05-2025 4139999.9999999995 12", plan("102").get(2));

        // unit B2's stored 37.5% and 62.5% are no whole percentages: they go back as their amounts
        SaleProcessActivity b2 = editPlan("B2", "8000000", "106");
        View p2 = b2.getSupportFragmentManager().findFragmentByTag("payment_plan").getView();
        waitFor(() -> p2.findViewById(4) != null);
        // B2's stored share is 37.5%, not a whole percentage, so the field stays empty and the
        // row's amount is used.
        assertEquals("", ((EditText) p2.findViewById(4)).getText().toString());
        p2.findViewById(R.id.btn_sendpayplan).performClick();
        // 3,000,000 + 5,000,000 = 8,000,000, B2's full value.
        assertEquals("Total Added: 8000000.0", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "PaymentPlan Added".equals(ShadowToast.getTextOfLatestToast()) && plan("106").size() == 2);
        assertEquals(Arrays.asList("01-02-2025 3000000 1", "01-03-2025 5000000 10"), plan("106"));
    }

    /**
     * Both client steps are sent, then both fragments are removed before their replies arrive.
     */
    @Test
    public void clientsSentAsTheSaleScreenClosesAreStoredWithoutACrash() throws Exception {
        SaleProcessActivity sale = startSale(openListing("2", "Kilimani Gardens", "1", "2"), "G1");
        Fragment form = fillNewClient(sale, "Jane Doe", "jane@mail.example", "0700000001", "Alice Mutua (0733000001)");
        Fragment existing = sale.getSupportFragmentManager().findFragmentByTag("existing_client");
        MultiAutoCompleteTextView picked = existing.getView().findViewById(R.id.spinner_clients);
        waitFor(() -> picked.getAdapter() != null && picked.getAdapter().getCount() == 3);
        pick(picked, "Mary Njeri (0722100001)");
        form.getView().findViewById(R.id.btnNext_PersonalDetails).performClick();
        existing.getView().findViewById(R.id.btnsubmit_existingclient).performClick();
        // the screen goes before the answers arrive
        sale.getSupportFragmentManager().beginTransaction().remove(form).remove(existing).commitNow();
        // The replies still land: five clients, and unit 201 in state 2.
        waitFor(() -> records("clients").length() == 5 && unit("201").getString("hs_state").equals("2"));
        // The sleep and main-looper idle let late reply callbacks run against the removed
        // fragments; any exception there fails the test.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Three clients are picked, one is deleted from the text, and the rest are attached to unit
     * 201, which becomes state 2 under agent 1.
     */
    @Test
    public void existingClients() throws Exception {
        Listing_Info listing = openListing("2", "Kilimani Gardens", "1", "2");
        SaleProcessActivity sale = startSale(listing, "G1");
        ((TabLayout) sale.findViewById(R.id.tab_layout_SalesProcess)).getTabAt(1).select();
        View v = sale.getSupportFragmentManager().findFragmentByTag("existing_client").getView();
        MultiAutoCompleteTextView picked = v.findViewById(R.id.spinner_clients);
        waitFor(() -> picked.getAdapter() != null && picked.getAdapter().getCount() == 3);
        pick(picked, "Samuel Kiptoo (0722100004)");
        pick(picked, "Mary Njeri (0722100001)");
        pick(picked, "John Mwangi (0722100002)");
        // the last pick is deleted from the field again
        picked.setText("Samuel Kiptoo (0722100004), Mary Njeri (0722100001), ");
        v.findViewById(R.id.btnsubmit_existingclient).performClick();
        TabLayout tabs = sale.findViewById(R.id.tab_layout_SalesProcess);
        // Submitting moves straight to tab 2, with no wait.
        assertEquals(2, tabs.getSelectedTabPosition());
        waitFor(() -> unit("201").getString("hs_state").equals("2"));
        assertEquals("1", unit("201").getString("agent_id"));
        JSONArray clients = records("clients");
        assertTrue(clients.getJSONObject(0).getJSONArray("units").toString().contains("201"));
        // Record 1 keeps only unit 106, so unit 201 was not added to it.
        assertEquals("[\"106\"]", clients.getJSONObject(1).getJSONArray("units").toString());
        assertTrue(clients.getJSONObject(3).getJSONArray("units").toString().contains("201"));
        // The activity sets RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(sale).getResultCode());
    }

    /**
     * Each tab refuses incomplete input, and nothing is stored: no client, no unit state change,
     * no plan rows, and no activity started.
     */
    @Test
    public void incompleteSalesAreRefused() throws Exception {
        Listing_Info listing = openListing("1", "Riverside Heights", "2", "1");
        SaleProcessActivity sale = startSale(listing, "A1");
        TabLayout tabs = sale.findViewById(R.id.tab_layout_SalesProcess);

        // a new client needs the required fields, then a well-formed email
        View v = sale.getSupportFragmentManager().findFragmentByTag("new_client").getView();
        v.findViewById(R.id.btnNext_PersonalDetails).performClick();
        assertEquals("Enter all required fields!", ShadowToast.getTextOfLatestToast());
        assertEquals("Can't Be Empty", ((EditText) v.findViewById(R.id.edt_Name_PersonalDetails)).getError().toString());
        fillNewClient(sale, "Jane Doe", "jane-at-mail", "0700000001", "Hassan Ali (0733000008)");
        v.findViewById(R.id.btnNext_PersonalDetails).performClick();
        // showedToast checks every toast shown, since another toast may have come after this one.
        assertTrue(ShadowToast.showedToast("Enter Right Email"));

        // existing clients must be picked from the suggestions
        tabs.getTabAt(1).select();
        View e = sale.getSupportFragmentManager().findFragmentByTag("existing_client").getView();
        MultiAutoCompleteTextView picked = e.findViewById(R.id.spinner_clients);
        // Only one client is suggested for this listing.
        waitFor(() -> picked.getAdapter() != null && picked.getAdapter().getCount() == 1);
        e.findViewById(R.id.btnsubmit_existingclient).performClick();
        assertEquals("Please Select At least One", ShadowToast.getTextOfLatestToast());
        // A name typed in the picked format is refused because it was not chosen from the
        // suggestions.
        picked.setText("Lucy Akinyi (0722100003), ");
        e.findViewById(R.id.btnsubmit_existingclient).performClick();
        assertEquals("Enter existing client or Add a new one", ShadowToast.getTextOfLatestToast());

        // a plan that does not add up to the unit's value is not sent
        tabs.getTabAt(2).select();
        View p = sale.getSupportFragmentManager().findFragmentByTag("payment_plan").getView();
        ((EditText) p.findViewById(R.id.editamount_initial)).setText("6400000");
        ((EditText) p.findViewById(R.id.editmonths_initial)).setText("1");
        p.findViewById(R.id.btn_verifypayplan).performClick();
        waitFor(() -> p.findViewById(R.id.btn_sendpayplan).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.btn_sendpayplan).performClick();
        assertEquals("Total Added: 6400000.0", ShadowToast.getTextOfLatestToast());
        assertEquals(4, records("clients").length());
        assertEquals("1", unit("101").getString("hs_state"));
        assertTrue(plan("101").isEmpty());
        assertNull(shadowOf(sale).getNextStartedActivity());
    }

    /**
     * Unlike record, this throws when the unit is missing, so inside waitFor a missing unit just
     * leads to another attempt.
     */
    private static JSONObject unit(String id) throws Exception {
        JSONArray units = records("units");
        for (int i = 0; i < units.length(); i++) if (units.getJSONObject(i).getString("hs_id").equals(id)) return units.getJSONObject(i);
        throw new AssertionError("no unit " + id);
    }
}

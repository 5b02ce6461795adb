/*
 * Drives the signed-in agent's Follow Up tab through Robolectric and checks its rows, the message
 * bottom sheet a row opens, the attachment preview, and the DownloadManager request queued from
 * the sheet's download control. Rows are read with the Leads tab test's texts and rowAt helpers
 * after a forced layout. The tab's fragment is found by the pager's switcher tag. One test
 * enlarges the backend seed before signing in, so paging and the quiet-days sort have more rows
 * than one page holds.
 */
package com.qualator.rochman;

import static com.qualator.rochman.FollowUpTest.followUpTabList;
import static com.qualator.rochman.LeadsTabTest.rowAt;
import static com.qualator.rochman.LeadsTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.Backend;

/** The Follow Up tab (Fragment_Follow_Ups): the agent's follow-ups, more, sorting, a message and its attachment. */
public class FollowUpTabTest extends StandInTest {

    @Test
    public void followUpTabListsFollowUpsAndOpensAMessageWithItsAttachment() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        // followUpTabList selects the third tab first, so its fragment and list exist before they
        // are read. The list fills later, which is why the row count is awaited rather than
        // asserted at once.
        RecyclerView list = followUpTabList(profile);
        // Grace's follow-ups, newest first
        waitFor(() -> texts(list, R.id.text_name_follow_up).size() == 5);
        assertEquals(Arrays.asList("Carol Wambui", "Alice Mutua", "Brian Ochieng", "Alice Mutua", "Dennis Kiprono"), texts(list, R.id.text_name_follow_up));
        // With only five follow-ups everything fits on one page, so the more button stays hidden.
        // The third test shows it appearing once there are over a hundred.
        assertEquals(View.GONE, tab(profile).findViewById(R.id.extendbtnmorefollowUps).getVisibility());

        // Position 1 is the second row, whose follow-up carries an image. Tapping a row opens its
        // message in a dialog, which the next line takes as the latest one shown.
        rowAt(list, 1).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Site visit done, photo attached.", text(sheet, R.id.textMessageBottomSheet));
        assertEquals("By: Grace Wanjiru", text(sheet, R.id.textauthorMessageBottomSheet));
        // the attached photo is shown from the stand-in's file
        ImageView preview = sheet.findViewById(R.id.image_bottom_sheet);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Picasso's drawable replaces the placeholder once the file has come
        waitFor(() -> preview.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // Tapping download both shows a toast and queues exactly one request, whose URI and MIME
        // type follow the attachment's file name and kind.
        sheet.findViewById(R.id.txt_download_message_bottomsheet).performClick();
        assertEquals("Downloading", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) profile.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals("https://sales-crm-apps.example/lead_files/site_visit.png", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("image/png", shadowOf(downloads.getRequest(0)).getMimeType().toString());
    }

    @Test
    public void messageSheetOfAPdfAndOfAPlainFollowUp() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        RecyclerView list = followUpTabList(profile);
        waitFor(() -> texts(list, R.id.text_name_follow_up).size() == 5);
        // Row 2 holds a PDF attachment, so instead of a preview the sheet announces it with a
        // toast. The download still goes through the same control.
        rowAt(list, 2).performClick();
        assertEquals("PDF attached", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_download_message_bottomsheet).performClick();
        // Index 0 is the only request queued in this test, since no other download was started
        // before it.
        DownloadManager.Request request = shadowOf((DownloadManager) profile.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals("https://sales-crm-apps.example/lead_files/offer_letter.pdf", shadowOf(request).getUri().toString());
        assertEquals("application/pdf", shadowOf(request).getMimeType().toString());

        // Row 0 has no attachment, so both the preview and the download control are hidden.
        rowAt(list, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Booking confirmed for A3.", text(sheet, R.id.textMessageBottomSheet));
        assertEquals(View.GONE, sheet.findViewById(R.id.image_bottom_sheet).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.txt_download_message_bottomsheet).getVisibility());
    }

    /**
     * Builds a copy of the default seed with 100 extra open follow-ups for lead 5 under staff id
     * 1, the signed-in agent's id elsewhere in these tests. The tab then holds 5 + 100 = 105 rows:
     * a first page of 100 and 5 more behind the more button.
     */
    @Test
    public void quietDaysSortAndMoreFollowUps() throws Exception {
        // 100 more follow-ups on Esther's lead: the first page (100 rows) leaves some out
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        // The default seed path comes from the stub.seed system property. The JSON is parsed, its
        // followups array is extended in place, and the result is written to the temporary file.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("stub.seed")).toPath()), StandardCharsets.UTF_8));
        JSONArray followUps = data.getJSONArray("followups");
        for (int i = 0; i < 100; i++)
            followUps.put(new JSONObject().put("fp_id", String.valueOf(100 + i)).put("lead_id", "5").put("staff_id", "1").put("listing_id", "2")
                    .put("fp_message", "Reminder " + i).put("fp_state", "Open").put("fp_type", "Follow Up").put("fp_date", "-" + (50 + i) + "d")
                    .put("file_name", ""));
        Files.write(seed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        String defaultSeed = System.getProperty("stub.seed");
        // The property points at the enlarged file only while Backend.reset runs. The finally
        // block puts the default path back even if the reset throws, so later tests never see this
        // test's path.
        System.setProperty("stub.seed", seed.getPath());
        try {
            Backend.reset();
        } finally {
            System.setProperty("stub.seed", defaultSeed);
        }

        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        RecyclerView list = followUpTabList(profile);
        View more = tab(profile).findViewById(R.id.extendbtnmorefollowUps);
        // 100 is the first page's size, and the more button is visible because rows remain.
        waitFor(() -> list.getAdapter().getItemCount() == 100);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // 105 is the first page plus the remaining five rows.
        waitFor(() -> list.getAdapter().getItemCount() == 105);

        // the quiet-days header sorts most quiet first, then least quiet first
        TextView quietDays = tab(profile).findViewById(R.id.textView5);
        // The first tap sorts by quiet days descending, the second ascending. firstRows reads only
        // the top rows because, with 105 items, most rows have no view holder after layout and
        // texts would fail on them.
        quietDays.performClick();
        assertEquals(Arrays.asList("30", "6", "6"), firstRows(list, R.id.text_quietdays_follow_up, 3));
        quietDays.performClick();
        assertEquals(Arrays.asList("1", "3", "3", "5", "6"), firstRows(list, R.id.text_quietdays_follow_up, 5));
    }

    @Test
    public void leadFollowUpScreenOpenedWithoutItsDataShowsNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Specific_FollowUp.class).putExtra("name", "Esther Nyambura").putExtra("lead_id", "5");
        Specific_FollowUp screen = Robolectric.buildActivity(Specific_FollowUp.class, intent).setup().get();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerviewFollowUp)).getAdapter().getItemCount());
    }

    /** The text of one view in each of the first rows, laying the list out first. */
    private static List<String> firstRows(RecyclerView list, int id, int rows) {
        // Measuring at 1080 by 4000 pixels and laying out binds view holders for the rows that
        // fit, which rowAt needs. A position outside that area has no holder, and rowAt then
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows; i++) out.add(((TextView) rowAt(list, i).findViewById(id)).getText().toString());
        return out;
    }

    private static View tab(Agent_Profile profile) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and
        // position 2 is the Follow Up tab. That page must already have been created, as
        // followUpTabList ensures, or getView is called on null.
        return profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":2").getView();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

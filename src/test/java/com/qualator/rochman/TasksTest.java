package com.qualator.rochman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The Tasks tab: approvals, a tapped approval's log entries and members, a log attachment download. */
@Config(qualifiers = "h1200dp") // a tall screen, so that the rows checked below are laid out
public class TasksTest extends StandInTest {

    @Test
    public void tasksTabShowsApprovalsTheirLogsAndMembers() throws Exception {
        Agent_Profile profile = signIn("grace@rochman.example", "grace123").get();
        ((TabLayout) profile.findViewById(R.id.tablayout_id)).getTabAt(3).select();
        View tab = profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":3").getView();
        RecyclerView approvals = tab.findViewById(R.id.recyclerviewApprovals);
        // Grace is a member of all three approvals; only the first is approved by every member
        waitFor(() -> approvals.getChildCount() == 3);
        assertEquals("Marketing budget Q3", text(approvals, 0, R.id.text_title_approvals));
        assertEquals("1,200,000", text(approvals, 1, R.id.text_budget_approvals));
        assertEquals(R.drawable.ic_baseline_done_24, icon(approvals, 0));
        assertEquals(R.drawable.ic_baseline_cancel_24, icon(approvals, 1));

        approvals.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Marketing budget Q3 (Requester)", ((TextView) tab.findViewById(R.id.textApprovalTitleDetails)).getText().toString());
        RecyclerView logs = tab.findViewById(R.id.recyclerviewApprovalLogs);
        RecyclerView members = tab.findViewById(R.id.recyclerviewApprovalMembers);
        waitFor(() -> logs.getAdapter().getItemCount() == 2 && members.getAdapter().getItemCount() == 3
                && logs.getChildCount() == 2 && members.getChildCount() > 1);
        assertEquals("Peter Otieno", text(logs, 1, R.id.text_author_Approval_Logs));
        assertEquals("Peter Otieno", text(members, 1, R.id.text_name_item_members));
        assertEquals("(Finance)", text(members, 1, R.id.text_responsibility_item_members));

        // the first log entry opens with its HTML message and a downloadable attachment
        logs.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> logs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_hidden_approval_logs).getVisibility() == View.VISIBLE);
        assertEquals("Budget for the Q3 campaigns.", text(logs, 0, R.id.text_message_approval_log));
        logs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.downloadAttachment).performClick();
        assertEquals("Downloading", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) profile.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("https://files.example/apps/sales/imageTest/budget_q3.pdf", shadowOf(request).getUri().toString());
        assertEquals("application/pdf", shadowOf(request).getMimeType().toString());

        // another entry opens in its place, and a second tap closes it
        logs.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> details(logs, 1) == View.VISIBLE && details(logs, 0) == View.GONE);
        // a holder that showed row 0's attachment, recycled for the open row 1 (none), shows no image
        assertEquals(View.GONE, recycled(logs, 0, 1, R.id.image_log));
        logs.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> details(logs, 1) == View.GONE);
        // and the holder of row 1 (link hidden), recycled for the open row 0, shows its link
        logs.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> details(logs, 0) == View.VISIBLE);
        assertEquals(View.VISIBLE, recycled(logs, 1, 0, R.id.downloadAttachment));

        tab.findViewById(R.id.textBackApprovals).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutApprovalsList).getVisibility());

        // an attachment named without a dot opens and downloads too
        approvals.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> logs.getChildCount() == 2 && text(logs, 0, R.id.text_message_approval_log).equals("Signs for the Karen site."));
        logs.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> details(logs, 0) == View.VISIBLE);
        logs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.downloadAttachment).performClick();
        assertEquals("https://files.example/apps/sales/imageTest/signage_sketch", shadowOf(downloads.getRequest(1)).getUri().toString());
    }

    /** Binds the holder of row `from` to row `to`, as a recycled holder is, gives a view's visibility, and binds it back. */
    private static int recycled(RecyclerView logs, int from, int to, int id) {
        ApprovalsLogAdapter adapter = (ApprovalsLogAdapter) logs.getAdapter();
        ApprovalsLogAdapter.MyViewHolder holder = (ApprovalsLogAdapter.MyViewHolder) logs.findViewHolderForAdapterPosition(from);
        adapter.bindViewHolder(holder, to);
        int visibility = holder.itemView.findViewById(id).getVisibility();
        adapter.bindViewHolder(holder, from);
        return visibility;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static int details(RecyclerView logs, int position) {
        return logs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_hidden_approval_logs).getVisibility();
    }

    private static int icon(RecyclerView list, int position) {
        ImageView image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.isTaskedApproved);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}

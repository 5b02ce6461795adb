/*
 * Turns follow_up_item entries into item_follow_up rows and forwards taps to a single listener
 * that the host sets. Each holder looks up its ten TextViews once and installs two click handlers.
 * Both handlers ask for the holder's adapter position at tap time, so the reported position stays
 * right after rows move. filterList swaps in a different list and rebinds everything, and
 * getItemCount follows whichever list is current.
 */
package com.qualator.rochman;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row per follow_up_item: lead name, type, state, date, quiet days, author, the start of the
 * message and whether a file is attached. A tap on the row reports onItemClicks, a tap on the
 * row's "ANALYSE" text reports onItemAnalyse. The list passed in is kept, not copied.
 */
public class Follow_Up_Adapter extends RecyclerView.Adapter<Follow_Up_Adapter.FollowUpViewHolder> {

    private Context mContext;
    private ArrayList<follow_up_item> mFollowUpList;
    /**
     * Read on each tap, not when holders are built, so the listener can be set or replaced after
     * rows exist. While it is null, taps do nothing.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClicks(int position);

        void onItemAnalyse(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public Follow_Up_Adapter(Context context, ArrayList<follow_up_item> followUpList) {
        mContext = context;
        mFollowUpList = followUpList;
    }

    @NonNull
    @Override
    public FollowUpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_follow_up, parent, false);
        return new FollowUpViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowUpViewHolder holder, int position) {
        follow_up_item currentItem = mFollowUpList.get(position);

        holder.txtNumbering.setText(currentItem.getMnumbering_follow_up_item() + ".");
        holder.txtName.setText(currentItem.getmName());
        holder.txtType.setText(currentItem.getMfp_type());
        holder.txtState.setText(currentItem.getMfp_state());
        holder.txtDate.setText(currentItem.getMfp_date());
        holder.txtQuietDays.setText(currentItem.getQuietdays());
        holder.txtAuthor.setText("By: " + currentItem.getAuthor());
        // The message is stored as HTML; the row shows its plain text.
        holder.txtMessage.setText(Html.fromHtml(currentItem.getmMessage()).toString());
        // Both branches are needed because holders are recycled: without the GONE case, a row with
        // no file could keep the attachment marker of the row that used the holder before. A null
        // or empty file name counts as no attachment.
        if (currentItem.getFile_name() != null && !currentItem.getFile_name().equals("")) {
            holder.txtAttachment.setVisibility(View.VISIBLE);
        } else {
            holder.txtAttachment.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mFollowUpList.size();
    }

    /**
     * Shows the given list object itself; every row rebinds.
     */
    public void filterList(ArrayList<follow_up_item> filteredList) {
        // The previous list is dropped, so later changes to it no longer show. Positions reported
        // by clicks then refer to the filtered list, and the host must index that same list.
        mFollowUpList = filteredList;
        notifyDataSetChanged();
    }

    public class FollowUpViewHolder extends RecyclerView.ViewHolder {

        public TextView txtNumbering, txtName, txtType, txtState, txtDate, txtQuietDays;
        public TextView txtAuthor, txtMessage, txtAttachment, txtAnalyse;

        public FollowUpViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNumbering = itemView.findViewById(R.id.text_numbering_follow_up);
            txtName = itemView.findViewById(R.id.text_name_follow_up);
            txtType = itemView.findViewById(R.id.text_type_follow_up);
            txtState = itemView.findViewById(R.id.text_state_follow_up);
            txtDate = itemView.findViewById(R.id.text_date_follow_up);
            txtQuietDays = itemView.findViewById(R.id.text_quietdays_follow_up);
            txtAuthor = itemView.findViewById(R.id.text_author_follow_up);
            txtMessage = itemView.findViewById(R.id.text_message_follow_up);
            txtAttachment = itemView.findViewById(R.id.text_attachment_follow_up);
            txtAnalyse = itemView.findViewById(R.id.text_analyse_follow_up);

            // Taps during a pending layout have NO_POSITION and are dropped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getAdapterPosition gives the position in the current data, which can
                        // differ from the one at bind time after items move.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClicks(position);
                        }
                    }
                }
            });

            // The analyse text has its own click listener, so a tap on it is handled here and does
            // not also reach the row listener above.
            txtAnalyse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemAnalyse(position);
                        }
                    }
                }
            });
        }
    }
}

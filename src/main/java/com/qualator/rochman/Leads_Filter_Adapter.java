/*
 * Drives a RecyclerView of leads with the same leads_item row layout, filling in number, campaign,
 * phone, name, state, e-mail and quiet days for each lead. Taps on the row and on its phone, edit
 * and message views become adapter positions reported to one OnItemClickListener, and getLeadsAt
 * turns such a position back into its lead. It has no search of its own. View types and ids are
 * RecyclerView's defaults, so rows are recycled across positions.
 */
package com.qualator.rochman;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Leads_Filter_Adapter extends RecyclerView.Adapter<Leads_Filter_Adapter.LeadsViewHolder> {

    /**
     * This is the caller's own list object, not a copy, so changes to it show only once the caller
     * notifies this adapter.
     */
    private ArrayList<LeadsItem> mLeadsList;
    private ArrayList<LeadsItem> mLeadsListFull;
    private Context mContext;

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClicks(int position);

        void onItemCalls(int position);

        void onEditLeads(int position);

        void onMessageClicks(int position);

        void onAnalyseCalls(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public Leads_Filter_Adapter(Context context, ArrayList<LeadsItem> leadsList) {
        mContext = context;
        mLeadsList = leadsList;
        mLeadsListFull = new ArrayList<>(leadsList);
    }

    @NonNull
    @Override
    public LeadsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.leads_item, parent, false);
        return new LeadsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LeadsViewHolder holder, int position) {
        // Every text view is overwritten on each bind, which matters because holders are recycled
        // across positions and would otherwise show an earlier lead's values; unlike
        // Leads_Adapter, no state colour is set here.
        LeadsItem currentItem = mLeadsList.get(position);

        String inNumbering = currentItem.getMnumbering_LeadsItem();
        String incampaign = currentItem.getMcamp_name_LeadsItem();
        String inphone = currentItem.getMphone_LeadsItem();
        String inname = currentItem.getMname_LeadsItem();
        String instate = currentItem.getMstate_LeadsItem();
        String inemail = currentItem.getMemail();
        String inremain = currentItem.getQuietdays();

        // Numbering gets a trailing dot, e.g. "12" becomes "12."; a null number shows as "null.".
        holder.mNumbering_Leads_Filter_Adapter.setText(inNumbering + ".");
        holder.mInLook_For_LeadsAdapter.setText(incampaign);
        holder.mInContact_LeadsAdapter.setText(inphone);
        holder.mName_LeadsAdapter.setText(inname);
        holder.mState_LeadsAdapter.setText(instate);
        holder.mEmail_LeadsAdapter.setText(inemail);
        holder.mtext_quietdays.setText(inremain);

    }

    /**
     * Position indexes the list shown now, so it matches the positions reported to the listener.
     */
    public LeadsItem getLeadsAt(int position){
        return mLeadsList.get(position);
    }

    @Override
    public int getItemCount() {
        return mLeadsList.size();
    }

    /**
     * Looks up every row view once when the holder is made, so binds only have to set text.
     */
    public class LeadsViewHolder extends RecyclerView.ViewHolder{

        public TextView mNumbering_Leads_Filter_Adapter;
        public TextView mInLook_For_LeadsAdapter;
        public TextView mInContact_LeadsAdapter;
        public TextView mName_LeadsAdapter;
        public TextView mState_LeadsAdapter;
        public TextView mEmail_LeadsAdapter;
        public TextView mtext_quietdays;
        public ImageView image_Edit_Leads_Filter_Adapter;
        public ImageView image_message_LeadsAdapter;

        public LeadsViewHolder(@NonNull View itemView) {
            super(itemView);
            mNumbering_Leads_Filter_Adapter = itemView.findViewById(R.id.numbering_leads);
            mInLook_For_LeadsAdapter = itemView.findViewById(R.id.in_lookfor);
            mInContact_LeadsAdapter = itemView.findViewById(R.id.in_contact);
            mName_LeadsAdapter = itemView.findViewById(R.id.in_fname);
            mState_LeadsAdapter = itemView.findViewById(R.id.in_state);
            mEmail_LeadsAdapter = itemView.findViewById(R.id.in_email);
            mtext_quietdays = itemView.findViewById(R.id.textquietdays);
            image_Edit_Leads_Filter_Adapter = itemView.findViewById(R.id.imageEditLeads);
            image_message_LeadsAdapter = itemView.findViewById(R.id.imagemessage);

            // A tap anywhere on the row that no child view consumes reports onItemClicks; the
            // phone, edit and message views have their own listeners, which take their taps first.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped when no listener is set or the holder has no adapter
                    // position, as while its item is being removed or a data change awaits layout.
                    if (mListener != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onItemClicks(position);
                        }
                    }
                }
            });

            mInContact_LeadsAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onItemCalls(position);
                        }
                    }
                }
            });

            // In this adapter the edit icon is the view that reports onEditLeads.
            image_Edit_Leads_Filter_Adapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onEditLeads(position);
                        }
                    }
                }
            });

            image_message_LeadsAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onMessageClicks(position);
                        }
                    }
                }
            });
        }

    }

}

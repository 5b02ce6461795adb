/*
 * Drives a RecyclerView of leads by binding each LeadsItem's number, campaign, phone, name, state,
 * e-mail and quiet days into a leads_item row, and colours a lowercase state label by its value.
 * The shown list can be swapped whole through filterList or removeFilteredList. It can also be
 * rebuilt by the built-in Filter, which searches a copy taken in the constructor. Taps on row
 * views become adapter positions reported to one OnItemClickListener, and getLeadsAt maps a
 * position back to the lead shown there.
 */
package com.qualator.rochman;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Leads_Adapter extends RecyclerView.Adapter<Leads_Adapter.LeadsViewHolder> implements Filterable {

    /**
     * The list shown starts as the caller's own list object, not a copy, so a search that clears
     * and refills it changes the caller's list too.
     */
    private ArrayList<LeadsItem> mLeadsList;
    /**
     * Copied once in the constructor and searched by every filter run, so leads added to the
     * caller's list later, or handed to filterList, are never found by a search.
     */
    private ArrayList<LeadsItem> mLeadsListFull;
    private Context mContext;
    boolean isShown =false;

    private OnItemClickListener mListener;

    /**
     * Positions given to these callbacks index the list shown at tap time, so after a search they
     * differ from the caller's unfiltered indices; getLeadsAt resolves them.
     */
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

    public Leads_Adapter(Context context, ArrayList<LeadsItem> leadsList) {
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
        LeadsItem currentItem = mLeadsList.get(position);

        String inNumbering = currentItem.getMnumbering_LeadsItem();
        String incampaign = currentItem.getMcamp_name_LeadsItem();
        String inphone = currentItem.getMphone_LeadsItem();
        String inname = currentItem.getMname_LeadsItem();
        String instate = currentItem.getMstate_LeadsItem();
        String inremain = currentItem.getQuietdays();
        String inemail = currentItem.getMemail();

        // Numbering gets a trailing dot, so "3" shows as "3.".
        holder.mNumbering_Leads_Adapter.setText(inNumbering + ".");
        holder.mInLook_For_LeadsAdapter.setText(incampaign);
        holder.mInContact_LeadsAdapter.setText(inphone);
        holder.mName_LeadsAdapter.setText(inname);
        holder.mState_LeadsAdapter.setText(instate);
        holder.mEmail_LeadsAdapter.setText(inemail);
        holder.mtext_quietdays.setText(inremain);

        //////////////////For Showing lead State///////////
        holder.leads_state.setText(currentItem.getMstate_LeadsItem().toLowerCase());
        // Matching ignores case, so "Open" and "OPEN" get the same color. Any other state gets the
        // row's default color back. A null state throws on toLowerCase.
        if (instate.toLowerCase().equals("booked")){ //set booked Leads state
            holder.leads_state.setTextColor(Color.BLACK);
        }
        else if (instate.toLowerCase().equals("open")){ //set open Leads state
            holder.leads_state.setTextColor(Color.parseColor("#006400"));
        }
        else if (instate.toLowerCase().equals("sealed")) { //set Sealed Leads state
            holder.leads_state.setTextColor(Color.parseColor("#5c3064"));
        }
        else if (instate.toLowerCase().equals("potential")) { //set Potentials Leads state
            holder.leads_state.setTextColor(Color.parseColor("#FFA500"));
        }
        else {
            // The reset matters because a holder can be rebound after filtering or a list swap
            // puts a different lead at its position, and would otherwise keep the earlier lead's
            // colour.
            holder.leads_state.setTextColor(holder.stateDefaultColors);
        }

    }

    public LeadsItem getLeadsAt(int position){
        return mLeadsList.get(position);
    }

    @Override
    public int getItemCount() {
        return mLeadsList.size();
    }

    /**
     * Swaps in the given list reference and redraws every row; the search snapshot stays as it
     * was, and a later search clears and refills this new list object.
     */
    public void filterList(ArrayList<LeadsItem> filteredList){
        mLeadsList = filteredList;
        notifyDataSetChanged();
    }

    public void removeFilteredList(ArrayList<LeadsItem> list){
        mLeadsList = list;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mLeadsFilter;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a row slot rather than a particular lead and changes
        // meaning when the list is filtered.
        return position;
    }

    // Every position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by view type, so a holder is only rebound at the same index,
        // and a long list inflates one row per position; onCreateViewHolder ignores the type
        // value.
        return position;
    }

    /**
     * performFiltering runs on a worker thread and only reads the snapshot; publishResults then
     * runs on the main thread and copies the result into the shown list.
     */
    private Filter mLeadsFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<LeadsItem> filteredList = new ArrayList<>();

            // A null or empty query returns every lead in the snapshot, undoing any earlier
            // search.
            if(constraint == null || constraint.length()==0){
                filteredList.addAll(mLeadsListFull);
            }else {
                // The query is lowercased and trimmed, then matched as a substring of the
                // lowercased campaign name, so "  Villa " matches a campaign named "Green Villas";
                // a lead with a null campaign name throws here.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (LeadsItem item : mLeadsListFull){
                    if(item.getMcamp_name_LeadsItem().toLowerCase().contains(filterPattern)){
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Refills the existing list object instead of swapping the reference, so whatever list
            // was passed to the constructor or filterList ends up holding only the matches.
            mLeadsList.clear();
            mLeadsList.addAll((ArrayList)results.values);
            notifyDataSetChanged();
        }
    };

    public class LeadsViewHolder extends RecyclerView.ViewHolder{

        public TextView mNumbering_Leads_Adapter;
        public TextView mInLook_For_LeadsAdapter;
        public TextView mInContact_LeadsAdapter;
        public TextView mName_LeadsAdapter;
        public TextView mState_LeadsAdapter;
        public TextView mEmail_LeadsAdapter;
        public TextView mtext_quietdays;
        public ImageView image_Edit_Leads_Adapter;
        public ImageView image_message_LeadsAdapter;
        public TextView leads_state;
        ColorStateList stateDefaultColors;
        public TextView textanalysis;
        public TextView txtnumberoffoloowups;
        public ImageView imageAnalysis;
        RelativeLayout relativeShowMore;
        LinearLayout rootlayout;
        public ImageView showMore;

        public LeadsViewHolder(@NonNull View itemView) {
            super(itemView);
            mNumbering_Leads_Adapter = itemView.findViewById(R.id.numbering_leads);
            mInLook_For_LeadsAdapter = itemView.findViewById(R.id.in_lookfor);
            mInContact_LeadsAdapter = itemView.findViewById(R.id.in_contact);
            mName_LeadsAdapter = itemView.findViewById(R.id.in_fname);
            mState_LeadsAdapter = itemView.findViewById(R.id.in_state);
            mEmail_LeadsAdapter = itemView.findViewById(R.id.in_email);
            mtext_quietdays = itemView.findViewById(R.id.textquietdays);
            image_Edit_Leads_Adapter = itemView.findViewById(R.id.imageEditLeads);
            image_message_LeadsAdapter = itemView.findViewById(R.id.imagemessage);
            leads_state = itemView.findViewById(R.id.leadState);
            // Captured before any bind recolours the label, so it keeps the layout's own colours
            // for the reset branch in onBindViewHolder.
            stateDefaultColors = leads_state.getTextColors();
            textanalysis = itemView.findViewById(R.id.textanalysis);

            // Each listener resolves the tap to the holder's current adapter position. It skips
            // the tap when no listener is set or the position is NO_POSITION, as happens while the
            // row's item is being removed or before layout catches up.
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

            // In this adapter the name text is the view that reports onEditLeads; the edit icon
            // and the row itself get no listener.
            mName_LeadsAdapter.setOnClickListener(new View.OnClickListener() {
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

            // A tap on the analysis text reports onAnalyseCalls.
            textanalysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onAnalyseCalls(position);
                        }
                    }
                }
            });

        }




    }

}

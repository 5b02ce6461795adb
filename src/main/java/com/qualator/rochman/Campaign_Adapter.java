/*
 * Shows CampaignItem records as RecyclerView rows with a numbered title, a name, a category, five
 * unit-count labels and an edit icon. The list given to the constructor can be replaced later
 * through filterList, after which every row is rebound from the new list. Row taps and edit-icon
 * taps go to one optional listener through separate callbacks. Each callback passes only the row
 * position, which indexes the list current at tap time.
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

public class Campaign_Adapter extends RecyclerView.Adapter<Campaign_Adapter.CampaignViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's list and this one are the same object until
     * filterList swaps it.
     */
    private ArrayList<CampaignItem> mCampaignList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
        void onEditListings(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    public Campaign_Adapter(Context mContext, ArrayList<CampaignItem> mLeadsList) {

        this.mContext=mContext;
        this.mCampaignList=mLeadsList;

    }

    @NonNull
    @Override
    public CampaignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.campaign_item,parent,false);
        return new CampaignViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CampaignViewHolder holder, int position) {

        CampaignItem mCurrentLead = mCampaignList.get(position);
        String numbering = mCurrentLead.getMnumbering_CampaignItem();
        String listing_title = mCurrentLead.getMlisting_titleItem();
        String listing_type = mCurrentLead.getMlisting_typeItem();
        String listing_category =  mCurrentLead.getMlisting_categoryItem();
        String level = mCurrentLead.getMaccess_level();

        // The numbering gets a trailing period, so "3" shows as "3.", and a null value shows as
        // "null.".
        holder.mNumbering_Campaign_Adapter.setText(numbering+".");
        holder.mListing_Title_CampaignAdapter.setText(listing_title);
        if (listing_type.toLowerCase().contains("land")){
        }else if (listing_type.toLowerCase().contains("apartme")){
        }

        // The view held in the type field shows the item's name, not its type.
        holder.mListing_Type_CampaignAdapter.setText(mCurrentLead.getName());
        holder.mListing_Category_CampaignAdapter.setText(listing_category);
        // Counts are shown with short prefixes, such as "Av: 12". A null count shows as "Av:
        // null", because string concatenation turns null into "null".
        holder.txtavailable.setText("Av: "+mCurrentLead.getAvailable());
        holder.txtbooked.setText("Bo: "+mCurrentLead.getBooked());
        holder.txtsold.setText("So: "+mCurrentLead.getSold());
        holder.txtblocked.setText("Bl :"+mCurrentLead.getBlocked());
        holder.textTotalPendingUnitsC.setText("Pe: "+mCurrentLead.getPending());

        // Compared as exact strings, so only "0" and "1" hide the edit icon, and a null level
        // throws NullPointerException.
        if (level.equals("0") || level.equals("1")){
            holder.imageEditListings.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mCampaignList.size();
    }

    /**
     * Replaces the backing list with the given one, kept by reference, and rebinds every row.
     * Positions passed to the listener afterwards index the new list, so the caller must look
     * items up in that same filtered list.
     */
    public void filterList(ArrayList<CampaignItem> filteredList){
        mCampaignList=filteredList;
        notifyDataSetChanged();
    }

    public class CampaignViewHolder extends RecyclerView.ViewHolder  {

        public TextView mNumbering_Campaign_Adapter,mListing_Title_CampaignAdapter,mListing_Type_CampaignAdapter;
        public TextView mListing_Category_CampaignAdapter,txtavailable,txtbooked,txtsold,txtblocked,textTotalPendingUnitsC;
        public ImageView imageEditListings;

        public CampaignViewHolder(@NonNull View itemView) {
            super(itemView);
            mNumbering_Campaign_Adapter = itemView.findViewById(R.id.numbering_campaign);
            mListing_Title_CampaignAdapter = itemView.findViewById(R.id.textcamp_type);
            mListing_Type_CampaignAdapter = itemView.findViewById(R.id.textcamp_name);
            mListing_Category_CampaignAdapter = itemView.findViewById(R.id.text_leads_no);
            imageEditListings = itemView.findViewById(R.id.imgEditListings);
            txtavailable = itemView.findViewById(R.id.textTotalAvailableUnitsC);
            txtbooked = itemView.findViewById(R.id.textTotalBookedUnitsC);
            txtsold = itemView.findViewById(R.id.textTotalSoldUnitsC);
            txtblocked = itemView.findViewById(R.id.textTotalBlockedUnitsC);
            textTotalPendingUnitsC = itemView.findViewById(R.id.textTotalPendingUnitsC);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener!=null){
                        // The position is read at tap time rather than at bind time, so it stays
                        // correct after filterList or other changes. Taps made while the row is
                        // being removed or awaiting layout give NO_POSITION and are dropped.
                        int position=getAdapterPosition();
                        if (position!=RecyclerView.NO_POSITION){
                            mListener.onItemClick(position);
                        }
                    }
                }
            });

            // Taps on the edit icon are reported through onEditListings with the row's current
            // position, separately from row taps.
            imageEditListings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener!=null){
                        int position=getAdapterPosition();
                        if (position!=RecyclerView.NO_POSITION){
                            mListener.onEditListings(position);
                        }
                    }
                }
            });

        }
    }

}

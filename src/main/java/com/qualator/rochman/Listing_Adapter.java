/*
 * Shows a list of CampaignItem rows in a RecyclerView, one row per item. Each row has a number,
 * title, type and category, and the category's color and background change for active and closed
 * items. A tap on a row passes the row's adapter position to the registered listener, and
 * getListingAt maps that position back to an item in the current list. Both filter methods swap in
 * a new backing list and redraw every row, so positions always refer to the list most recently
 * given.
 */
package com.qualator.rochman;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Listing_Adapter extends RecyclerView.Adapter<Listing_Adapter.ListingViewHolder> {

    private Context mContext;
    private ArrayList<CampaignItem> mCampaignList;

    /**
     * Stores the given list itself rather than a copy, then redraws all rows. It does the same as
     * filterCampaignList.
     */
    public void filterList(ArrayList<CampaignItem> listingItems) {
        mCampaignList = listingItems;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

    /**
     * The list is kept by reference, so later changes by the caller show up only after a notify
     * call on this adapter.
     */
    public Listing_Adapter(Context context, ArrayList<CampaignItem> ListingList) {
        mContext = context;
        mCampaignList = ListingList;
    }

    @NonNull
    @Override
    public ListingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.listingleaditem, parent, false);
        return new ListingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListingViewHolder holder, int position) {
        CampaignItem currentItem = mCampaignList.get(position);
        String Numbering_Listing_Adapter = currentItem.getMnumbering_CampaignItem();
        String Listing_Title_CampaignAdapter = currentItem.getMlisting_titleItem();
        String Listing_Type_CampaignAdapter = currentItem.getMlisting_typeItem();
        String Listing_Category_CampaignAdapter = currentItem.getMlisting_categoryItem();

        // Appends a period to the number, so "3" is shown as "3.".
        holder.mNumbering_Listing_Adapter.setText(Numbering_Listing_Adapter + ".");
        holder.mListing_Title_CampaignAdapter.setText(Listing_Title_CampaignAdapter);
        holder.mListing_Type_CampaignAdapter.setText(Listing_Type_CampaignAdapter);
        holder.mListing_Category_CampaignAdapter.setText(Listing_Category_CampaignAdapter);
        // The match ignores case, so "Active" or "ACTIVE" also gets the green style. A null
        // category throws here.
        if (Listing_Category_CampaignAdapter.toLowerCase().equals("active")) {
            holder.mListing_Category_CampaignAdapter.setTextColor(Color.parseColor("#32CD32"));
            holder.mListing_Category_CampaignAdapter.setBackgroundResource(R.drawable.rounded_bg_active);
        } else if (Listing_Category_CampaignAdapter.toLowerCase().equals("closed")){
            holder.mListing_Category_CampaignAdapter.setTextColor(Color.parseColor("#9E093B"));
            holder.mListing_Category_CampaignAdapter.setBackgroundResource(R.drawable.rounded_bg_closed);
        }
    }

    /**
     * Reads from the list currently shown, so after filtering, a clicked position returns the
     * filtered item rather than one from the full list.
     */
    public CampaignItem getListingAt(int position) {
        return mCampaignList.get(position);
    }

    @Override
    public int getItemCount() {
        return mCampaignList.size();
    }

    public class ListingViewHolder extends RecyclerView.ViewHolder {
        public TextView mNumbering_Listing_Adapter;
        public TextView mListing_Title_CampaignAdapter;
        public TextView mListing_Type_CampaignAdapter;
        public TextView mListing_Category_CampaignAdapter;

        public ListingViewHolder(@NonNull View itemView) {
            super(itemView);

            mNumbering_Listing_Adapter = itemView.findViewById(R.id.numbering_listingleadsitem);
            mListing_Title_CampaignAdapter = itemView.findViewById(R.id.textlistingleadsitem_title);
            mListing_Type_CampaignAdapter = itemView.findViewById(R.id.textlistingleadsitem_type);
            mListing_Category_CampaignAdapter = itemView.findViewById(R.id.text_listingleadsitem_category);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is dropped when no listener is set, or when the holder has no
                    // adapter position, for example while its item is being removed.
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public void filterCampaignList(ArrayList<CampaignItem> filterlist) {
        mCampaignList = filterlist;
        notifyDataSetChanged();
    }
}

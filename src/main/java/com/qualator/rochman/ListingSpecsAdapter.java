/*
 * Binds ListingSpecsItem objects to item_listing_spec rows showing number, type, name and value.
 * Each view holder registers two click listeners when it is created. At click time they look up
 * the holder's current adapter position and forward it to the single listener set through
 * setOnItemClickListener. A tap on the row goes to onItemClick and a tap on the edit icon goes to
 * onEditClick; with no listener set, taps are ignored. The adapter keeps the caller's list, so the
 * owner must notify it after changing that list.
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

/**
 * One row per spec of a listing: number, type, brief name and number value. A tap on the row
 * reports onItemClick (show the details), a tap on the edit icon reports onEditClick. The list
 * passed in is kept, not copied.
 */
public class ListingSpecsAdapter extends RecyclerView.Adapter<ListingSpecsAdapter.ListingSpecsViewHolder> {

    private Context mContext;
    private ArrayList<ListingSpecsItem> mListingSpecsList;
    /**
     * May be null or set at any time; the holders read it only when a click happens.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onEditClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The list is kept by reference, so changes the caller makes show up on the next bind once
     * notified.
     */
    public ListingSpecsAdapter(Context context, ArrayList<ListingSpecsItem> listingSpecsList) {
        mContext = context;
        mListingSpecsList = listingSpecsList;
    }

    @NonNull
    @Override
    public ListingSpecsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the RecyclerView's
        // layout params while the RecyclerView attaches it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_listing_spec, parent, false);
        return new ListingSpecsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListingSpecsViewHolder holder, int position) {
        ListingSpecsItem currentItem = mListingSpecsList.get(position);

        // Adds a trailing dot, so a numbering of "3" shows as "3.".
        holder.txtNumbering.setText(currentItem.getMnumbering_ListingSpecsItem() + ".");
        holder.txtType.setText(currentItem.getMspecs_type_ListingSpecsItem());
        holder.txtName.setText(currentItem.getMspecs_name_ListingSpecsItem());
        holder.txtNumber.setText(currentItem.getMspecs_number_ListingSpecsItem());
    }

    @Override
    public int getItemCount() {
        return mListingSpecsList.size();
    }

    public class ListingSpecsViewHolder extends RecyclerView.ViewHolder {

        /**
         * The holder is an inner class so its listeners can reach mListener on the adapter.
         */
        public TextView txtNumbering, txtType, txtName, txtNumber;
        public ImageView imageEdit;

        public ListingSpecsViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNumbering = itemView.findViewById(R.id.text_numbering_listing_spec);
            txtType = itemView.findViewById(R.id.text_type_listing_spec);
            txtName = itemView.findViewById(R.id.text_name_listing_spec);
            txtNumber = itemView.findViewById(R.id.text_number_listing_spec);
            imageEdit = itemView.findViewById(R.id.image_edit_listing_spec);

            // Tapping the row itself reports onItemClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at click time rather than at bind time, so a row
                        // that moved since binding reports its current index. NO_POSITION, for a
                        // row being removed or still waiting for layout, is skipped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClick(position);
                        }
                    }
                }
            });

            // The icon has its own listener and consumes its click, so tapping the icon reports
            // onEditClick and not onItemClick.
            imageEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onEditClick(position);
                        }
                    }
                }
            });
        }
    }
}

/*
 * Binds the caller's SalesItem list to unit cards. onBindViewHolder fills the texts and turns each
 * state code into a label and a card colour, and each holder forwards taps to the one listener
 * stored on the adapter. The list is shared with the caller, so the caller must notify the adapter
 * after changing it.
 */
package com.qualator.rochman;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One card per unit (the caller lays them out in a two-column grid): unit name, state and client.
 * The card's colour follows the state code. A tap on the card reports oncardClick, a tap on the
 * unit name reports ontextClick. The list passed in is kept, not copied.
 */
public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.SalesViewHolder> {

    private Context mContext;
    private List<SalesItem> mData;
    /**
     * Read when a tap happens, not when a card is bound, so a listener set after the cards are
     * shown still gets taps; while it is null, taps are ignored.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void oncardClick(int position);

        void ontextClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public SalesAdapter(Context mContext, List<SalesItem> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public SalesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent so it gets the parent's layout params, but not attached,
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sales_unit, parent, false);
        return new SalesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SalesViewHolder holder, int position) {
        SalesItem currentItem = mData.get(position);

        holder.txtUnitName.setText(currentItem.getUnitName());
        holder.txtClientName.setText(currentItem.getClient_name());

        // Same state codes as Fragment_Sales counts them.
        String state = currentItem.getState();
        String stateName;
        int color;
        // getState() must not be null, since equals is called on it. Any code not matched below,
        // for example "7" or "", shows UNAVAILABLE in grey.
        if (state.equals("1")) {
            stateName = "AVAILABLE";
            color = Color.parseColor("#006400");
        } else if (state.equals("2") || state.equals("3")) {
            stateName = "SOLD";
            color = Color.parseColor("#B22222");
        } else if (state.equals("4")) {
            stateName = "BOOKED";
            color = Color.parseColor("#1E3A8A");
        } else if (state.equals("5") || state.equals("8")) {
            stateName = "BLOCKED";
            color = Color.DKGRAY;
        } else if (state.equals("6")) {
            stateName = "PENDING";
            color = Color.parseColor("#FFA500");
        } else {
            stateName = "UNAVAILABLE";
            color = Color.GRAY;
        }
        holder.txtState.setText(stateName);
        holder.cardView.setCardBackgroundColor(color);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count is whatever the caller's list holds at that
        // moment.
        return mData.size();
    }

    public class SalesViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView txtUnitName, txtState, txtClientName;

        /**
         * Listeners are set once per holder here rather than in onBindViewHolder. The position is
         * looked up on each tap because a recycled holder shows different items over time.
         */
        public SalesViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_sales_unit);
            txtUnitName = itemView.findViewById(R.id.text_unit_name_sales);
            txtState = itemView.findViewById(R.id.text_unit_state_sales);
            txtClientName = itemView.findViewById(R.id.text_client_name_sales);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // NO_POSITION comes back when the item was removed or a data change is not
                        // yet laid out. The tap is then dropped rather than reporting a wrong
                        // index.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.oncardClick(position);
                        }
                    }
                }
            });

            // The unit name has its own listener, so a tap on it is handled by the TextView and
            // reports ontextClick only, not oncardClick.
            txtUnitName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.ontextClick(position);
                        }
                    }
                }
            });
        }
    }
}

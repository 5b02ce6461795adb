/*
 * Binds a list of ZoneItemWithId to zone_item rows and reports taps by position. The flow is the
 * same as in ZoneAdapter: rows are inflated once, their views are cached in MyViewHolder, and each
 * bind copies name, numbering and counts from the item at that position. Because only the position
 * reaches the listener, a listener that needs the zone id must read getZone_id from the item at
 * that index in the same list it gave this adapter.
 */
package com.qualator.rochman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Same binding as ZoneAdapter but over ZoneItemWithId; zone_id is never displayed. The list is
 * kept by reference, so edits to it need a notify call.
 */
public class ZoneAdapterWithId extends RecyclerView.Adapter<ZoneAdapterWithId.MyViewHolder> {

    private Context myContext;
    private List<ZoneItemWithId> mData;

    /**
     * Checked on every tap, so setting or replacing it after rows are shown takes effect right
     * away; null turns taps off.
     */
    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onzoneitemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ZoneAdapterWithId(Context context, List<ZoneItemWithId> data) {
        myContext = context;
        mData = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(myContext);
        // attachToRoot stays false because RecyclerView attaches the row itself; parent is passed
        // only for its layout params.
        View myView = inflater.inflate(R.layout.zone_item, parent, false);
        return new MyViewHolder(myView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.txt_ZoneItemTitle.setText(mData.get(position).getZone_name());
        // The dot is added here, not in the data: numbering "7" shows as "7.", while null shows as
        // "null.".
        holder.txt_number.setText(mData.get(position).getNumbering_zone_name()+".");
        holder.txt_ZoneProjectNo.setText(mData.get(position).getZone_projects_no());
        holder.txt_Zone_UnitNo.setText(mData.get(position).getZone_units_no());
    }

    @Override
    public int getItemCount() {
        // Rows exist only for entries in the shared list, so an empty list shows none.
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView txt_ZoneItemTitle, txt_number, txt_ZoneProjectNo, txt_Zone_UnitNo;

        public MyViewHolder(final View itemView) {
            super(itemView);

            txt_ZoneItemTitle = itemView.findViewById(R.id.textZoneName);
            txt_number = itemView.findViewById(R.id.text_numbering_zone_name);
            txt_ZoneProjectNo = itemView.findViewById(R.id.textTotalProjectsZ);
            txt_Zone_UnitNo = itemView.findViewById(R.id.textTotalUnitsZ);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at tap time, so it matches the list even after rows
                        // were moved or rebound.
                        int position = getAdapterPosition();
                        // NO_POSITION is returned while the row is being removed or pending an
                        // update; acting on it would index the list with -1.
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onzoneitemClick(position);
                        }
                    }
                }
            });
        }
    }
}

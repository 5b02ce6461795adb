/*
 * Shows zones in a RecyclerView, one row per ZoneItem, and reports row taps as adapter positions.
 * onCreateViewHolder inflates a zone_item row, and MyViewHolder finds its four TextViews once per
 * row. onBindViewHolder then copies the item at a position into those views each time the row is
 * reused. The list is held by reference, so getItemCount and binding always read its current
 * contents, and any change to it needs a notify call.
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

public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.MyViewHolder> {

    private Context myContext;
    private List<ZoneItem> mData;

    /**
     * Read when a row is tapped, not when a holder is built, so a listener set after rows exist
     * still gets their taps; while it is null, taps do nothing.
     */
    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onzoneitemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ZoneAdapter(Context context, List<ZoneItem> data) {
        myContext = context;
        mData = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(myContext);
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        View myView = inflater.inflate(R.layout.zone_item, parent, false);
        return new MyViewHolder(myView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.txt_ZoneItemTitle.setText(mData.get(position).getZone_name());
        // Appends a dot to the numbering, so "3" shows as "3."; a null numbering shows as "null.".
        holder.txt_number.setText(mData.get(position).getNumbering_zone_name()+".");
        holder.txt_ZoneProjectNo.setText(mData.get(position).getZone_projects_no());
        holder.txt_Zone_UnitNo.setText(mData.get(position).getZone_units_no());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Non-static so the click handler can reach the adapter's current mListener.
     */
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
                        // Returns NO_POSITION while the row is being removed or the data is
                        // changing, and such taps are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onzoneitemClick(position);
                        }
                    }
                }
            });
        }
    }
}

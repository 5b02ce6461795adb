/*
 * Shows a list of ApprovalsItem records as RecyclerView rows, one inflated row per item, filling
 * four text views and a state icon from the item's getters. The list passed to the constructor is
 * read by reference, so changes to it show only after the caller notifies the adapter. Row taps go
 * to one optional listener set with setOnItemClickListener, which gets only the row position and
 * must look the item up itself.
 */
package com.qualator.rochman;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ApprovalsAdapter extends RecyclerView.Adapter<ApprovalsAdapter.MyViewHolder> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context myContext;
    private List<ApprovalsItem> mData;
    /**
     * Null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onApprovalsItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    public ApprovalsAdapter(Context myContext, List<ApprovalsItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(myContext);
        view = mInflater.inflate(R.layout.item_approvals,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.txt_ApprovalsItemTitle.setText(mData.get(position).getTitleApprovals());
        holder.txt_numbering.setText(mData.get(position).getNumberingApprovals()+".");
        // The budget string must be a whole number in int range or Integer.parseInt throws. It is
        // shown with US digit grouping, so "1500000" becomes "1,500,000".
        holder.txt_Budget_Approvals.setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(mData.get(position).getBudgetApprovals()))+"");
        holder.txt_type_Approvals.setText(mData.get(position).getTypeApprovals());
        // Only the exact, case-sensitive string "APPROVED" gets the done icon, any other state
        // gets the cancel icon, and a null state throws. Both branches set both the image and the
        // background, so a recycled row never keeps the previous row's look.
        if (mData.get(position).getStateApprovals().equals("APPROVED")){
            holder.imageView.setImageResource(R.drawable.ic_baseline_done_24);
            // Resource id 0 removes the background.
            holder.imageView.setBackgroundResource(0);
        }else{
            holder.imageView.setImageResource(R.drawable.ic_baseline_cancel_24);
            holder.imageView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView txt_ApprovalsItemTitle,txt_numbering,txt_Budget_Approvals,txt_type_Approvals;
        ImageView imageView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_ApprovalsItemTitle = (TextView)itemView.findViewById(R.id.text_title_approvals);
            txt_numbering = (TextView)itemView.findViewById(R.id.text_numbering_approvals);
            txt_Budget_Approvals = (TextView)itemView.findViewById(R.id.text_budget_approvals);
            txt_type_Approvals = (TextView)itemView.findViewById(R.id.text_type_approvals);
            imageView=(ImageView)itemView.findViewById(R.id.isTaskedApproved);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener!=null){
                        // NO_POSITION comes back while the row is being removed or a data change
                        // is not yet laid out, and such taps are dropped.
                        int position=getAdapterPosition();
                        if (position!=RecyclerView.NO_POSITION){
                            mListener.onApprovalsItemClick(position);
                        }
                    }
                }
            });

        }
    }
}

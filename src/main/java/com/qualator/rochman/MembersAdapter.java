/*
 * Shows team members in a RecyclerView, with each row giving the member's name and their
 * responsibility in parentheses. A status icon is set to the left of the name based on the
 * member's state. A tap on a row passes its adapter position to the listener through
 * onMembersItemClick. The list is held by reference, so changes to it appear only after the caller
 * notifies this adapter.
 */
package com.qualator.rochman;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MyViewHolder> {
    private Context myContext;
    private List<MembersItem> mData;

    /**
     * Stores the caller's list itself rather than a copy.
     */
    public MembersAdapter(Context myContext, List<MembersItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    public interface OnItemClickListener{
        void onMembersItemClick(int position);
    }
    private OnItemClickListener mListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // attachToRoot is false because the RecyclerView adds the row view itself.
        v = LayoutInflater.from(myContext).inflate(R.layout.item_team_members,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.txt_MembersItemTitle.setText(mData.get(position).getNameMembers());
        // Wraps the responsibility in parentheses, so "Sales" is shown as "(Sales)". A null value
        // is shown as "(null)" through string concatenation.
        holder.txt_responsibility.setText("("+mData.get(position).getResponsibilityMembers()+")");

        // The match on approved, rejected and unseen is case-sensitive, and a null state throws.
        // Any other value shows no icon.
        String state = mData.get(position).getStateMembers();
        if (state.equals("approved"))
            holder.txt_MembersItemTitle.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_baseline_check_circle_24,0, 0, 0);
        else if (state.equals("rejected"))
            holder.txt_MembersItemTitle.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_baseline_block_24,0, 0, 0);
        else if (state.equals("unseen"))
            holder.txt_MembersItemTitle.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_baseline_cancel_24,0, 0, 0);
        else
            holder.txt_MembersItemTitle.setCompoundDrawablesWithIntrinsicBounds (0,0, 0, 0);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_MembersItemTitle;
        TextView txt_responsibility;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_MembersItemTitle = itemView.findViewById(R.id.text_name_item_members);
            txt_responsibility = itemView.findViewById(R.id.text_responsibility_item_members);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is ignored when no listener is set, or when the holder no longer has
                    // an adapter position.
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onMembersItemClick(position);
                        }
                    }
                }
            });
        }
    }
}

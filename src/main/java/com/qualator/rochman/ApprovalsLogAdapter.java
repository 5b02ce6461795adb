/*
 * Shows approval log entries as RecyclerView rows with an expandable details section, and at most
 * one row, the last one tapped, can be open at a time. A row tap records the row in
 * selected_position, sets or flips moreDetailsShown, then rebinds every row. onBindViewHolder then
 * opens or closes each section from those two fields. The open section renders the entry's HTML
 * message and, when the entry names a file, loads it into an image view with Picasso. Row taps and
 * taps on the attachment link go to one optional listener through separate callbacks.
 */
package com.qualator.rochman;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ApprovalsLogAdapter extends RecyclerView.Adapter<ApprovalsLogAdapter.MyViewHolder> {

    private Context myContext;
    private List<ApprovalsLogItem> mData;
    private OnItemClickListener mListener;
    /**
     * Adapter position of the last tapped row. The value -1 means no row has been tapped yet, so
     * every row binds closed.
     */
    private int selected_position = -1;
    /**
     * One flag shared by all rows, not one per row. It records whether the selected row is open:
     * a click on another row opens that row, and a second click on the same row closes it.
     */
    boolean moreDetailsShown = false;
    public interface OnItemClickListener{
        void onApprovalsLogItemClick(int position);
        void onDownloadLogItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    public ApprovalsLogAdapter(Context myContext, List<ApprovalsLogItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        LayoutInflater mInflater = LayoutInflater.from(myContext);
        view = mInflater.inflate(R.layout.item_approval_logs,parent,false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.txt_ApprovalsLogAuthor.setText(mData.get(position).getAuthorLogs());
        holder.txt_numbering.setText(mData.get(position).getNumberingLogs()+")");
        holder.txt_date.setText(mData.get(position).getDateLogs());
        holder.txt_state.setText(mData.get(position).getStateLogs());
        // The message is parsed as HTML before display, so its tags are rendered rather than shown
        // as text.
        holder.text_message.setText(Html.fromHtml(mData.get(position).getMessageLogs()));
        String uriFile = mData.get(position).getFileLogs();

        // Every row other than the selected one binds closed, so a recycled holder never carries
        // an open section into another position.
        if(selected_position == position){
            if(moreDetailsShown){
                // Turns on animation of size changes so the row grows smoothly as the hidden
                // section appears.
                holder.rootlayout.getLayoutTransition()
                        .enableTransitionType(LayoutTransition.CHANGING);
                // make hidden visible
                holder.linearLayout.setVisibility(View.VISIBLE);
                moreDetailsShown = true;

                // An empty file name means no attachment, so the attachment link and the image a
                // recycled holder may still show are hidden. A null file name throws here.
                if (uriFile.equals("")){
                    holder.text_attachment.setText("No Attachment");
                    holder.text_attachment.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    holder.text_attachment.setVisibility(View.GONE);
                    holder.image.setVisibility(View.GONE);
                }else{
                    // A recycled holder may have hidden the link for a row without attachment.
                    holder.text_attachment.setText("Download attachment");
                    holder.text_attachment.setVisibility(View.VISIBLE);

                    // Takes the extension from the last dot, dot included, e.g. "report.pdf" gives
                    // ".pdf". A name with no dot has no extension and gets the download icon.
                    String type = uriFile.contains(".") ? uriFile.substring(uriFile.lastIndexOf(".")) : "";

                    // This is a case-sensitive substring test: ".pdf" gets the PDF placeholder,
                    // while ".PDF" or ".jpg" get the download placeholder. Both branches load the
                    // same address and differ only in the placeholder shown while loading.
                    if (type.contains("pdf")){

                        holder.image.setVisibility(View.VISIBLE);
                        // fit() sizes the loaded image to the view's bounds, and centerInside
                        // keeps the whole image inside them without cropping.
                        Picasso.with(myContext).load("https://files.example/apps/sales/imageTest/"+uriFile).placeholder(R.drawable.ic_baseline_picture_as_pdf_24).fit().centerInside().into(holder.image);

                    }else {
                        holder.image.setVisibility(View.VISIBLE);
                        Picasso.with(myContext).load("https://files.example/apps/sales/imageTest/"+uriFile).placeholder(R.drawable.ic_baseline_downloading_48).fit().centerInside().into(holder.image);

                    }
                }

            }
            else{
                holder.rootlayout.getLayoutTransition()
                        .enableTransitionType(LayoutTransition.CHANGING);
                // Reached on a second tap on the open row. The section collapses and the flag
                // stays false, so the next tap on this row opens it again.
                holder.linearLayout.setVisibility(View.GONE);
                moreDetailsShown = false;
            }
        } else
            holder.linearLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView txt_ApprovalsLogAuthor,txt_numbering,txt_date,txt_state,text_attachment,text_message;
        LinearLayout linearLayout;
        LinearLayout rootlayout;
        ImageView image;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_ApprovalsLogAuthor = (TextView)itemView.findViewById(R.id.text_author_Approval_Logs);
            txt_numbering = (TextView)itemView.findViewById(R.id.text_numbering_approval_logs);
            txt_date = (TextView)itemView.findViewById(R.id.text_date_Approval_Logs);
            txt_state = (TextView)itemView.findViewById(R.id.text_state_Approval_Logs);
            text_message = (TextView)itemView.findViewById(R.id.text_message_approval_log);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.layout_hidden_approval_logs);
            rootlayout = (LinearLayout)itemView.findViewById(R.id.rootlayoutApprovalLogs);
            text_attachment = (TextView)itemView.findViewById(R.id.downloadAttachment);
            image = (ImageView)itemView.findViewById(R.id.image_log);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener!=null){
                        int position=getAdapterPosition();
                        if (position!=RecyclerView.NO_POSITION){
                            mListener.onApprovalsLogItemClick(position);
                            // A tap on a different row always opens; a tap on the same row
                            // toggles. From -1 and closed, tapping row 2 gives true, tapping row 2
                            // again gives false || !true, which is false, and tapping row 5 next
                            // gives true. The listener runs before this update, so during its call
                            // it still sees the old state.
                            moreDetailsShown = selected_position != position || !moreDetailsShown;
                            selected_position = position;
                            // Rebinds all rows, not just the tapped one, because the previously
                            // open row can be anywhere in the list and must bind closed.
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // A tap on the link reaches only onDownloadLogItemClick and does not count as a row
            // tap, so the open section stays open.
            text_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener!=null){
                        int position=getAdapterPosition();
                        if (position!=RecyclerView.NO_POSITION){
                            mListener.onDownloadLogItemClick(position);
                        }
                    }
                }
            });



        }
    }

}

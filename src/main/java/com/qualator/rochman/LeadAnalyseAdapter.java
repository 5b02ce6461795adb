/*
 * Shows a list of lead analysis rows in a RecyclerView. Each LeadsItemAnalysis supplies a number,
 * project name, score and lead name, and onBindViewHolder copies them into views that each
 * LeadsAnalysisViewHolder looks up once, when its row layout is inflated. The score also drives a
 * progress bar. A caller registers an OnItemClickListener through setOnItemClickListener, and a
 * tap on a row passes that row's current adapter position to it.
 */
package com.qualator.rochman;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LeadAnalyseAdapter extends RecyclerView.Adapter<LeadAnalyseAdapter.LeadsAnalysisViewHolder> {

    /**
     * The caller's own list, not a copy; getItemCount and onBindViewHolder read it directly, so
     * its size and contents decide which rows exist.
     */
    private ArrayList<LeadsItemAnalysis> mLeadsListAnalysis;
    private Context mContext;
    /**
     * Stays null until setOnItemClickListener is called, and row taps are ignored while it is
     * null.
     */
    private OnItemClickListener mListener; //Implement onclick listener



    public interface OnItemClickListener {
        void onItemClicks(int position); //Call for adapter position passing
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }


    //Constructor
    public LeadAnalyseAdapter(Context context, ArrayList<LeadsItemAnalysis> leadsListAnalysis) {
        mContext= context;
        mLeadsListAnalysis = leadsListAnalysis;
    }

    //Create ViewHolder
    @Override
    public LeadsAnalysisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        View view= LayoutInflater.from(mContext).inflate(R.layout.leadanalysisitem,parent,false);
        return new LeadsAnalysisViewHolder(view);
    }

    //set Data
    @Override
    public void onBindViewHolder(LeadsAnalysisViewHolder holder, int position) {
        //Get data for a specific position
        LeadsItemAnalysis currentItem= mLeadsListAnalysis.get(position);
        String leadNumbering= currentItem.getMnumbering_LeadsItemAnalyse();

        String projectName= currentItem.getMproject_LeadsItemAnalyse();
        String projectScore= currentItem.getMscore_LeadsItemAnalyse();
        String leadName= currentItem.getmLeadName();

       holder.mNumbering_LeadsAnalysis_Adapter.setText(leadNumbering);
       holder.mProject_LeadsAnalysis_Adapter.setText(projectName);
       holder.mScore_LeadsAnalysis_Adapter.setText(projectScore);
        try{
            // The score text doubles as the progress value, e.g. "72" gives 72. A non-numeric
            // score empties the bar while the text still shows the raw value.
            holder.mProgress_LeadsAnalysis_Adapter.setProgress(Integer.parseInt(projectScore));
        }catch (NumberFormatException e){
            holder.mProgress_LeadsAnalysis_Adapter.setProgress(0);

        }
       holder.mLeadNameLeadsAnalysis_Adapter.setText(leadName);

    }

    @Override
    public int getItemCount() {
        // Counts rows straight from the list, so bind is only asked for positions 0 to size-1.
        return mLeadsListAnalysis.size();
    }

    //ItemViewHolder class
    public class LeadsAnalysisViewHolder extends RecyclerView.ViewHolder {

        public TextView mNumbering_LeadsAnalysis_Adapter, mProject_LeadsAnalysis_Adapter, mScore_LeadsAnalysis_Adapter, mLeadNameLeadsAnalysis_Adapter;
        public ProgressBar mProgress_LeadsAnalysis_Adapter;

        //constructor
        public LeadsAnalysisViewHolder(View itemView) {
            super(itemView);

            //Reference views
            mNumbering_LeadsAnalysis_Adapter = itemView.findViewById(R.id.numberingleadsanalysis);
            mProject_LeadsAnalysis_Adapter = itemView.findViewById(R.id.txtprojectNameAnalyse);
            mScore_LeadsAnalysis_Adapter = itemView.findViewById(R.id.txtScoreAnalyse);
            mProgress_LeadsAnalysis_Adapter = itemView.findViewById(R.id.progresscircular);
            mLeadNameLeadsAnalysis_Adapter = itemView.findViewById(R.id.txtleadnameanalysis);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener !=null){
                        // Read at tap time rather than kept from bind, because rows are recycled.
                        // It is NO_POSITION while the row is being removed or its position is not
                        // yet laid out, and such taps are dropped.
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){ //Prevent pressing buggs
                            mListener.onItemClicks(position);
                        }

                    }
                }
            });
        }


    }


}

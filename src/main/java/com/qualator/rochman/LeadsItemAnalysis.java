/*
 * Holds one lead's analysis row as six strings set once in the constructor and read back through
 * getters, with no setters to change them afterwards.
 */
package com.qualator.rochman;

public class LeadsItemAnalysis {
    private String mprogress;
    private String mnumbering_LeadsItemAnalyse;
    private String mscore_LeadsItemAnalyse;
    private String mproject_LeadsItemAnalyse;
    private String mLead_id_LeadsItemAnalyse;
    private String mLeadName;
    private String mListing_ID;

    /**
     * Arguments come in a different order from the fields (numbering, project, lead name, score,
     * lead id, listing id), so callers must pass the lead name third and the score fourth.
     */
    public LeadsItemAnalysis(String numbering_, String project_,String leadName_,String score_,String lead_id_,String listing_id_) {
        mnumbering_LeadsItemAnalyse=numbering_;
        mscore_LeadsItemAnalyse=score_;
        mproject_LeadsItemAnalyse=project_;
        mLead_id_LeadsItemAnalyse=lead_id_;
        mLeadName=leadName_;
        mListing_ID=listing_id_;
    }

    public String getMnumbering_LeadsItemAnalyse() {
        return mnumbering_LeadsItemAnalyse;
    }

    public String getMproject_LeadsItemAnalyse() {
        return mproject_LeadsItemAnalyse;
    }

    public String getMscore_LeadsItemAnalyse() {
        return mscore_LeadsItemAnalyse;
    }

    public String getmLead_id_LeadsItemAnalyse() {
        return mLead_id_LeadsItemAnalyse;
    }

    public String getmLeadName() {
        return mLeadName;
    }

    public String getmListing_ID() {
        return mListing_ID;
    }
}

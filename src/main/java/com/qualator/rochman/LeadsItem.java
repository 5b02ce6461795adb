package com.qualator.rochman;

import java.util.Comparator;

/**
 * Holder for one lead; every field is set once in the constructor. The getter names do not all
 * match what callers put in: getMinlook_for_LeadsItem returns the campaign name,
 * getMinpurpose_LeadsItem the phone and getMphone the email. Ordering by quiet days goes through
 * DaysComparator.
 */
public class LeadsItem {

    private String mnumbering_LeadsItem;
    private String mlead_id;
    private String minlook_for_LeadsItem;
    private String minpurpose_LeadsItem;
    private String mname_LeadsItem;
    private String mstate_LeadsItem;
    private String mlisting_id;
    private String mphone;
    private String mlocation;
    private String mbudget;
    private String mtype;
    private String quietdays;
    private String followUps;
    private String message;

    /**
     * Callers pass count, lead id, campaign name, phone, name, state, listing, email, location,
     * budget, type, quiet days, number of follow-ups and message, in that order.
     */
    public LeadsItem(String mnumbering_LeadsItem, String mlead_id, String minlook_for_LeadsItem, String minpurpose_LeadsItem,
                     String mname_LeadsItem, String mstate_LeadsItem, String mlisting_id, String mphone, String mlocation,
                     String mbudget, String mtype, String quietdays, String followUps, String message) {
        this.mnumbering_LeadsItem = mnumbering_LeadsItem;
        this.mlead_id = mlead_id;
        this.minlook_for_LeadsItem = minlook_for_LeadsItem;
        this.minpurpose_LeadsItem = minpurpose_LeadsItem;
        this.mname_LeadsItem = mname_LeadsItem;
        this.mstate_LeadsItem = mstate_LeadsItem;
        this.mlisting_id = mlisting_id;
        this.mphone = mphone;
        this.mlocation = mlocation;
        this.mbudget = mbudget;
        this.mtype = mtype;
        this.quietdays = quietdays;
        this.followUps = followUps;
        this.message = message;
    }

    public String getMnumbering_LeadsItem() {
        return mnumbering_LeadsItem;
    }

    public String getMlead_id() {
        return mlead_id;
    }

    public String getMinlook_for_LeadsItem() {
        return minlook_for_LeadsItem;
    }

    public String getMinpurpose_LeadsItem() {
        return minpurpose_LeadsItem;
    }

    public String getMname_LeadsItem() {
        return mname_LeadsItem;
    }

    public String getMstate_LeadsItem() {
        return mstate_LeadsItem;
    }

    public String getMlisting_id() {
        return mlisting_id;
    }

    public String getMphone() {
        return mphone;
    }

    public String getMlocation() {
        return mlocation;
    }

    public String getMbudget() {
        return mbudget;
    }

    public String getMtype() {
        return mtype;
    }

    public String getQuietdays() {
        return quietdays;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Sorts ascending, fewest quiet days first. Both values must parse as int; a null, empty or
     * non-numeric quietdays throws NumberFormatException in the middle of the sort.
     */
    static class DaysComparator implements Comparator<LeadsItem> {
        public int compare(LeadsItem rp1, LeadsItem rp2) {
            int p1 = Integer.parseInt(rp1.getQuietdays());
            int p2 = Integer.parseInt(rp2.getQuietdays());
            if (p1 == p2) { return 0; }
            if (p1 > p2) { return 1; }
            else { return -1; }
        }
    }
}

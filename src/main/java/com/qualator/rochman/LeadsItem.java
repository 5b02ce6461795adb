/*
 * Holds one lead's details as plain strings, handed in through the constructor and read back
 * through getters. Nothing here checks or converts the values, except DaysComparator, which parses
 * quiet days as integers each time it compares two leads.
 */
package com.qualator.rochman;

import java.util.Comparator;

/**
 * Holder for one lead; every field is set once in the constructor. Ordering by quiet days goes
 * through DaysComparator.
 */
public class LeadsItem {

    private String mnumbering_LeadsItem;
    private String mlead_id;
    private String mcamp_name_LeadsItem;
    private String mphone_LeadsItem;
    private String mname_LeadsItem;
    private String mstate_LeadsItem;
    private String mlisting_id;
    private String memail;
    private String mlocation;
    private String mbudget;
    private String mtype;
    /**
     * Must be the decimal text of a whole number, such as "12", whenever items are ordered with
     * DaysComparator; any other text makes that comparison throw.
     */
    private String quietdays;
    private String followUps;
    private String message;

    /**
     * Callers pass count, lead id, campaign name, phone, name, state, listing, email, location,
     * budget, type, quiet days, number of follow-ups and message, in that order.
     */
    public LeadsItem(String mnumbering_LeadsItem, String mlead_id, String mcamp_name_LeadsItem, String mphone_LeadsItem,
                     String mname_LeadsItem, String mstate_LeadsItem, String mlisting_id, String memail, String mlocation,
                     String mbudget, String mtype, String quietdays, String followUps, String message) {
        this.mnumbering_LeadsItem = mnumbering_LeadsItem;
        this.mlead_id = mlead_id;
        this.mcamp_name_LeadsItem = mcamp_name_LeadsItem;
        this.mphone_LeadsItem = mphone_LeadsItem;
        this.mname_LeadsItem = mname_LeadsItem;
        this.mstate_LeadsItem = mstate_LeadsItem;
        this.mlisting_id = mlisting_id;
        this.memail = memail;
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

    public String getMcamp_name_LeadsItem() {
        return mcamp_name_LeadsItem;
    }

    public String getMphone_LeadsItem() {
        return mphone_LeadsItem;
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

    public String getMemail() {
        return memail;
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
     * Orders leads by quiet days, fewest first. "3" comes before "10" because the values are
     * compared as ints; comparing the strings would put "10" first.
     */
    static class DaysComparator implements Comparator<LeadsItem> {
        public int compare(LeadsItem rp1, LeadsItem rp2) {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
            // and the exception leaves whatever sort is running.
            int p1 = Integer.parseInt(rp1.getQuietdays());
            int p2 = Integer.parseInt(rp2.getQuietdays());
            // Equal counts return 0, so a stable sort keeps such leads in their existing order.
            if (p1 == p2) { return 0; }
            if (p1 > p2) { return 1; }
            else { return -1; }
        }
    }
}

/*
 * Holds one follow-up entry: the constructor sets eleven fields, which are then read only through
 * getters, as there are no setters. Entries can be ordered by waiting time through DaysComparator,
 * which parses quietdays as an integer on every comparison.
 */
package com.qualator.rochman;

import java.util.Comparator;

public class follow_up_item implements Comparable<follow_up_item> {

    public String getmName() {
        return mName;
    }
    private String mnumbering_follow_up_item;
    private String mfp_type;
    private String mfp_state;
    private String mLead_Id;

    private String mfp_date;
    private String mMessage;
    private String mName;
    /**
     * Kept as a String, but DaysComparator needs it to hold a decimal integer.
     */
    private String quietdays;
    private String author;
    private boolean hasmore;
    private String file_name;


    /**
     * The argument order differs from the field order, since mLead_Id follows mName here; every
     * parameter except hasmore is a String, so a swapped argument still compiles.
     */
    public follow_up_item(String mnumbering_follow_up_item,
                          String mfp_type, String mfp_state, String mfp_date,
                          String mMessage, String mName, String mLead_Id, String quietdays, String author, boolean hasmore, String file_name) {
        this.mnumbering_follow_up_item = mnumbering_follow_up_item;
        this.mfp_type = mfp_type;
        this.mfp_state = mfp_state;
        this.mfp_date = mfp_date;
        this.mMessage = mMessage;
        this.mName = mName;
        this.mLead_Id = mLead_Id;
        this.quietdays = quietdays;
        this.author = author;
        this.hasmore = hasmore;
        this.file_name = file_name;
    }

    public String getFile_name() {
        return file_name;
    }

    public boolean isHasmore() {
        return hasmore;
    }

    public String getAuthor() {
        return author;
    }

    public String getQuietdays() {
        return quietdays;
    }

    public String getMnumbering_follow_up_item() {
        return mnumbering_follow_up_item;
    }

    public String getMfp_type() {
        return mfp_type;
    }

    public String getMfp_state() {
        return mfp_state;
    }

    public String getMfp_date() {
        return mfp_date;
    }

    public String getmMessage() {
        return mMessage;
    }

    public String getmLead_Id() {
        return mLead_Id;
    }

    @Override
    public int compareTo(follow_up_item follow_up_item) {
        return 0;
    }

    /**
     * Sorts ascending by quietdays as numbers, so "10", "2", "5" order as 2, 5, 10, where text
     * order would give "10", "2", "5". A null, empty or non-numeric value makes parseInt throw
     * NumberFormatException, which stops the sort.
     */
    static class DaysComparator implements Comparator<follow_up_item> {
        public int compare(follow_up_item rp1, follow_up_item rp2) {
            int p1 = Integer.parseInt(rp1.getQuietdays());
            int p2 = Integer.parseInt(rp2.getQuietdays());
            // Comparing instead of subtracting keeps the sign correct even for values near the int
            // limits.
            if (p1 == p2) { return 0; }
            if (p1 > p2) { return 1; }
            else { return -1; }
        }
    }


}

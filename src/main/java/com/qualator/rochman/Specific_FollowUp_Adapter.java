package com.qualator.rochman;

import android.content.Context;

import java.util.ArrayList;

/**
 * The follow-up history of one lead, one row per follow_up_item (the same row as
 * Follow_Up_Adapter): lead name, type, state, date, quiet days, author, the start of the
 * message and whether a file is attached. A tap on the row reports onItemClicks, a tap on the
 * row's "ANALYSE" text reports onItemAnalyse. The list passed in is kept, not copied.
 */
public class Specific_FollowUp_Adapter extends Follow_Up_Adapter {

    public Specific_FollowUp_Adapter(Context context, ArrayList<follow_up_item> followUpList) {
        super(context, followUpList);
    }
}

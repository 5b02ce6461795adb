/*
 * Holds one listing row as 23 strings, like CampaignItem but without a name and with offplan,
 * reserved and financed counts added to the available, booked, sold, blocked and pending counts.
 * All values are stored as given and returned unchanged by the getters. Natural ordering treats
 * every pair as equal, while the nested DaysComparator orders items by their type parsed as an
 * integer.
 */
package com.qualator.rochman;

import java.util.Comparator;

public class CampaignItemWithStates implements Comparable<CampaignItemWithStates> {

    /**
     * Only these five are private. The rest are package-private, so code in the package can read
     * them directly as well as through getters.
     */
    private String mnumbering_CampaignItem,mlisting_titleItem,mlisting_typeItem,mlisting_categoryItem,mlisting_id;
    /**
     * Latitude comes before longitude in the constructor, the reverse of this declaration order.
     */
    String mlisting_for,mlisting_unitTypes,mlisting_TotalUnits,mlisting_Country,mlisting_Town,mlisting_County,mlisting_longitude,mlisting_latitude,maccess_level,entirejson;
    /**
     * Unit counts per state, kept as strings; nothing here parses or sums them.
     */
    String available,booked,sold,blocked,offplan,reserved,financed,pending;

    public String getMlisting_id() {
        return mlisting_id;
    }

    /**
     * Every argument is assigned to the field of the same name without checks, so nulls reach the
     * getters. All 23 parameters are strings, so swapped arguments still compile.
     */
    public CampaignItemWithStates(String mnumbering_CampaignItem, String mlisting_titleItem, String mlisting_typeItem, String mlisting_categoryItem,
                        String mlisting_id, String mlisting_for, String mlisting_unitTypes, String mlisting_TotalUnits, String mlisting_Country,
                        String mlisting_Town, String mlisting_County, String mlisting_latitude, String mlisting_longitude, String maccess_level,
                        String entirejson, String available, String booked, String sold, String blocked, String offplan, String reserved,
                        String financed, String pending) {

        this.mnumbering_CampaignItem=mnumbering_CampaignItem;
        this.mlisting_titleItem=mlisting_titleItem;
        this.mlisting_typeItem=mlisting_typeItem;
        this.mlisting_categoryItem=mlisting_categoryItem;
        this.mlisting_id = mlisting_id;
        this.mlisting_for = mlisting_for;
        this.mlisting_unitTypes = mlisting_unitTypes;
        this.mlisting_TotalUnits = mlisting_TotalUnits;
        this.mlisting_Country = mlisting_Country;
        this.mlisting_Town = mlisting_Town;
        this.mlisting_County = mlisting_County;
        this.mlisting_latitude = mlisting_latitude;
        this.mlisting_longitude = mlisting_longitude;
        this.maccess_level = maccess_level;
        this.entirejson = entirejson;
        this.available = available;
        this.booked = booked;
        this.sold = sold;
        this.blocked = blocked;
        this.offplan = offplan;
        this.reserved = reserved;
        this.financed = financed;
        this.pending = pending;

    }

    public String getPending() {
        return pending;
    }

    public String getOffplan() {
        return offplan;
    }

    public String getReserved() {
        return reserved;
    }

    public String getFinanced() {
        return financed;
    }

    public String getAvailable() {
        return available;
    }

    public String getSold() {
        return sold;
    }

    public String getBooked() {
        return booked;
    }

    public String getBlocked() {
        return blocked;
    }

    public String getEntirejson() {
        return entirejson;
    }

    public String getMlisting_latitude() {
        return mlisting_latitude;
    }

    public String getMlisting_longitude() {
        return mlisting_longitude;
    }

    public String getMlisting_for() {
        return mlisting_for;
    }

    public String getMlisting_unitTypes() {
        return mlisting_unitTypes;
    }

    public String getMlisting_TotalUnits() {
        return mlisting_TotalUnits;
    }

    public String getMlisting_Country() {
        return mlisting_Country;
    }

    public String getMlisting_Town() {
        return mlisting_Town;
    }

    public String getMlisting_County() {
        return mlisting_County;
    }

    public String getMnumbering_CampaignItem() {
        return mnumbering_CampaignItem;
    }

    public String getMlisting_titleItem() {
        return mlisting_titleItem;
    }

    public String getMlisting_typeItem() {
        return mlisting_typeItem;
    }

    public String getMlisting_categoryItem() {
        return mlisting_categoryItem;
    }

    public String getMaccess_level() {
        return maccess_level;
    }

    @Override
    public int compareTo(CampaignItemWithStates o) {
        // Every pair compares equal, so natural-order sorting gives no ordering, and a stable sort
        // such as Collections.sort keeps the input order.
        return 0;
    }

    /**
     * Orders by numeric type, ascending, so "2" comes before "10" where a string compare would put
     * "10" first. Equal types return 0, so a stable sort keeps their input order.
     */
    static class DaysComparator implements Comparator<CampaignItemWithStates> {

        @Override
        public int compare(CampaignItemWithStates a, CampaignItemWithStates b) {

            // A null, empty or non-numeric type throws NumberFormatException, which aborts the
            // whole sort.
            int type1 = Integer.parseInt(a.getMlisting_typeItem());
            int type2 = Integer.parseInt(b.getMlisting_typeItem());

            if (type1 == type2) {
                return 0;
            } else if (type1 > type2) {
                return 1;
            } else {
                return -1;
            }
        }
    }

}

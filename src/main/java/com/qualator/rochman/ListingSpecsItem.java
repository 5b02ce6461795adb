/*
 * Holds seven strings describing one specs entry. The constructor sets each of them once and the
 * getters read them back. There are no setters, so an instance keeps its values for its whole
 * life, and none of the values is checked, so any of them may be null.
 */
package com.qualator.rochman;

public class ListingSpecsItem {
    private String mnumbering_ListingSpecsItem;
    private String mspecs_type_ListingSpecsItem, mspecs_name_ListingSpecsItem, mspecs_details_ListingSpecsItem;
    private String mspecs_number_ListingSpecsItem, mspecs_id_ListingSpecsItem, maccess_level;

    /**
     * The parameter order differs from the field order: the id comes first, then numbering, type,
     * name, details, number and access level. Callers must pass the arguments in this order.
     */
    public ListingSpecsItem(String mspecs_id_ListingSpecsItem, String mnumbering_ListingSpecsItem,
                            String mspecs_type_ListingSpecsItem, String mspecs_name_ListingSpecsItem,
                            String mspecs_details_ListingSpecsItem, String mspecs_number_ListingSpecsItem, String access_level) {
        this.mnumbering_ListingSpecsItem = mnumbering_ListingSpecsItem;
        this.mspecs_type_ListingSpecsItem = mspecs_type_ListingSpecsItem;
        this.mspecs_name_ListingSpecsItem = mspecs_name_ListingSpecsItem;
        this.mspecs_details_ListingSpecsItem = mspecs_details_ListingSpecsItem;
        this.mspecs_number_ListingSpecsItem = mspecs_number_ListingSpecsItem;
        this.mspecs_id_ListingSpecsItem = mspecs_id_ListingSpecsItem;
        this.maccess_level = access_level;
    }

    public String getMnumbering_ListingSpecsItem() {
        return mnumbering_ListingSpecsItem;
    }

    public String getMspecs_type_ListingSpecsItem() {
        return mspecs_type_ListingSpecsItem;
    }

    public String getMspecs_name_ListingSpecsItem() {
        return mspecs_name_ListingSpecsItem;
    }

    public String getMspecs_details_ListingSpecsItem() {
        return mspecs_details_ListingSpecsItem;
    }

    public String getMspecs_number_ListingSpecsItem() {
        return mspecs_number_ListingSpecsItem;
    }

    public String getMspecs_id_ListingSpecsItem() {
        return mspecs_id_ListingSpecsItem;
    }

    public String getMaccess_level() {
        return maccess_level;
    }


}

/*
 * Holds one listing's number, title, type, category and id as strings fixed at construction and
 * read back through getters.
 */
package com.qualator.rochman;

public class ListingLeadsItem {
    private String mnumbering_ListingLeadsItem;
    private String mlisting_titleItem;
    private String mlisting_typeItem;
    private String mlisting_categoryItem;
    private String mlisting_id;

    public String getMlisting_id() {
        return mlisting_id;
    }

    /**
     * Arguments are numbering, title, type, category, then id; each is stored as given, null
     * included.
     */
    public ListingLeadsItem(String numbering, String title_listing, String type_listing,
                            String category_listing, String listing_id) {
        mnumbering_ListingLeadsItem = numbering;
        mlisting_titleItem = title_listing;
        mlisting_typeItem = type_listing;
        mlisting_categoryItem=category_listing;
        mlisting_id=listing_id;
    }

    /**
     * Returns the numbering value given to the constructor.
     */
    public String getMnumbering_CampaignItem() {
        return mnumbering_ListingLeadsItem;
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
}

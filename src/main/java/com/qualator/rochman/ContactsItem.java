/*
 * Plain holder of one contact's strings, read by ContactsListsAdapter when it binds a row.
 */
package com.qualator.rochman;

/**
 * One contact of a lead; every field is set once in the constructor.
 */
public class ContactsItem {

    /**
     * A display label for the row, not an index; the adapter appends a dot, so "3" shows as "3.".
     */
    private String mnumbering;
    private String mcontact_id;
    private String mcontact_name;
    private String mcontact_email;
    private String mcontact_phone;
    private String mcontact_title;

    /**
     * Arguments are stored as given with no checks, so a null reaches the adapter's setText calls
     * unchanged.
     */
    public ContactsItem(String mnumbering, String mcontact_id, String mcontact_name, String mcontact_email,
                        String mcontact_phone, String mcontact_title) {
        this.mnumbering = mnumbering;
        this.mcontact_id = mcontact_id;
        this.mcontact_name = mcontact_name;
        this.mcontact_email = mcontact_email;
        this.mcontact_phone = mcontact_phone;
        this.mcontact_title = mcontact_title;
    }

    public String getMnumbering() {
        return mnumbering;
    }

    public String getMcontact_name() {
        return mcontact_name;
    }

    public String getMcontact_email() {
        return mcontact_email;
    }

    public String getMcontact_phone() {
        return mcontact_phone;
    }

    public String getMcontact_title() {
        return mcontact_title;
    }
}

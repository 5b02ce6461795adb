package com.qualator.rochman;

/**
 * One unit of a listing as the units request returns it; every value is kept as the text the
 * server sent. state is the unit's state code ("1" available, "2"/"3" sold, "4" booked, "5"/"8"
 * blocked, "6" pending).
 */
public class SalesItem {

    private String state;
    private String unitName;
    private String img_url;
    private String unit_id;
    private String hs_value;
    private String client_name;

    public SalesItem(String state, String unitName, String img_url, String unit_id, String hs_value, String client_name) {
        this.state = state;
        this.unitName = unitName;
        this.img_url = img_url;
        this.unit_id = unit_id;
        this.hs_value = hs_value;
        this.client_name = client_name;
    }

    public String getState() {
        return state;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getHs_value() {
        return hs_value;
    }

    public String getClient_name() {
        return client_name;
    }
}

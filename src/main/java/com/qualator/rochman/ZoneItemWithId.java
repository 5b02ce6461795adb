/*
 * Holds one zone row's display strings plus a zone id that ZoneAdapterWithId never binds. The id
 * travels with the item so that code given a tapped position can look it up; with no setters,
 * values are fixed after construction.
 */
package com.qualator.rochman;

public class ZoneItemWithId {
    private String zone_name;

    public String getNumbering_zone_name() {
        return numbering_zone_name;
    }

    private String numbering_zone_name;
    private String zone_projects_no;
    private String zone_units_no;
    private String zone_id;


    /**
     * zone_id comes first here, while the other four keep ZoneItem's order; since all five are
     * Strings, a wrong order still compiles.
     */
    public ZoneItemWithId(String zone_id, String zone_name, String numbering_zone_name, String zone_projects_no, String zone_units_no) {
        this.zone_name = zone_name;
        this.numbering_zone_name = numbering_zone_name;
        this.zone_projects_no = zone_projects_no;
        this.zone_units_no = zone_units_no;
        this.zone_id = zone_id;
    }

    public String getZone_id() {
        return zone_id;
    }

    public String getZone_name() {
        return zone_name;
    }

    public String getZone_projects_no() {
        return zone_projects_no;
    }

    public String getZone_units_no() {
        return zone_units_no;
    }
}

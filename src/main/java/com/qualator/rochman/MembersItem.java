/*
 * Carries a team member's responsibility, name and state as strings, which the constructor sets.
 * The fields are package-private, so code in this package can also change them directly.
 */
package com.qualator.rochman;

public class MembersItem {
    String responsibility, name, state;

    public MembersItem(String responsibility, String name, String state) {
        this.responsibility = responsibility;
        this.name = name;
        this.state = state;
    }

    public String getStateMembers() {
        return state;
    }

    public String getResponsibilityMembers() {
        return responsibility;
    }

    public String getNameMembers() {
        return name;
    }
}

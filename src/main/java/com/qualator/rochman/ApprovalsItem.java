/*
 * Holds one approval entry as seven strings, stored as given and returned unchanged by the
 * getters. The constructor order is numbering, title, budget, id, type, role, state, which differs
 * from the field order.
 */
package com.qualator.rochman;

public class ApprovalsItem {


    /**
     * Package-private, so classes in this package can read or change them without the getters.
     */
    String id,title,budget,type,role,state,numbering;

    public ApprovalsItem(String numbering, String title, String budget, String id, String type, String role, String state) {

        this.numbering=numbering;
        this.title=title;
        this.budget=budget;
        this.id=id;
        this.type=type;
        this.role=role;
        this.state=state;

    }

    public String getStateApprovals() {
        return state;
    }

    public String getRoleApprovals() {
        return role;
    }

    public String getNumberingApprovals() {
        return numbering;
    }

    public String getTitleApprovals() {
        return title;
    }

    public String getBudgetApprovals() {
        return budget;
    }

    public String getIdApprovals() {
        return id;
    }

    public String getTypeApprovals() {
        return type;
    }
}

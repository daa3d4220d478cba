/*
 * Pairs one page of recent call contacts with the total page count the server reports; a field
 * absent from the reply stays 0 or null.
 */
package com.elvania.crm.data.model.call;

import java.util.List;

/**
 * One page of recent call contacts.
 */
public class CallContactPage {

    private int totalPage;
    private List<CallContact> contactList;

    public int getTotalPage() {
        return totalPage;
    }

    public List<CallContact> getContactList() {
        return contactList;
    }
}

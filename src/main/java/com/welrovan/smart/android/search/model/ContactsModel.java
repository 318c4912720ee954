/*
 * One phone number of a contact, as a search hit.
 */
package com.welrovan.smart.android.search.model;

public class ContactsModel extends BaseModel {
    public long contactId;
    public String lookupKey;
    public String phone;
}

/*
 * A typed phone number offered for dialing, as a search hit.
 */
package com.welrovan.smart.android.search.model;

public class PhoneModel extends BaseModel {
    public String phone;
}

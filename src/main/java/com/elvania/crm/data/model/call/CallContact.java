package com.elvania.crm.data.model.call;

/**
 * A person one can call: a recent call contact from the server or a contact of the phone.
 */
public class CallContact {

    private String name;
    private String companyName;
    private String compTel;
    private String phone;
    private String tel;

    public CallContact() {
    }

    public CallContact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompTel() {
        return compTel;
    }

    public String getPhone() {
        return phone;
    }

    public String getTel() {
        return tel;
    }

    /** The name the contact lists are sorted by. */
    @Override
    public String toString() {
        return name;
    }
}

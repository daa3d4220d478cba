/*
 * Holds a mail receiver's display name and address, both fixed by the constructor since the class
 * has no setters.
 */
package com.elvania.crm.data.model.mail;

/**
 * A receiver of a composed mail.
 */
public class Recipient {

    private String name;
    private String mail;

    public Recipient(String name, String mail) {
        this.name = name;
        this.mail = mail;
    }

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }
}

package com.elvania.crm.data.model.mail;

import java.util.List;

/**
 * A composed mail's head as the compose screen sends it: subject and receivers.
 */
public class Email {

    private String emailSubject;
    private List<Recipient> toAddresses;

    public Email(String emailSubject, List<Recipient> toAddresses) {
        this.emailSubject = emailSubject;
        this.toAddresses = toAddresses;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public List<Recipient> getToAddresses() {
        return toAddresses;
    }
}

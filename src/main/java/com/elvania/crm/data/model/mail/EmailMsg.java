package com.elvania.crm.data.model.mail;

/**
 * The outcome of a mail operation: retcode (0 from MessageService and 200 from the server's
 * envelope mean success) and the server's message.
 */
public class EmailMsg {

    private int retcode;
    private String msg;

    public EmailMsg() {
    }

    public EmailMsg(int retcode, String msg) {
        this.retcode = retcode;
        this.msg = msg;
    }

    public int getRetcode() {
        return retcode;
    }

    public String getMsg() {
        return msg;
    }
}

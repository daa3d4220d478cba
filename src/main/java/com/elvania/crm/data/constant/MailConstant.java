package com.elvania.crm.data.constant;

/**
 * Mail constants: the system folders and the operations of the compose screen.
 */
public class MailConstant {

    /** The system folders by their server id; REDFLAG is the view of flagged mails. */
    public enum MailFolder {
        INBOX(1), DRAFTS(2), SENTBOX(3), OUTBOX(4), DELBOX(5), SPAMBOX(6), REDFLAG(-2);

        private final long value;

        MailFolder(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        /** The system folder of the id; a tag or custom folder id gives INBOX. */
        public static MailFolder valueOf(long value) {
            for (MailFolder folder : values()) {
                if (folder.value == value) {
                    return folder;
                }
            }
            return INBOX;
        }
    }

    /** What the compose screen asks the server to do with a mail. */
    public enum MailSendOperation {
        MAIL_OPERATION_REPLY("reply"), MAIL_OPERATION_FORWORD("forward"), MAIL_OPERATION_EDIT("edit"),
        MAIL_OPERATION_SEND("send"), MAIL_OPERATION_SAVE_DRAFT("saveDraft"), MAIL_OPERATION_RESEND("resend");

        private final String value;

        MailSendOperation(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

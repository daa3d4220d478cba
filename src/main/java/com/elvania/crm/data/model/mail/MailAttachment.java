package com.elvania.crm.data.model.mail;

/**
 * An attachment of a mail: a local file (filePath) not yet uploaded, or one the server holds (id).
 */
public class MailAttachment {

    private Long id;
    private String fileName;
    private String filePath;
    private String attExtension;

    public MailAttachment() {
    }

    public MailAttachment(String filePath, String fileName, String attExtension) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.attExtension = attExtension;
    }

    public Long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAttExtension() {
        return attExtension;
    }
}

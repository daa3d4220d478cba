package com.elvania.crm.data.model.customer.saas;

/**
 * One entry of a pick list of numbers and addresses: dataType 0 is a phone number, 2 a mail
 * address. name labels it (a person, or a kind such as company phone).
 */
public class ContactsDialogData {

    private int dataType;
    private String data;
    private String name;
    private Long id;
    private int kind;
    private String compName;
    private boolean isCustomer;

    public ContactsDialogData(int dataType, String data) {
        this.dataType = dataType;
        this.data = data;
    }

    public ContactsDialogData(int dataType, String data, String name) {
        this(dataType, data);
        this.name = name;
    }

    public ContactsDialogData(int dataType, String data, String name, Long id) {
        this(dataType, data, name);
        this.id = id;
    }

    public ContactsDialogData(int dataType, String data, String name, Long id, int kind, String compName) {
        this(dataType, data, name, id);
        this.kind = kind;
        this.compName = compName;
    }

    public int getDataType() {
        return dataType;
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public String getCompName() {
        return compName;
    }

    public boolean isCustomer() {
        return isCustomer;
    }

    public void setIsCustomer(boolean isCustomer) {
        this.isCustomer = isCustomer;
    }
}

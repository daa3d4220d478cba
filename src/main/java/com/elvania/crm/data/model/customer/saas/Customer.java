/*
 * Maps a customer between the server's list reply and the local "customer" table. The fields
 * marked as database fields are stored. Distance, collection state, follow-up period, tags, delete
 * permissions, contacts, the nearby count and the location address live only in memory. A customer
 * read back from the table therefore has those left null or false. Two customers with the same id
 * are equal, whatever else differs.
 */
package com.elvania.crm.data.model.customer.saas;

import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.storage.dao.customer.CustomerDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A customer as the server lists it; the rows of a list are kept in the local database too. A
 * nearby-customer notification carries one with the count of customers near.
 */
@DatabaseTable(tableName = "customer", daoClass = CustomerDaoImpl.class)
public class Customer implements Serializable {

    /**
     * Kept fixed so that earlier serialised customers still read back while the class changes
     * compatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The server's id is the primary key itself, not a generated one, so a stored row keeps the id
     * the server gave.
     */
    @DatabaseField(id = true)
    private Long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String addr;
    @DatabaseField
    private String tel;
    @DatabaseField
    private String email;
    @DatabaseField
    private Long ownerId;
    @DatabaseField
    private String createdDate;
    @DatabaseField
    private String updatedDate;
    @DatabaseField
    private String lastContactDate;
    @DatabaseField
    private String cstName;
    /**
     * The fields from here down carry no database annotation and are not columns of the table.
     */
    private String distance;
    private boolean collection;
    private String lastFollowPeriodVal;
    private List<Object> tags;
    private List<String> deletePermissions;
    private List<CustomerContact> contacts;
    private Integer num;
    private String locationAddress;

    public Integer getNum() {
        return num;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getLastContactDate() {
        return lastContactDate;
    }

    /** The customer's status code. */
    public String getCstName() {
        return cstName;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isCollection() {
        return collection;
    }

    /**
     * Changes only this object; collection is not a stored column.
     */
    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public String getLastFollowPeriodVal() {
        return lastFollowPeriodVal;
    }

    public List<Object> getTags() {
        return tags;
    }

    public List<String> getDeletePermissions() {
        return deletePermissions;
    }

    public List<CustomerContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<CustomerContact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so a customer from the server and the same customer read from the
        // table are equal even when their other fields differ.
        return o instanceof Customer && id != null && id.equals(((Customer) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals.
        return id == null ? 0 : id.hashCode();
    }
}

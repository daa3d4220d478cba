/*
 * Holds a record tag as a serializable bean with a getter and a setter for each of its id, name
 * and colour.
 */
package com.elvania.crm.data.model.task;

import java.io.Serializable;

/**
 * A tag of a module's records (customers, leads): its id, name and colour ("#RRGGBB").
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tagid;
    private String tagname;
    /**
     * Stored as plain text; neither its getter nor its setter checks the format.
     */
    private String tagcolor;

    public Long getTagid() {
        return tagid;
    }

    public void setTagid(Long tagid) {
        this.tagid = tagid;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public String getTagcolor() {
        return tagcolor;
    }

    public void setTagcolor(String tagcolor) {
        this.tagcolor = tagcolor;
    }
}

package com.elvania.crm.listener;

/** Something that shows a person's name, which a person picker can fill. */
public interface DislayNameAccessible {
    String getDisplayName();

    void setDisplayName(String displayName);
}

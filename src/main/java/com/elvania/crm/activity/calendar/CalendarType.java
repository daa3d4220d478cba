package com.elvania.crm.activity.calendar;

import com.elvania.crm.data.model.task.Tag;

/**
 * A type of schedule: a tag of the calendar, whose colour the lists show as six hex digits.
 */
public class CalendarType extends Tag {

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return getTagid();
    }

    public String getName() {
        return getTagname();
    }

    /** The colour without its '#', e.g. "2a99e3"; null when the tag has none. */
    public String getColor() {
        String color = getTagcolor();
        return color != null && color.startsWith("#") ? color.substring(1) : color;
    }

    public void setColor(String color) {
        setTagcolor("#" + color);
    }

    /** The same type, whichever list holds the object. */
    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarType && getTagid() != null && getTagid().equals(((CalendarType) o).getTagid());
    }

    @Override
    public int hashCode() {
        return getTagid() == null ? 0 : getTagid().hashCode();
    }
}

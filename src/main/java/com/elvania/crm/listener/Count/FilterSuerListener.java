package com.elvania.crm.listener.Count;

import java.util.List;

/**
 * Hears the filters confirmed on the filter screen.
 */
public interface FilterSuerListener {
    void sureOnclick(List dateList);
}

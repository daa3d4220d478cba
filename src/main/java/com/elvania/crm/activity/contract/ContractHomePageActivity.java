/*
 * Shows a contract's home page: the base home page is told it is showing the contract module and
 * is given an empty menu, so the page has no menu actions.
 */
package com.elvania.crm.activity.contract;

import android.widget.AdapterView;

import com.elvania.crm.activity.RecordHomePageActivity;
import com.elvania.crm.adapter.customer.RightMenuListAdapter.RightMenuListItem;
import com.elvania.crm.data.constant.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * A contract's home page: its name and related info (tasks, files, sales staff).
 */
public class ContractHomePageActivity extends RecordHomePageActivity {

    /**
     * Decides which module the base home page loads and shows.
     */
    @Override
    protected Common.Module getModule() {
        return Common.Module.CONTRACT;
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsTop() {
        return new ArrayList<RightMenuListItem>();
    }

    /**
     * Neither menu list has entries, so the menu click handler below is never given an item.
     */
    @Override
    protected List<RightMenuListItem> getMenuItemsBottom() {
        return new ArrayList<RightMenuListItem>();
    }

    @Override
    protected void onMenuItemClick(RightMenuListItem item, AdapterView<?> parent, long id) {
    }
}

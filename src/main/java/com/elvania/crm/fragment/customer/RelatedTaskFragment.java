package com.elvania.crm.fragment.customer;

import android.os.Bundle;

import com.elvania.crm.fragment.TaskFragment2;

import java.util.Map;

/**
 * A record's tasks (arguments module, itemId, name): the task list of that record, a row opening
 * the task with the record's module.
 */
public class RelatedTaskFragment extends TaskFragment2 {

    public static RelatedTaskFragment newInstance(String module, String itemId, String name) {
        RelatedTaskFragment f = new RelatedTaskFragment();
        Bundle args = new Bundle();
        args.putString("module", module);
        args.putString("itemId", itemId);
        args.putString("name", name);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void setCurrentType() {
        getTopbarTitle().setText(getArguments().getString("name"));
    }

    @Override
    public Map<String, String> getFieldParams(boolean refresh) {
        Map<String, String> params = super.getFieldParams(refresh);
        params.put("module", getArguments().getString("module"));
        params.put("itemId", getArguments().getString("itemId"));
        return params;
    }
}

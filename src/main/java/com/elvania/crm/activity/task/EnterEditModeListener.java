/*
 * Puts a TaskDetailActivity into edit mode when its edit callback fires. It sets the activity's
 * edit flag and, unless the activity's module is the customer high-sea module, shows a save button
 * on the right of the top bar.
 */
package com.elvania.crm.activity.task;

import com.isales.saas.crm.R;
import com.elvania.crm.data.constant.Common;

class EnterEditModeListener implements TaskDetailActivity.TaskEditListener {
    final TaskDetailActivity activity;

    EnterEditModeListener(TaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEdit() {
        this.activity.edit = true;
        if (!Common.Module.CUSTOMER_HIGHSEA.getName().equals(this.activity.module)) {
            this.activity.setTvRightNext(R.string.save, 0);
        }
    }
}

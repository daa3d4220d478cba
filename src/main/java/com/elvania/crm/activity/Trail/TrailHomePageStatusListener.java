/*
 * Passes a stage chosen through TrailStatusOnclick on to
 * TrailHomePageActivity.handleModifyStateBack, which applies the selected OppoStageInfo.
 */
package com.elvania.crm.activity.Trail;

import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.util.trail.TrailStatusOnclick;

class TrailHomePageStatusListener implements TrailStatusOnclick.SelectItemListener {
    TrailHomePageActivity activity;
    
    TrailHomePageStatusListener(TrailHomePageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void selListener(OppoStageInfo info) {
        activity.handleModifyStateBack(info);
    }
}

package com.elvania.crm.activity.workreport;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.widget.guide.CreateWorkReportGuideView;
import com.isales.saas.crm.R;

/**
 * Writing a work report (extra reportType); reached from the work tab. So far it holds the top
 * bar and, the first time, the guide.
 */
public class WorkReportCreateActivity extends CommonActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.workreport_create;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.workreport_create_day);
        setTvLeft(R.string.back, 0);
        new CreateWorkReportGuideView(this).showView(this);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
}

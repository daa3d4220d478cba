/*
 * Reads the page tag into a static field, hosts one WorkReportTipsFragment and shows the filter
 * button only for the statistics tag. The filter button opens CountFilterActivity. An OK result
 * from it is kept, and its time, professions and users are handed to the fragment's
 * setCountFilter. The static tag is also read by WorkReportSearchActivity, so the tag of the
 * screen created last is the one in force.
 */
package com.elvania.crm.activity.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.activity.Count.CountFilterActivity;
import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.customer.SortItem;
import com.isales.saas.crm.R;

import java.util.List;

/**
 * The work-report reminders ("1") or statistics ("2"), as the extra currentPageTag says (none: the
 * user's reports, WorkReportMainActivity); the list is WorkReportTipsFragment's. The statistics also
 * offer their filters, whose picks narrow the list.
 */
public class WorkReportTipsActivity extends CommonNoTopBarActivity implements View.OnClickListener {

    /** The page the list shows; set before the list loads. */
    public static String currentPageTag;

    /**
     * The last OK result of the filter screen; its extras reopen the filter with the same picks.
     */
    private Intent countFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before the fragment is added, so the readers on this
        // screen see this screen's tag; a missing extra sets null.
        currentPageTag = getIntent().getStringExtra("currentPageTag");
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.work_report_tips_container, new WorkReportTipsFragment()).commit();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_tips;
    }

    @Override
    protected void findView() {
        View filter = findViewById(R.id.work_report_count_filter);
        filter.setVisibility(WorkReportTipsFragment.CURRENT_PAGE_FROM_STATISTIC.equals(currentPageTag) ? View.VISIBLE : View.GONE);
        filter.setOnClickListener(this);
    }

    /** Opens the statistics filters with the last picks. */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, CountFilterActivity.class);
        if (countFilter != null) {
            intent.putExtras(countFilter);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled filter screen leaves the previous picks and the list as they were.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            countFilter = data;
            ((WorkReportTipsFragment) getSupportFragmentManager().findFragmentById(R.id.work_report_tips_container))
                    .setCountFilter((SortItem) data.getSerializableExtra("time"),
                            (List<ProfessionInfo>) data.getSerializableExtra("professions"),
                            (List<ManageUser>) data.getSerializableExtra("users"));
        }
    }
}

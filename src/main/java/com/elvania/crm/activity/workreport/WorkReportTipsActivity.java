package com.elvania.crm.activity.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.activity.Count.CountFilterActivity;
import com.isales.saas.crm.R;

/**
 * The work-report reminders ("1") or statistics ("2"), as the extra currentPageTag says; the list
 * is WorkReportTipsFragment's. The statistics also offer their filters.
 */
public class WorkReportTipsActivity extends CommonNoTopBarActivity implements View.OnClickListener {

    /** The page the list shows; set before the list loads. */
    public static String currentPageTag;

    private Intent countFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentPageTag = getIntent().getStringExtra("currentPageTag");
        super.onCreate(savedInstanceState);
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
        if (requestCode == 1 && resultCode == RESULT_OK) {
            countFilter = data;
        }
    }
}

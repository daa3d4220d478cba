package com.elvania.crm.activity.workreport;

import android.support.v4.app.FragmentActivity;

/**
 * A work report (its screen is filled by its own area).
 */
public class WorkReportDetailActivity extends FragmentActivity {
}

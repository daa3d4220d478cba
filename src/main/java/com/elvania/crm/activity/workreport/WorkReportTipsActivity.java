package com.elvania.crm.activity.workreport;

import android.app.Activity;

/**
 * Reached from the work tab; its screen is not built yet.
 */
public class WorkReportTipsActivity extends Activity {
}

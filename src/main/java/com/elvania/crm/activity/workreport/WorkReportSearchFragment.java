package com.elvania.crm.activity.workreport;

import android.support.v4.app.Fragment;

/**
 * The report search's result page, which a report list may be told about.
 */
public class WorkReportSearchFragment extends Fragment {
}

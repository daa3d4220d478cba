package com.elvania.crm.activity.approval;

import android.support.v4.app.FragmentActivity;

/**
 * An approval document (its screen is filled by its own area).
 */
public class ApprovalDetailActivity extends FragmentActivity {
}

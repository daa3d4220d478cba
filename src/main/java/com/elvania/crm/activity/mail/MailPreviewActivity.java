package com.elvania.crm.activity.mail;

import android.support.v4.app.FragmentActivity;

/**
 * A mail (its screen is filled by its own area).
 */
public class MailPreviewActivity extends FragmentActivity {
}

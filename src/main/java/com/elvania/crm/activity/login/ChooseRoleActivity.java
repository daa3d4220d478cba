package com.elvania.crm.activity.login;

import android.app.Activity;

/**
 * Role choice after the trial sign-up; started with "account" and "isBackKeyVisible".
 */
public class ChooseRoleActivity extends Activity {
}

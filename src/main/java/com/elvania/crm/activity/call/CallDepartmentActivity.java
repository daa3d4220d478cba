package com.elvania.crm.activity.call;

import android.support.v4.app.FragmentActivity;

/**
 * The company's departments, to browse the address book by.
 */
public class CallDepartmentActivity extends FragmentActivity {
}

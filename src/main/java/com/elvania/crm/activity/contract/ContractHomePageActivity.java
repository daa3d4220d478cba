package com.elvania.crm.activity.contract;

import android.support.v4.app.FragmentActivity;

/**
 * A contract's home page (its screen is filled by its own area).
 */
public class ContractHomePageActivity extends FragmentActivity {
}

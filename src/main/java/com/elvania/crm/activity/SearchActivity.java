package com.elvania.crm.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The search screen over a list's rows; search_type names the list.
 */
public class SearchActivity extends FragmentActivity {
}

package com.elvania.crm.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The server search screen; search_type names what is searched.
 */
public class SearchNetWorkActivity extends FragmentActivity {
}

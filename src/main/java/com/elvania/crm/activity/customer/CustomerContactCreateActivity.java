package com.elvania.crm.activity.customer;

import android.support.v4.app.FragmentActivity;

/**
 * Creates or (extra isEdit, with the contact as mCustomer) edits a customer contact.
 */
public class CustomerContactCreateActivity extends FragmentActivity {
}

package com.elvania.crm.activity.customer;

import android.content.Intent;

import com.elvania.crm.activity.BaseFormActivity;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.isales.saas.crm.R;

/**
 * Edits a customer contact (extras isEdit, and the contact's form as mCustomer). A saved contact is
 * told to the call tabs (local broadcast com.elvania.crm.ACTION_ADD_CONTACT).
 */
public class CustomerContactCreateActivity extends BaseFormActivity {

    public static final String ACTION_ADD_CONTACT = "com.elvania.crm.ACTION_ADD_CONTACT";

    @Override
    public void setItems() {
        CustomerBase contact = (CustomerBase) getIntent().getSerializableExtra("mCustomer");
        recordParams.put("id", contact.getEntity().get("id"));
        addFromItem(contact.getItems(), contact.getEntity());
    }

    @Override
    public int setSaveAction() {
        return R.string.act_contact_save;
    }

    @Override
    public int getTopTitle() {
        return R.string.contact_edit;
    }

    @Override
    protected void onSaved(Intent values) {
        sendBroadcastLocal(ACTION_ADD_CONTACT, values.getExtras());
    }
}

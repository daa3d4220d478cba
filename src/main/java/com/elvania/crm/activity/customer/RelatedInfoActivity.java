package com.elvania.crm.activity.customer;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.fragment.MailListFragment;
import com.isales.saas.crm.R;

/**
 * A related list of a customer or contact, opened from its detail's related rows with the extras
 * module (the module's name), itemId and name (the row's). The mail row (type 12) shows the
 * record's mails.
 */
public class RelatedInfoActivity extends CommonNoTopBarActivity {

    public static final int TYPE_MAIL = 12;

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_host;
    }

    @Override
    protected void findView() {
        if (getIntent().getIntExtra("type", 0) == TYPE_MAIL
                && getSupportFragmentManager().findFragmentById(R.id.mail_host) == null) {
            MailListFragment fragment = new MailListFragment();
            fragment.setModule(getIntent().getStringExtra("module"));
            fragment.setItemId(getIntent().getStringExtra("itemId"));
            fragment.setFolderName(getIntent().getStringExtra("name"));
            getSupportFragmentManager().beginTransaction().add(R.id.mail_host, fragment).commit();
        }
    }
}

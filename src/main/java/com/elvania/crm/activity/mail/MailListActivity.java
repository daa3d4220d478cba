/*
 * Hosts the mail list fragment and routes the back key to it.
 */
package com.elvania.crm.activity.mail;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.fragment.MailListFragment;
import com.isales.saas.crm.R;

/**
 * The mail list with its folders, reached from the work tab. Back first ends a selection, then
 * leaves.
 */
public class MailListActivity extends CommonNoTopBarActivity {

    private MailListFragment fragment;

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_host;
    }

    @Override
    protected void findView() {
        // The fragment is looked up first so that a recreated screen reuses the restored one
        // instead of adding a second copy.
        fragment = (MailListFragment) getSupportFragmentManager().findFragmentById(R.id.mail_host);
        if (fragment == null) {
            fragment = new MailListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.mail_host, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // While any mail is selected, back clears the selection and the screen stays open.
        if (!fragment.isSelectNull()) {
            fragment.clearAll();
        } else {
            super.onBackPressed();
        }
    }
}

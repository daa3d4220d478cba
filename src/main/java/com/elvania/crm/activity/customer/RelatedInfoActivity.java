/*
 * onCreate reads the name, itemId and type extras and builds the one fragment that matches the
 * type. It then puts that fragment into related_info_content, but only on first creation. A type
 * that matches no case leaves the screen empty.
 */
package com.elvania.crm.activity.customer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

import com.elvania.crm.fragment.MailListFragment;
import com.elvania.crm.fragment.customer.RelatedInfoFragment.RelatedInfoItem;
import com.elvania.crm.fragment.customer.RelatedRecordsFragment;
import com.elvania.crm.fragment.customer.RelatedTaskFragment;
import com.elvania.crm.fragment.opportunity.OppoCompetitorFragment;
import com.elvania.crm.fragment.opportunity.OppoProductFragment;
import com.isales.saas.crm.R;

/**
 * One section of a record's related info (extras employeeId, module, itemId, itemName, name, type,
 * and unit for products): the section's list (tasks, documents, contacts, mails, products or
 * competitors) fills the screen.
 */
public class RelatedInfoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.related_info_activity);
        Fragment fragment = null;
        String name = getIntent().getStringExtra("name");
        // The product and competitor fragments take itemId as a Long, while the task, record and
        // mail fragments take the original string.
        Long itemId = Long.valueOf(getIntent().getStringExtra("itemId"));
        switch (getIntent().getIntExtra("type", 0)) {
            case RelatedInfoItem.TYPE_PRODUCT:
                fragment = OppoProductFragment.newInstance(itemId, getIntent().getStringExtra("unit"), name);
                // The module goes into the arguments bundle that newInstance already set up, not
                // into the factory call.
                fragment.getArguments().putString("module", getIntent().getStringExtra("module"));
                break;
            case RelatedInfoItem.TYPE_COMPETITORS:
                fragment = OppoCompetitorFragment.newInstance(itemId, name);
                break;
            case RelatedInfoItem.TYPE_TASK:
                fragment = RelatedTaskFragment.newInstance(getIntent().getStringExtra("module"),
                        getIntent().getStringExtra("itemId"), name);
                break;
            case RelatedInfoItem.TYPE_DOCUMENT:
            // Documents and contacts share one fragment, which tells them apart by the type passed
            // on.
            case RelatedInfoItem.TYPE_CONTACT:
                fragment = RelatedRecordsFragment.newInstance(getIntent().getIntExtra("type", 0),
                        getIntent().getStringExtra("module"), getIntent().getStringExtra("itemId"), name);
                break;
            case RelatedInfoItem.TYPE_MAIL:
                // The mail list is set up through setters rather than a factory.
                MailListFragment mails = new MailListFragment();
                mails.setModule(getIntent().getStringExtra("module"));
                mails.setItemId(getIntent().getStringExtra("itemId"));
                mails.setFolderName(name);
                fragment = mails;
                break;
            default:
                break;
        }
        // On recreation savedInstanceState is not null and the fragment manager restores the
        // earlier fragment itself. Adding here again would stack a second copy, so the one just
        // built is dropped.
        if (fragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.related_info_content, fragment).commit();
        }
    }
}

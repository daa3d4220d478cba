/*
 * Shows a customer's home page. It picks the customer or high-seas module from the highSea extra,
 * passes the record's id and name to the related-info fragment, and offers a two-item menu. The
 * menu edits the customer (request 40005) or edits its tags (request 40014). The results update
 * the header name or the stored tags. Any OK result is passed on to the caller.
 */
package com.elvania.crm.activity.customer;

import android.content.Intent;
import android.widget.AdapterView;

import com.elvania.crm.activity.RecordHomePageActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.adapter.customer.RightMenuListAdapter.RightMenuListItem;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A customer's home page (a high-seas one with extra highSea): its related info, and a menu to edit
 * or tag it.
 */
public class CustomerHomePageActivity extends RecordHomePageActivity {

    @Override
    protected Common.Module getModule() {
        // highSea defaults to false, so pages opened without the extra show the regular customer
        // module.
        return getIntent().getBooleanExtra("highSea", false) ? Common.Module.CUSTOMER_HIGHSEA : Common.Module.CUSTOMER;
    }

    @Override
    protected void findView() {
        super.findView();
        // This runs after super.findView, which is where recordId, recordName and
        // relatedInfoFragment are set.
        relatedInfoFragment.setCustomerId(recordId);
        relatedInfoFragment.setCustomerName(recordName);
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsTop() {
        List<RightMenuListItem> items = new ArrayList<RightMenuListItem>();
        // Ids 0 and 1 are the values onMenuItemClick checks.
        items.add(new RightMenuListItem(0, getString(R.string.edit)));
        items.add(new RightMenuListItem(1, getString(R.string.tag)));
        return items;
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsBottom() {
        return new ArrayList<RightMenuListItem>();
    }

    @Override
    protected void onMenuItemClick(RightMenuListItem item, AdapterView<?> parent, long id) {
        closeDrawerLayout();
        // Any id other than 0 opens the tag editor.
        if (item.getId() == 0) {
            // The update privilege is checked against the current user, not the record's owner.
            if (!DataUtils.isPrivileged("Customer", "update", DataUtils.getUserId())) {
                Utils.showToast("没有编辑权限");
                return;
            }
            startActivityForResult(new Intent(this, CustomerCreateActivity.class).putExtra("isEdit", true)
                    .putExtra("mCustomerId", recordId), 40005);
        } else {
            // Long.valueOf needs recordId to be numeric text; otherwise it throws
            // NumberFormatException. The customer's current tags are passed in from this page's
            // own intent.
            startActivityForResult(new Intent(this, TagActivity.class).putExtra("module", Common.Module.CUSTOMER)
                    .putExtra("id", Long.valueOf(recordId)).putExtra("flag", true)
                    .putExtra("tags", getIntent().getSerializableExtra("tags")), 40014);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40005 && resultCode == RESULT_OK) {
            headerName.setText(data.getStringExtra("name"));
        }
        if (requestCode == 40014 && resultCode == RESULT_OK) {
            // The returned tags are written back into this page's intent, so the next tag edit
            // starts from them.
            getIntent().putExtra("tags", data.getSerializableExtra("tags"));
        }
        // Any OK result, from either request, tells the caller to refresh.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}

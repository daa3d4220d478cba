/*
 * Builds the sales tab: findView makes this fragment the click listener of every entry, and
 * onClick starts the matching list screen. The four customer entries all open CustomerListActivity
 * and differ only in the listType extra. That extra is taken from CUSTOMER_TYPES at the index
 * where the tapped view's id sits in CUSTOMER_ENTRIES. The lead and opportunity entries open their
 * own activities.
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvania.crm.activity.Trail.TrailListActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.opportunity.OppoListActivity;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;

/**
 * The sales tab of the main pager: the customer lists (mine, high seas, nearby, favourites), the
 * leads and the opportunities.
 */
public class SalesFragment extends CommonFragment implements View.OnClickListener {

    /**
     * Parallel to CUSTOMER_TYPES: both arrays must keep the same length and order, since onClick
     * pairs them by index.
     */
    private static final int[] CUSTOMER_ENTRIES = {R.id.sales_customer, R.id.sales_highseas, R.id.sales_nearby, R.id.sales_collection};
    private static final int[] CUSTOMER_TYPES = {CustomerListAdapter.TYPE_NORMAL, CustomerListAdapter.TYPE_HIGHSEAS,
            CustomerListAdapter.TYPE_NEARBY, CustomerListAdapter.TYPE_COLLECTION};

    @Override
    protected int getLayoutResID() {
        return R.layout.sales;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        for (int id : CUSTOMER_ENTRIES) {
            contentView.findViewById(id).setOnClickListener(this);
        }
        contentView.findViewById(R.id.sales_trail).setOnClickListener(this);
        contentView.findViewById(R.id.sales_oppo).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getTopbarTitle already holds the view that
        // findView looked up.
        getTopbarTitle().setText(R.string.sales);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sales_trail) {
            startActivity(new Intent(getActivity(), TrailListActivity.class));
        } else if (v.getId() == R.id.sales_oppo) {
            startActivity(new Intent(getActivity(), OppoListActivity.class));
        } else {
            for (int i = 0; i < CUSTOMER_ENTRIES.length; i++) {
                if (CUSTOMER_ENTRIES[i] == v.getId()) {
                    // Example: tapping sales_nearby matches index 2 and starts
                    // CustomerListActivity with listType TYPE_NEARBY; an id that matches no entry
                    // starts nothing.
                    startActivity(new Intent(getActivity(), CustomerListActivity.class).putExtra("listType", CUSTOMER_TYPES[i]));
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return MainApplication.getInstance().getString(R.string.sales);
    }

    @Override
    public int getIconId() {
        return R.drawable.tab_sales_selector;
    }
}

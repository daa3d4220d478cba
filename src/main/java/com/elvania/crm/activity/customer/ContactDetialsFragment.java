/*
 * Shows one customer's contact details as the only row of a pull-to-refresh list whose pulling is
 * turned off, and opens an edit screen when editing is allowed. newInstance packs the customer, an
 * edit flag and an employee id into the arguments. findView reads the flag to hide the edit bar,
 * and onActivityCreated reads the rest and hands the customer to setData, which creates or
 * refreshes the adapter. Scroll and header-pull events go to an optional ScrollTabHolder, tagged
 * with this fragment's position. setListHeader reserves a blank header row for the holder's
 * header.
 */
package com.elvania.crm.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ContactDetialsFragment extends CommonFragment implements View.OnClickListener, IScrollList {
    private PullToRefreshListView listView;

    private TextView tvEdit;

    /**
     * 是否能编辑
     */
    private boolean canEdit = true;

    private CustomerBase mCustomer;

    /**
     * Created on the first non-null setData call and reused after that, so later calls only
     * refresh its data.
     */
    private MyAdapter myAdapter;
    /**
     * Both request fields are cancelled and set to null in onStop when they are non-null.
     */
    private RequestResult<Object> deleteRequestResult;
    private RequestResult<CustomerContact> customerContactRequestResult;

    /**
     * May be null, and every use checks for that. It must be set before findView runs, or
     * setListHeader adds no placeholder row.
     */
    private ScrollTabHolder mHolder;
    /**
     * Sent with every forwarded scroll event so the holder can tell which page the event came
     * from.
     */
    private int fragmentPosition;

    /**
     * employeeId must not be null, because putLong unboxes it. The arguments are read back in
     * onActivityCreated, canEdit already in findView.
     */
    public static ContactDetialsFragment newInstance(Long employeeId, CustomerBase mCustomer, boolean isCanEdit) {
        ContactDetialsFragment contactDetialsFragment = new ContactDetialsFragment();
        Bundle data = new Bundle();
        data.putSerializable("mCustomer", mCustomer);
        data.putBoolean("canEdit", isCanEdit);
        data.putLong("employeeId", employeeId);
        contactDetialsFragment.setArguments(data);
        return contactDetialsFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the arguments exist, as they do when the fragment is built with newInstance.
        Bundle data = getArguments();
        mCustomer = (CustomerBase) data.getSerializable("mCustomer");
        // Defaults to editable when the key is absent.
        canEdit = data.getBoolean("canEdit", true);
        employeeId = data.getLong("employeeId");
        // Runs after findView, so listView is already bound when setData may call setAdapter.
        setData(mCustomer);
    }

    public void setData(CustomerBase mCustomer) {
        // A null customer is ignored, and the previous data stays shown.
        if (mCustomer != null) {
            this.mCustomer = mCustomer;
            // The adapter is list-based, so the single customer is wrapped in a fresh one-element
            // list on each call.
            List<CustomerBase> customerList = new ArrayList<>();
            customerList.add(mCustomer);
            if (myAdapter == null) {
                myAdapter = new MyAdapter(getActivity(), customerList);
                listView.setAdapter(myAdapter);
            } else {
                myAdapter.refreshListData(customerList);
            }

        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Only a scroll height of 0 is handled, and it moves the list back to its first row. The
        // move is posted with a 10 ms delay instead of running at once.
        if (scrollHeight == 0) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.getRefreshableView().setSelection(0);
                }
            },10);

        }
    }

    @Override
    public void setFragmentPosition(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
    }

    @Override
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        this.mHolder = scrollTabHolder;
    }

    @Override
    public void setListHeader() {
        if (mHolder != null) {
            // The placeholder's height is the holder's header height plus a spacing dimension,
            // cast to int. For example, a 200 px header plus 16 px spacing gives a 216 px row.
            View placeHolderView = new LinearLayout(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (mHolder.getHeaderHeight() + getResources().getDimension(R.dimen.space_right_left_size)));
            placeHolderView.setLayoutParams(params);
            // Called from findView before any adapter is set, which older Android versions require
            // for addHeaderView.
            listView.getRefreshableView().addHeaderView(placeHolderView);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getRefreshableView().getFirstVisiblePosition();
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        tvEdit = (TextView) contentView.findViewById(R.id.cust_edit);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        // Pull-to-refresh is disabled, so the list only scrolls.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        setListHeader();
        // The view is made before onActivityCreated, so the flag is read from the arguments here.
        canEdit = getArguments().getBoolean("canEdit", true);
        if (!canEdit) {
            contentView.findViewById(R.id.cust_edit_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvEdit.setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHolder != null) {
                    mHolder.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
                }
            }
        });

        listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean isPulling, boolean isTop, int value) {
                if (mHolder != null) {
                    // Header drags are forwarded only while the list is at its top.
                    if (isTop) {
                        mHolder.onHeaderScroll(isPulling, value, getFragmentPosition());
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_detail;
    }

    @Override
    public void onClick(View v) {
        // Click handling sits between the trace engine's enter and exit calls, so the exit also
        // runs for unhandled ids.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.cust_edit:
                editContact();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void editContact() {
        // The user needs the "update" privilege on "Contact" for employeeId. Otherwise a
        // no-privilege tip is shown and nothing opens.
        if (DataUtils.isPrivileged("Contact", "update", employeeId)) {
            if (mCustomer == null) {
                showToast(R.string.contacts_cannot_edit);
            } else {
                Intent intent = new Intent(getActivity(), CustomerContactCreateActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("isEdit", true);
                b.putSerializable("mCustomer", mCustomer);
                intent.putExtras(b);

                // Started from the host activity, so request code 30003 comes back to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 30003);
            }
        } else {
            Utils.showNoPrivilegesTips();
        }
    }

    @Override
    public void onStop() {
        // Cancels pending requests before the base onStop runs, so they are not left to finish
        // after the fragment stops.
        if (customerContactRequestResult != null) {
            customerContactRequestResult.cancle();
            customerContactRequestResult = null;
        }
        if (deleteRequestResult != null) {
            deleteRequestResult.cancle();
            deleteRequestResult = null;
        }
        super.onStop();
    }

    /**
     * Each row fills a CustomDataView from the customer's items and entity.
     */
    public class MyAdapter extends BaseListAdapter<CustomerBase> {
        private List<CustomerBase> listData;

        public List<CustomerBase> getListData() {
            return listData;
        }

        public MyAdapter(Context mContext, List<CustomerBase> listData) {
            super(mContext, listData);
            // Keeps the list passed to the constructor. getListData returns this reference.
            this.listData = listData;
        }

        @Override
        public int getItemResource() {
            return R.layout.contacts_detials;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            CustomDataView customDataView = holder.getView(R.id.customer_item);
            CustomerBase contact = getItem(position);
            // A null item leaves the row untouched, and the recycled view is returned as it is.
            if (contact != null) {
                customDataView.addFromItem(contact.getItems(), contact.getEntity(), getActivity(), 3);
            }
            return convertView;
        }

    }
}

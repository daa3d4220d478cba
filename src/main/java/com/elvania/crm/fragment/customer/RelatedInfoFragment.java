/*
 * Builds a list of related-record rows for one record of a CRM module and opens a matching screen
 * when a row is tapped. newInstance packs the employee id, record id, record name and module into
 * the arguments. onActivityCreated reads the customer manager privilege, then initData unpacks the
 * arguments, fills the rows allowed for the module and the employee's permissions, and binds them
 * through MyAdapter; setListHeader then adds a spacer row. findView must have set the list before
 * initData runs, and a ScrollTabHolder must be set through setScrollTabHolder before
 * onActivityCreated for the spacer to appear. List scrolls and header drags go to that holder with
 * the fragment's tab position, and onItemClick maps each row type to a target screen, passing the
 * record id and name as extras.
 */
package com.elvania.crm.fragment.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.calendar.CalendarReActivity;
import com.elvania.crm.activity.call.CallDetailActivity;
import com.elvania.crm.activity.contract.BackSectionActivity;
import com.elvania.crm.activity.contract.ContractOtherActivity;
import com.elvania.crm.activity.customer.PaticipantActivity;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.activity.opportunity.OppoOtherActivity;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.MobileUtil;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IScrollList so a tab host can keep this list's scroll in step with a shared header;
 * the listener methods only act once a holder has been set.
 */
public class RelatedInfoFragment extends CommonFragment implements AdapterView.OnItemClickListener, IScrollList {

    private PullToRefreshListView listView;

    /**
     * Rows in display order. MyAdapter is built on this same list object, so initData clears and
     * refills it in place.
     */
    private List<RelatedInfoItem> items = new ArrayList<RelatedInfoItem>();

    private MyAdapter mAdapter;

    /**
     * Read from the arguments in initData; it chooses which rows exist and which extras each
     * launched screen gets. Null until then.
     */
    private Common.Module module;

    /**
     * Set from outside and stays null unless setCustomerId is called; read only for contact call
     * history and the opportunity screen.
     */
    private String customerId;

    /**
     * Its being non-null is what decides whether the customer extras are added for the opportunity
     * screen.
     */
    private String customerName;

    /**
     * This fragment's tab index, passed back on every scroll so the holder can tell which tab
     * moved.
     */
    private int fragmentPosition;

    /**
     * Null until setScrollTabHolder is called; while null, scrolls are not forwarded and no spacer
     * header is added.
     */
    private ScrollTabHolder mHolder;

    /**
     * The shown record's id kept as a string; the call history branch parses it with Long.valueOf,
     * so for those rows it must hold a decimal number or the parse throws NumberFormatException.
     */
    private String itemId;

    private String itemName;

    /**
     * Only index 0 is read. Starts as false and is replaced in onActivityCreated by the result for
     * the CUSTOMER module, whatever module this fragment shows.
     */
    private Boolean[] managerPrivilege = {false};

    /**
     * Copied from UserInfoUtil.unit when the fragment object is built; later changes to that field
     * are not seen here unless setUnit is called.
     */
    private String unit = com.elvania.crm.util.UserInfoUtil.unit;

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Stores the values initData reads back under the same keys. putLong unboxes employeeId, so a
     * null id throws NullPointerException; module should not be null, since initData switches on
     * it.
     */
    public static RelatedInfoFragment newInstance(Long employeeId, String itemId, String itemName,
            Common.Module module) {
        RelatedInfoFragment f = new RelatedInfoFragment();
        Bundle args = new Bundle();
        args.putLong("employeeId", employeeId);
        args.putString("itemId", itemId);
        args.putString("itemName", itemName);
        args.putSerializable("module", module);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before initData so it is ready for a participant tap. setListHeader runs last,
        // after initData has given the list its adapter.
        managerPrivilege = CustomerUtil.getManagerPrivilege(Common.Module.CUSTOMER);
        initData();
        setListHeader();
    }

    /**
     * Reads the arguments, rebuilds the rows and binds a new adapter. employeeId is set here
     * before any row is added, because addRelatedInfoItem checks permissions against it. A null
     * module makes the switch throw NullPointerException.
     */
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            module = (Common.Module) bundle.getSerializable("module");
            itemId = bundle.getString("itemId");
            itemName = bundle.getString("itemName");
            employeeId = bundle.getLong("employeeId");
        }
        // Each module has its own fixed set of rows. Modules not listed get an empty list. A view
        // made again on the same fragment starts the rows afresh.
        items.clear();
        switch (module) {
            case CUSTOMER_HIGHSEA:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.customer_document, RelatedInfoItem.TYPE_DOCUMENT);
                break;
            case CUSTOMER:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.menu_email, RelatedInfoItem.TYPE_MAIL);
                if (DataUtils.isPreUser()) {
                    addRelatedInfoItem(R.string.menu_call_history, RelatedInfoItem.TYPE_CALL_HISTORY);
                }
                addRelatedInfoItem(R.string.customer_document, RelatedInfoItem.TYPE_DOCUMENT);
                addRelatedInfoItem(R.string.oppo_name, RelatedInfoItem.TYPE_OPPORTUNITY);
                addRelatedInfoItem(R.string.contract_name, RelatedInfoItem.TYPE_CONTRACT);
                addRelatedInfoItem(R.string.menu_contacts, RelatedInfoItem.TYPE_CONTACT);
                addRelatedInfoItem(R.string.sale_emps, RelatedInfoItem.TYPE_PATICIPANT);
                addRelatedInfoItem(R.string.calendar, RelatedInfoItem.TYPE_CALENDAR);
                break;
            case CONTACT:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.menu_email, RelatedInfoItem.TYPE_MAIL);
                if (DataUtils.isPreUser()) {
                    addRelatedInfoItem(R.string.menu_call_history, RelatedInfoItem.TYPE_CALL_HISTORY);
                }
                addRelatedInfoItem(R.string.customer_document, RelatedInfoItem.TYPE_DOCUMENT);
                addRelatedInfoItem(R.string.oppo_name, RelatedInfoItem.TYPE_OPPORTUNITY);
                break;
            case TRAIL:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                if (DataUtils.isPreUser()) {
                    addRelatedInfoItem(R.string.menu_call_history, RelatedInfoItem.TYPE_CALL_HISTORY);
                }
                break;
            // Uses the file label rather than the customer document label, but the same
            // TYPE_DOCUMENT type, so a tap takes the same default branch.
            case opportunity:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.menu_competitors, RelatedInfoItem.TYPE_COMPETITORS);
                addRelatedInfoItem(R.string.menu_file, RelatedInfoItem.TYPE_DOCUMENT);
                addRelatedInfoItem(R.string.menu_product, RelatedInfoItem.TYPE_PRODUCT);
                addRelatedInfoItem(R.string.sale_emps, RelatedInfoItem.TYPE_PATICIPANT);
                break;
            case CONTRACT:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.menu_file, RelatedInfoItem.TYPE_DOCUMENT);
                addRelatedInfoItem(R.string.menu_product, RelatedInfoItem.TYPE_PRODUCT);
                addRelatedInfoItem(R.string.contract_payments_title, RelatedInfoItem.TYPE_BACK_SECTION);
                addRelatedInfoItem(R.string.sale_emps, RelatedInfoItem.TYPE_PATICIPANT);
                break;
            default:
                break;
        }
        // The new adapter replaces any earlier one and shares the items list.
        mAdapter = new MyAdapter(getActivity(), items);
        listView.setAdapter(mAdapter);
    }

    /**
     * Appends one row unless its type needs a permission the employee lacks: mail needs Email
     * manager; product, competitor, opportunity, contact and contract need query on their own
     * module; any other type is always added. Example: for CUSTOMER, an employee without Contract
     * query gets no contract row, and the contact, participant and calendar rows each move up one
     * place.
     */
    private void addRelatedInfoItem(int strRes, int itemType) {
        switch (itemType) {
            case RelatedInfoItem.TYPE_MAIL:
                if (!DataUtils.isPrivileged("Email", "manager", employeeId)) {
                    // 没邮件权限，返回
                    return;
                }
            break;
            case RelatedInfoItem.TYPE_PRODUCT:
                if (!DataUtils.isPrivileged("Product", "query", employeeId)) {
                    // 没产品权限，返回
                    return;
                }
            break;
            case RelatedInfoItem.TYPE_COMPETITORS:
                if (!DataUtils.isPrivileged("Competitor", "query", employeeId)) {
                    // 没竞争对手权限，返回
                    return;
                }
                break;
            case RelatedInfoItem.TYPE_OPPORTUNITY:
                if (!DataUtils.isPrivileged("Opportunity", "query", employeeId)) {
                    // 无商机权限，返回
                    return;
                }
                break;
            case RelatedInfoItem.TYPE_CONTACT:
                if (!DataUtils.isPrivileged("Contact", "query", employeeId)) {
                    // 无联系人权限，返回
                    return;
                }
                break;
            case RelatedInfoItem.TYPE_CONTRACT:
                if (!DataUtils.isPrivileged("Contract", "query", employeeId)) {
                    // 无合同权限，返回
                    return;
                }
        }
        RelatedInfoItem item = new RelatedInfoItem();
        // The label is resolved from the string resource now, so the fragment must be attached to
        // its activity while rows are built.
        item.setName(getResources().getString(strRes));
        item.setType(itemType);
        items.add(item);
    }

    @Override
    protected void findView(View rootView) {
        super.findView(rootView);
        // Must run before initData, which sets the adapter on this view.
        listView = (PullToRefreshListView) rootView.findViewById(R.id.relatedinfo_list);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnItemClickListener(this);
        // Each scroll event is passed on with the tab position; scroll state changes are not used.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (mHolder != null) {
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                            getFragmentPosition());
                }
            }
        });
        listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {

            @Override
            public void onHeaderScroll(boolean refreshing, boolean isTop, int height) {

                // Header drags go to the holder only while isTop is true, with the refreshing
                // flag, the drag height and the tab position.
                if (mHolder != null && isTop) {
                    mHolder.onHeaderScroll(refreshing, height, getFragmentPosition());
                }
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_relatedinfo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The trace enter and exit calls wrap the whole handler; no path returns between them, so
        // each enter is matched by the exit at the end.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Click positions count the ListView's header views, the spacer from setListHeader among
        // them. With one header, a tap at position 1 becomes item 0; taps on a header give a
        // negative index and do nothing.
        position -= listView.getRefreshableView().getHeaderViewsCount();
        if (position >= 0) {
            RelatedInfoItem item = mAdapter.getItem(position);
            // The click is reported with the row type and the module's value only when a module is
            // set.
            if (module != null) {
                MobileUtil.mobileClickRelatedinfo(item.getType(), module.getValue());
            }

            // The id goes under a different key by module: customerId for CUSTOMER; customerId and
            // linkerId for CONTACT, with -1 as customerId when none was set; leadId for TRAIL.
            // Other modules send only the name and module.
            if (item.getType() == RelatedInfoItem.TYPE_CALL_HISTORY) {
                Intent intent = new Intent(getActivity(), CallDetailActivity.class);
                intent.putExtra("displayName", itemName);
                if (Common.Module.CUSTOMER.equals(module)) {
                    intent.putExtra("customerId", Long.valueOf(itemId));
                } else if (Common.Module.CONTACT.equals(module)) {
                    intent.putExtra("customerId",
                            customerId != null ? Long.valueOf(customerId) : Long.valueOf(-1L));
                    intent.putExtra("linkerId", Long.valueOf(itemId));
                } else if (Common.Module.TRAIL.equals(module)) {
                    intent.putExtra("leadId", Long.valueOf(itemId));
                }
                intent.putExtra("from_module", module);
                startActivity(intent);
            } else if (item.getType() == RelatedInfoItem.TYPE_OPPORTUNITY) {
                countOpportunity(module);
                Intent intent = new Intent(getActivity(), OppoOtherActivity.class);
                intent.putExtra("module", module.getName());
                intent.putExtra("id", itemId);
                intent.putExtra("name", itemName);
                // Customer extras are added only when a name was set, and customerId goes along
                // with it even if it is null.
                if (customerName != null) {
                    intent.putExtra("customerId", customerId);
                    intent.putExtra("customerName", customerName);
                }
                startActivity(intent);
            } else if (item.getType() == RelatedInfoItem.TYPE_PATICIPANT) {
                countPaticipant(module);
                Intent intent = new Intent(getActivity(), PaticipantActivity.class);
                intent.putExtra("id", itemId);
                intent.putExtra("module", module);
                intent.putExtra("isManager", managerPrivilege[0]);
                // Launched through the host activity with request code 33, so the result reaches
                // the activity's onActivityResult rather than this fragment's.
                this.getActivity().startActivityForResult(intent, 33);
            } else if (item.getType() == RelatedInfoItem.TYPE_BACK_SECTION) {
                Intent intent = new Intent(getActivity(), BackSectionActivity.class);
                intent.putExtra("id", itemId);
                intent.putExtra("module", module.getName());
                this.getActivity().startActivity(intent);
            } else if (item.getType() == RelatedInfoItem.TYPE_CONTRACT) {
                Intent intent = new Intent(getActivity(), ContractOtherActivity.class);
                intent.putExtra("id", itemId);
                intent.putExtra("module", module.getName());
                intent.putExtra("name", itemName);
                this.getActivity().startActivity(intent);
            } else if (item.getType() == RelatedInfoItem.TYPE_CALENDAR) {
                // The calendar screen gets the record id and name, the employee id and the
                // employee's name looked up from that id.
                CalendarReActivity.create(getActivity(), itemId, itemName, employeeId,
                        DataUtils.getEmployeeName(employeeId));
            } else {
                // Handles task, mail, document, competitor, product and contact rows, and any
                // other type. The row type is sent as an extra and also used as the request code,
                // so a result for the task row comes back to this fragment with requestCode 11.
                Intent intent = new Intent(getActivity(), RelatedInfoActivity.class);
                intent.putExtra("employeeId", employeeId);
                intent.putExtra("module", module.getName());
                intent.putExtra("itemId", itemId);
                intent.putExtra("itemName", itemName);
                intent.putExtra("name", item.getName());
                intent.putExtra("type", item.getType());
                // Only the product list receives the unit, the currency unit of its prices.
                if(item.getType() == RelatedInfoItem.TYPE_PRODUCT) {
                	intent.putExtra("unit", getUnit());
                }
                startActivityForResult(intent, item.getType());
            }
        }
        NBSEventTraceEngine.onItemClickExit();
    }
    
    

    @Override
    public void adjustScroll(int scrollHeight) {
        // Only a zero height acts: 10 ms later the inner list jumps to position 0, its first
        // header or row. Posting runs the jump after work already queued on the UI thread rather
        // than at once.
        if (scrollHeight == 0) {
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.getRefreshableView().setSelection(0);
                }
            }, 10);
        }
    }

    @Override
    public void setFragmentPosition(int position) {
        this.fragmentPosition = position;
    }

    @Override
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder mTabHolder) {
        this.mHolder = mTabHolder;
    }

    @Override
    public void setListHeader() {
        // Adds an empty spacer header as tall as the holder's header plus the
        // space_right_left_size dimension, cut to an int. Example: a 300 px header plus 12.5 px
        // gives a 312 px spacer.
        if (mHolder != null) {
            View lvHeader = new LinearLayout(getActivity());
            AbsListView.LayoutParams mLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (mHolder.getHeaderHeight() + getResources().getDimension(
                            R.dimen.space_right_left_size)));
            lvHeader.setLayoutParams(mLayout);
            listView.getRefreshableView().addHeaderView(lvHeader);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        // Position within the inner ListView, counting its header views, not an index into items.
        return listView.getRefreshableView().getFirstVisiblePosition();
    }

    private void countOpportunity(Common.Module module) {
        if (module == null) {
            return;
        }
        if (Common.Module.CUSTOMER.equals(module)) {
        } else if (Common.Module.CUSTOMER_HIGHSEA.equals(module)) {
        }
    }

    private void countPaticipant(Common.Module module) {
        if (module == null) {
            return;
        }
        if (Common.Module.CUSTOMER.equals(module)) {
        } else if (Common.Module.CUSTOMER_HIGHSEA.equals(module)) {
        } else if (Common.Module.opportunity.equals(module)) {
        }
    }

    /**
     * One row: label, optional count and type. The type constants choose the click branch and, for
     * rows opened through RelatedInfoActivity, also serve as the request code and type extra, so
     * their values must stay distinct.
     */
    public class RelatedInfoItem {

        public static final int TYPE_TASK = 11;

        public static final int TYPE_MAIL = 12;

        public static final int TYPE_DOCUMENT = 13;

        public static final int TYPE_CALL_HISTORY = 14;

        public static final int TYPE_FILE = 15;

        public static final int TYPE_PRODUCT = 16;

        public static final int TYPE_COMPETITORS = 17;

        public static final int TYPE_CONTACT = 10;

        public static final int TYPE_OPPORTUNITY = 18;

        public static final int TYPE_CONTRACT = 21;

        public static final int TYPE_PATICIPANT = 19;

        public static final int TYPE_BACK_SECTION = 20;

        public static final int TYPE_CALENDAR = 22;

        public static final int TYPE_PAY = 23;

        private String name;

        /**
         * Shown beside the label only when above zero.
         */
        private int count;

        private int type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Binds each row into layout_relatedinfo_item through the holder the base adapter supplies.
     */
    public class MyAdapter extends BaseListAdapter<RelatedInfoItem> {

        public MyAdapter(Context mContext, List<RelatedInfoItem> listData) {
            super(mContext, listData);
        }

        @Override
        public int getItemResource() {
            return R.layout.layout_relatedinfo_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            TextView name = holder.getView(R.id.relateditem_name);
            TextView value = holder.getView(R.id.relateditem_value);
            View line = holder.getView(R.id.line);
            RelatedInfoItem item = getItem(position);
            name.setText(item.getName());
            // A count of zero or less leaves the value blank rather than showing 0; the text is
            // set in both cases so a reused view keeps no earlier row's count.
            if (item.getCount() > 0) {
                value.setText(item.getCount() + "");
            } else {
                value.setText("");
            }
            // Only the first row shows its divider line.
            if (position == 0) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Sent to RelatedInfoActivity only for product rows.
     */
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

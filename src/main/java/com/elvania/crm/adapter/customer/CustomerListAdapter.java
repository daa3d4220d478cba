/*
 * Binds a swipeable list of customers, where each row has a content part with name, address, date
 * or distance and check box, and an action strip of buttons revealed by swiping. The list type
 * chosen through setListType decides both how the content part is laid out and which actions the
 * strip offers: edit, phone, delete, tag, collect, claim, allocate or move. Actions check
 * privileges through DataUtils, then start an activity, open a dialog or send an HTTP request
 * through HttpRequestProxy. Each request kind keeps its in-flight handle in a field, so a new
 * request of that kind cancels the one before it. Success callbacks change the shared items list
 * or a customer's fields and then call notifyDataSetChanged to redraw.
 */
package com.elvania.crm.adapter.customer;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.customer.CustomerDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmailUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.HighSeasCusomerOperation;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Adapter whose rows are inflated from customer_list_item (content) and customer_list_action2
 * (actions) by SwipeLayoutAdapter, with the row as wide as the window, so the actions sit
 * off-screen until swiped.
 */
public class CustomerListAdapter extends SwipeLayoutAdapter<Customer> {

    /**
     * List types passed to setListType; the value is compared in setContentView and setActionView
     * to choose row layout and swipe actions.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NEARBY = 1;
    public static final int TYPE_COLLECTION = 2;
    public static final int TYPE_HIGHSEAS = 3;
    public static final int TYPE_MARKET_CUSTOMER = 4;
    /**
     * Handles of the last delete, contacts and collect requests; each is cancelled and replaced
     * when another request of the same kind starts.
     */
    private RequestResult<Object> deleteCustomerRequestResult;
    private RequestResult<List<CustomerContact>> customerContactsRequestResult;
    private RequestResult<String> collectCustomerRequestResult;


    private FragmentActivity mContext;

    /**
     * Current list type, one of the TYPE_ constants; it starts as TYPE_NORMAL.
     */
    private int mListType = TYPE_NORMAL;
    /**
     * Chooses which date a row shows: 2 uses the last contact date, 0 the updated date, any other
     * value the created date.
     */
    private int mTimeType = 1;
    /**
     * When true, every row shows its check box and the swipe actions are all hidden.
     */
    private boolean isSelectMode = false;
    /**
     * Sent as CONSTANT_OWNERID in requests, used in the pool privilege checks, and compared with
     * the customer's owner before a delete.
     */
    private Long employeeId;
    private boolean isOutTime;
    /**
     * Receives claim, allocate and move requests for single customers; when it is null those
     * buttons do nothing after the privilege check passes.
     */
    private HighSeasCusomerOperation highSeasCusomerOperation;
    /**
     * 活动编号
     */
    private Long activityId = 0L;
    /**
     * When true, deleteCustomer skips the owner and cstName test and always offers the confirm
     * dialog.
     */
    private boolean isMarket;

    /**
     * Stores the item click listener in the superclass field as well; the other constructor leaves
     * that field unset.
     */
    public CustomerListAdapter(FragmentActivity context, List<Customer> items, ItemClickListener itemOnClickListener, Long employeeId) {
        super(context, R.layout.customer_list_item, R.layout.customer_list_action2, DisplayUtil.getWindowWidth());
        this.mContext = context;
        this.items = items;
        this.employeeId = employeeId;
        this.itemCliclListener = itemOnClickListener;
    }

    public CustomerListAdapter(FragmentActivity context, List<Customer> items, Long employeeId) {
        super(context, R.layout.customer_list_item, R.layout.customer_list_action2, DisplayUtil.getWindowWidth());
        this.mContext = context;
        this.items = items;
        this.employeeId = employeeId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Walks items by index and keeps those isChecked reports as checked, keeping list order;
     * returns null when items is null and an empty list when nothing is checked.
     */
    public List<Customer> getSelectedItems() {
        List<Customer> selectedItems = null;

        if (items == null) return null;
        selectedItems = new ArrayList<Customer>();

        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                selectedItems.add(items.get(i));
            }

        }
        return selectedItems;
    }

    /**
     * Same walk as getSelectedItems but collects ids as strings; a customer with a null id gives
     * the string "null".
     */
    public List<String> getSelectedItemsId() {
        List<String> selectedItems = null;

        if (items == null) return null;
        selectedItems = new ArrayList<String>();

        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                selectedItems.add("" + items.get(i).getId());
            }

        }
        return selectedItems;
    }

    public void setListType(int type) {
        this.mListType = type;
    }

    public void setTimeType(int type) {
        this.mTimeType = type;
    }

    /**
     * Swaps in a new backing list and redraws; the list is used as given, so later changes to it
     * show on the next redraw.
     */
    public void setItems(List<Customer> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<Customer> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return (null == items ? 0 : items.size());
    }

    @Override
    public Customer getItem(int position) {
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids shift when an item is removed.
        return position;
    }

    @Override
    public void setContentView(View contentView, final int position, final HorizontalScrollView horizontalScrollView) {
        super.setContentView(contentView, position, horizontalScrollView);

        TextView tvName = (TextView) contentView.findViewById(R.id.cust_item_name);
        TextView tvAddress = (TextView) contentView.findViewById(R.id.cust_item_address);
        TextView tvTime = (TextView) contentView.findViewById(R.id.cust_item_time);
        ImageView ivHeader = (ImageView) contentView.findViewById(R.id.iv_header);

        final ImageView ivCollections = (ImageView) contentView.findViewById(R.id.cust_item_collection);

        final CheckBox cb = (CheckBox) contentView.findViewById(im.quar.autolayout.R.id.checkbox);
        final RelativeLayout marketRel = (RelativeLayout) contentView.findViewById(R.id.market_cust_item_rel);
        final TextView tvMarketTime = (TextView) contentView.findViewById(R.id.market_cust_item_time);
        final TextView tvMarketLapse = (TextView) contentView.findViewById(R.id.market_cust_item_lapse);
        View marketLine = contentView.findViewById(R.id.market_cut_line);
        View customerDivider = contentView.findViewById(R.id.customer_gray_divider);

        Customer item = items.get(position);

        if (item != null) {
            String name = item.getName();

            tvName.setText(name);

            String address = item.getAddr();

            if (!StringUtils.hasLength(address)) {
                address = mContext.getResources().getString(R.string.customer_no_address);
            }

            tvAddress.setText(address);

            // Picks the date field by mTimeType; for example mTimeType 0 reads getUpdatedDate and
            // formats it as yyyy-MM-dd.
            String createdDate = item.getCreatedDate();

            if (mTimeType == 2) {
                createdDate = item.getLastContactDate();
            } else if (mTimeType == 0) {
                createdDate = item.getUpdatedDate();
            }

            String time = "";

            // The last contact date is converted with timeToDate, while the other two are parsed
            // with stringDateToDate first; an empty date leaves the time text empty.
            if (StringUtils.hasLength(createdDate)) {
                if (mTimeType == 2) {
                    time = DateUtils.timeToDate(createdDate, "yyyy-MM-dd");
                } else {
                    time = DateUtils.getDateString(DateUtils.stringDateToDate(createdDate), "yyyy-MM-dd");
                }
            }
            switch (mListType) {
                case TYPE_NORMAL:
                case TYPE_HIGHSEAS:
                    ivHeader.setVisibility(View.GONE);
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(time);
                    // A non-empty distance replaces the date, so nearby results show how far away
                    // the customer is instead.
                    if (!TextUtils.isEmpty(item.getDistance())) {
                        tvTime.setText(item.getDistance());
                    }
                    marketRel.setVisibility(View.GONE);
                    marketLine.setVisibility(View.GONE);
                    customerDivider.setVisibility(View.GONE);
                    break;
                case TYPE_NEARBY:
                case TYPE_COLLECTION:
                    // The header icon tells pool customers (no owner) apart from owned ones.
                    ivHeader.setVisibility(View.VISIBLE);
                    if (item.getOwnerId() == null) {
                        ivHeader.setImageResource(R.mipmap.customer_head_highsea);
                    } else {
                        ivHeader.setImageResource(R.mipmap.customer_head_my);
                    }
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(time);
                    if (!TextUtils.isEmpty(item.getDistance())) {
                        tvTime.setText(item.getDistance());
                    }
                    marketRel.setVisibility(View.GONE);
                    marketLine.setVisibility(View.GONE);
                    customerDivider.setVisibility(View.GONE);
                    break;
                // Market rows hide the plain time line and, outside select mode, show the created
                // date and the last follow period through format strings.
                case TYPE_MARKET_CUSTOMER:
                    ivHeader.setVisibility(View.GONE);
                    tvTime.setVisibility(View.GONE);
                    if (!isSelectMode) {
                        marketRel.setVisibility(View.VISIBLE);
                        marketLine.setVisibility(View.VISIBLE);
                        tvMarketTime.setText(String.format(mContext.getString(R.string.market_customer_list_item_time), DateUtils.getDateString(DateUtils.stringDateToDate(item.getCreatedDate()), "yyyy-MM-dd")));
                        tvMarketLapse.setText(String.format(mContext.getString(R.string.market_customer_list_item_lapse), item.getLastFollowPeriodVal()));
                        customerDivider.setVisibility(View.VISIBLE);
                    } else {
                        marketRel.setVisibility(View.GONE);
                        marketLine.setVisibility(View.GONE);
                        customerDivider.setVisibility(View.GONE);
                    }
                    break;
            }
            // The check box also shows outside select mode once any row is checked, so a partly
            // made selection stays visible on every row.
            if (isSelectMode) {
                cb.setVisibility(View.VISIBLE);
                cb.setChecked(isChecked(position));
            } else if (getCheckedItemCount() > 0) {
                cb.setVisibility(View.VISIBLE);
                cb.setChecked(isChecked(position));
            } else {
                cb.setVisibility(View.GONE);
            }

            // Only nearby and collection lists show the star, drawn from the customer's collection
            // flag.
            if (mListType == TYPE_NEARBY || mListType == TYPE_COLLECTION) {
                ivCollections.setVisibility(View.VISIBLE);
                ivCollections.setImageResource(item.isCollection() ? R.mipmap.collection : R.mipmap.uncollection);
            } else {
                ivCollections.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView horizontalScrollView) {
        final Customer customer = getItem(position);
        final TextView tvAction0 = (TextView) actionView.findViewById(R.id.action_0);
        // 电话
        final TextView tvAction1 = (TextView) actionView.findViewById(R.id.action_1);
        final TextView tvAction2 = (TextView) actionView.findViewById(R.id.action_2);
        // 标签
        final TextView tagView = (TextView) actionView.findViewById(R.id.action_tag);
        final TextView tvAction3 = (TextView) actionView.findViewById(R.id.action_3);

        // Actions are offered only when nothing is checked and select mode is off; otherwise the
        // else branch hides all five buttons.
        if (getCheckedItemCount() <= 0 && !isSelectMode) {
            if (mListType == TYPE_NEARBY || mListType == TYPE_COLLECTION) {
                // Claim shows only for customers without an owner, and phone (below) only for
                // owned ones, so exactly one of the two is visible.
                tvAction0.setVisibility(customer.getOwnerId() != null ? View.GONE : View.VISIBLE);
                setActionProperty(tvAction0, R.string.highSea_customer_operate_claim, R.color.swipe_action_0);
                tvAction0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Claim needs the CustomerPool receive privilege; the customer is wrapped
                        // in a one-item list and passed with operation code 1.
                        if (DataUtils.isPrivileged("CustomerPool", "receive", employeeId)){
                            if (highSeasCusomerOperation != null) {
                                List<Customer> selCustom = new ArrayList<Customer>();
                                selCustom.add(customer);
                                highSeasCusomerOperation.operation(1, selCustom);
                            }
                        }else {
                            Utils.showToast("没有领取权限");
                        }
                    }
                });
                tvAction1.setVisibility(customer.getOwnerId() != null ? View.VISIBLE : View.GONE);
                setActionProperty(tvAction1, R.string.phone, R.color.swipe_action_3);
                tvAction1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadContactsMsg(customer, 1);
                    }
                });
                tvAction2.setVisibility(View.VISIBLE);
                setActionProperty(tvAction2, customer.isCollection() ? R.string.collection_cancel
                        : R.string.collection, R.color.swipe_action_2);
                tvAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCollection(customer);
                    }
                });
                tvAction3.setVisibility(View.GONE);
                tagView.setVisibility(View.VISIBLE);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the tag editor with the module, customer id and current tags; the
                        // result comes back to the hosting activity's onActivityResult with
                        // request code 40014.
                        Intent intent = new Intent(mContext, TagActivity.class);
                        intent.putExtra("module", Common.Module.CUSTOMER);
                        intent.putExtra("id", customer.getId());
                        intent.putExtra("flag", true);
                        if (customer.getTags() != null) {
                            intent.putExtra("tags", (Serializable) customer.getTags());
                        }
                        mContext.startActivityForResult(intent, 40014);
                    }
                });
            } else if (mListType == TYPE_NORMAL) {
                tvAction0.setVisibility(View.VISIBLE);
                setActionProperty(tvAction0, R.string.edit, R.color.swipe_action_0);
                tvAction0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCustomer(customer);
                    }
                });

                tvAction1.setVisibility(View.VISIBLE);
                setActionProperty(tvAction1, R.string.phone, R.color.swipe_action_3);
                tvAction1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customer != null) {
                            loadContactsMsg(customer, 1);
                        }
                    }
                });

                tvAction2.setVisibility(View.VISIBLE);
                setActionProperty(tvAction2, R.string.delete, R.color.swipe_action_2);
                tvAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCustomer(customer, position);
                    }
                });
                tvAction3.setVisibility(View.GONE);
                tagView.setVisibility(View.VISIBLE);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, TagActivity.class);
                        intent.putExtra("module", Common.Module.CUSTOMER);
                        intent.putExtra("id", customer.getId());
                        intent.putExtra("flag", true);
                        if (customer.getTags() != null) {
                            intent.putExtra("tags", (Serializable) customer.getTags());
                        }
                        mContext.startActivityForResult(intent, 40014);
                    }
                });
            } else if (mListType == TYPE_HIGHSEAS) {
                // Pool rows offer claim, allocate and move, each behind its own CustomerPool
                // privilege; allocate and move go through confirmOperation with codes 3 and 2,
                // claim through operation with code 1.
                tvAction0.setVisibility(View.VISIBLE);
                setActionProperty(tvAction0, R.string.highSea_customer_operate_claim, R.color.swipe_action_0);
                tvAction0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "receive", employeeId)){
                            if (highSeasCusomerOperation != null) {
                                List<Customer> selCustom = new ArrayList<Customer>();
                                selCustom.add(customer);
                                highSeasCusomerOperation.operation(1, selCustom);
                            }
                        }else {
                            Utils.showToast("没有领取权限");
                        }
                    }
                });

                tvAction1.setVisibility(View.VISIBLE);
                setActionProperty(tvAction1, R.string.highSea_customer_operate_allocate, R.color.swipe_action_3);
                tvAction1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "assignment", employeeId)){
                            if (highSeasCusomerOperation != null) {
                                List<Customer> selCustom = new ArrayList<Customer>();
                                selCustom.add(customer);
                                highSeasCusomerOperation.confirmOperation(3, selCustom);
                            }
                        }else {
                            Utils.showToast("没有分配权限");
                        }
                    }
                });

                tvAction2.setVisibility(View.VISIBLE);
                setActionProperty(tvAction2, R.string.highSea_customer_operate_move, R.color.swipe_action_2);
                tvAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "move", employeeId)){
                            if (highSeasCusomerOperation != null) {
                                List<Customer> selCustom = new ArrayList<Customer>();
                                selCustom.add(customer);
                                highSeasCusomerOperation.confirmOperation(2, selCustom);
                            }
                        }else {
                            Utils.showToast("没有移动权限");
                        }
                    }
                });

                tvAction3.setVisibility(View.GONE);
                tagView.setVisibility(View.VISIBLE);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, TagActivity.class);
                        intent.putExtra("module", Common.Module.CUSTOMER);
                        intent.putExtra("id", customer.getId());
                        intent.putExtra("flag", true);
                        if (customer.getTags() != null) {
                            intent.putExtra("tags", (Serializable) customer.getTags());
                        }
                        mContext.startActivityForResult(intent, 40014);
                    }
                });
            } else if (mListType == TYPE_MARKET_CUSTOMER) {
                // For market rows the first three buttons are configured but left hidden; only
                // edit and delete are shown, and delete may be hidden again by
                // handlePrivilegedByMarketAct.
                tvAction0.setVisibility(View.GONE);
                setActionProperty(tvAction0, R.string.market_customer_list_baoming, R.color.swipe_action_3);
                tvAction0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "receive", employeeId)){
                            if (highSeasCusomerOperation != null) {
                                List<Customer> selCustom = new ArrayList<Customer>();
                                selCustom.add(customer);
                                highSeasCusomerOperation.operation(1, selCustom);
                            }
                        }else {
                            Utils.showToast("没有报名权限");
                        }
                    }
                });

                tvAction1.setVisibility(View.GONE);
                setActionProperty(tvAction1, R.string.market_customer_list_qiandao, R.color.swipe_action_0);
                tvAction1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DataUtils.isPrivileged("CustomerPool", "assignment", employeeId)){
                            if (highSeasCusomerOperation != null) {
                                List<Customer> selCustom = new ArrayList<Customer>();
                                selCustom.add(customer);
                                highSeasCusomerOperation.confirmOperation(3, selCustom);
                            }
                        }else {
                            Utils.showToast("没有签到权限");
                        }
                    }
                });

                tagView.setVisibility(View.GONE);
                setActionProperty(tagView, R.string.market_customer_list_pay, R.color.swipe_action_4);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editCustomer(customer);
                    }
                });

                tvAction2.setVisibility(View.VISIBLE);
                setActionProperty(tvAction2, R.string.edit, R.color.swipe_action_1);
                tvAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCustomer(customer);
                    }
                });

                tvAction3.setVisibility(View.VISIBLE);
                setActionProperty(tvAction3, R.string.delete, R.color.swipe_action_2);
                tvAction3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCustomer(customer, position);
                    }
                });
                // Adds the same bottom margin to each market button so they line up in this row
                // layout.
                setMarginBottom(new TextView[]{tvAction0, tvAction1, tagView, tvAction2, tvAction3});
                handlePrivilegedByMarketAct(tvAction3, position);
            }

        } else {
            tvAction0.setVisibility(View.GONE);
            tvAction1.setVisibility(View.GONE);
            tvAction2.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
            tvAction3.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides the delete button's visibility for market rows: shown only when the MarketActivity
     * deleteCustomer privilege is granted and the customer's deletePermissions list is null or
     * lacks "deleteCustomer".
     */
    private void handlePrivilegedByMarketAct(TextView tvAction3, int position) {
        //若营销活动打开了接口权限,是否有删除客户
        if (DataUtils.isPrivileged("MarketActivity", "deleteCustomer", DataUtils.getUserId())) {
            List<String> deletePermissions = items.get(position).getDeletePermissions();
            if (deletePermissions == null || !deletePermissions.contains("deleteCustomer")) {
                tvAction3.setVisibility(View.VISIBLE);

            } else {
                tvAction3.setVisibility(View.GONE);
            }
        } else {
            tvAction3.setVisibility(View.GONE);
        }
    }


    /**
     * Checks the Customer update privilege for the logged-in user, not employeeId, then opens the
     * create screen in edit mode; the result comes back with request code 40005.
     */
    private void editCustomer(final Customer customer) {
        boolean isPrivileged = DataUtils.isPrivileged("Customer", "update", DataUtils.getUserId());

        if (isPrivileged) {
            Intent intent = new Intent(mContext, CustomerCreateActivity.class);
            intent.putExtra("isEdit", true);
            intent.putExtra("mCustomerId", customer.getId() + "");

            intent.putExtra("is_from_market", mListType == TYPE_MARKET_CUSTOMER);

            // The market id is passed only once setActivityId has given a positive value; the
            // default 0 leaves it out.
            if (activityId > 0){
                intent.putExtra("marketId",activityId);
            }
            mContext.startActivityForResult(intent, 40005);
        } else {
            Utils.showToast("没有编辑权限");
        }
    }

    /**
     * Does nothing for a null customer; otherwise checks the Customer delete privilege, then
     * either asks for confirmation or shows a toast built from not_you_customer_cooperation_tips.
     */
    private void deleteCustomer(final Customer customer, final int position) {
        if (customer != null) {
            boolean isPrivileged = DataUtils.isPrivileged("Customer", "delete", DataUtils.getUserId());
            if (!isPrivileged) {
                Utils.showToast("没有删除权限");
                return;
            }
            String projectName = "5010";
            // Deletion is offered when isMarket is set, or when the customer is owned by
            // employeeId and its cstName equals projectName; any other case only gets the tips
            // toast.
            if (isMarket || (employeeId.equals(customer.getOwnerId()) && projectName.equals(customer.getCstName()))) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                confirmDialog.setMessageText(mContext.getResources().getString(R.string.customer_delete_message));

                confirmDialog.setShowConfirm(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        sendDeleteRequest(position, customer);
                    }
                });
                confirmDialog.show();
            } else {
                String tips = String.format(mContext.getResources()
                                .getString(R.string.not_you_customer_cooperation_tips),
                        mContext.getResources().getString(R.string.delete));
                Utils.showToast(tips);
            }




        }
    }

    /**
     * Sets the label from a string resource and the background from a drawable or color resource;
     * the String overload below does the same with literal text.
     */
    private void setActionProperty(TextView tvAction, int actionNameId, int backgroundResId) {
        tvAction.setText(actionNameId);
        tvAction.setBackgroundResource(backgroundResId);
    }

    private void setActionProperty(TextView tvAction, String name, int backgroundResId) {
        tvAction.setText(name);
        tvAction.setBackgroundResource(backgroundResId);
    }

    /**
     * Deletes or unbinds one customer on the server, cancelling any delete still in flight and
     * showing a progress dialog that every callback path dismisses.
     */
    private void sendDeleteRequest(final int position, final Customer customer) {
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }

        Utils.showDialog(mContext);
        int actionNameId = R.string.action_deleteCustomer;

        Map<String, String> paramsMap = new HashMap<>();

        // A market list with a positive activity id unbinds the customer from that activity
        // instead of deleting it, and the parameters change to customerIds plus activityId.
        if (mListType == TYPE_MARKET_CUSTOMER && activityId > 0) {
            actionNameId = R.string.action_market_contract_unbind;
            paramsMap.put("customerIds", "" + customer.getId());
            paramsMap.put("activityId", "" + activityId);
        } else {
            paramsMap.put("id", "" + customer.getId());
            paramsMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        }

        deleteCustomerRequestResult = HttpRequestProxy.getInstance()
                .request(Result.class, actionNameId, paramsMap,
                        new SubRequestCallback<Object>() {
                            @Override
                            public void success(Object t) {
                                try {
                                    // On success the customer is removed from items by equals, the
                                    // list redraws, and the local database copy is deleted when
                                    // the DAO is available.
                                    removeItem(customer);
                                    notifyDataSetChanged();
                                    Utils.showToast(R.string.customer_delete_success);

                                    CustomerDaoImpl customerDao = DBHelper.getInstance().getDao(Customer.class);

                                    if (customerDao != null) {
                                        customerDao.deleteById(customer.getId());
                                    }
                                    // Clears the check flag stored for the row's position so a
                                    // removed row does not count as checked.
                                    setItemChecked(position, false);
                                } catch (Exception e) {
                                    // Any exception from the local update shows the delete
                                    // exception toast, yet the server delete has already
                                    // succeeded.
                                    Utils.showToast(R.string.customer_delete_exception);
                                } finally {
                                    Utils.dismissDialog();
                                }
                            }

                            @Override
                            public void responseError(int errorCode, String errorMessage) {
                                Utils.dismissDialog();
                            }

                            @Override
                            public void serverFailure(RetrofitError error) {
                                Utils.dismissDialog();
                            }

                        }, true);
    }

    /**
     * Fetches the customer's contacts, stores them on the customer and passes flag on to showList;
     * callers here pass 1, which lists phone numbers.
     */
    private void loadContactsMsg(final Customer customer, final int flag) {

        if (customerContactsRequestResult != null) {
            customerContactsRequestResult.cancle();
            customerContactsRequestResult = null;
        }

        Utils.showDialog(mContext);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ids", String.valueOf(customer.getId()));
        paramsMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        customerContactsRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CustomerContact>>>() {
        }.getType(), R.string.action_customer_contacts, paramsMap,
                new SubRequestCallback<List<CustomerContact>>() {
                    @Override
                    public void success(List<CustomerContact> contacts) {

                        try {
                            // Exceptions thrown while storing contacts or building the dialog are
                            // swallowed, and the progress dialog is closed in every case.
                            customer.setContacts(contacts);

                            showList(customer, flag);

                        } catch (Exception e) {
                        } finally {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Toggles the star on the server: type 1 when the customer is already collected (remove), 0
     * when it is not (add).
     */
    private void changeCollection(final Customer customer) {
        if (collectCustomerRequestResult != null) {
            collectCustomerRequestResult.cancle();
            collectCustomerRequestResult = null;
        }
        Utils.showDialog(mContext);

        Map<String, String> map = new HashMap<String, String>();
        map.put("id", customer.getId() + "");
        map.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        if (customer.isCollection()) {
            // 取消收藏
            map.put("type", String.valueOf(1));
        } else {
            // 收藏
            map.put("type", String.valueOf(0));
        }

        collectCustomerRequestResult = HttpRequestProxy.getInstance().request(String.class, R.string.action_customer_collection, map,
                new SubRequestCallback<String>() {
                    @Override
                    public void success(String t) {
                        // The local flag is flipped only after the server confirms, and the list
                        // redraws in finally even if an exception occurs; error callbacks leave
                        // the flag and the row unchanged.
                        try {
                            if (customer != null) {
                                if (customer.isCollection()) {
                                    customer.setCollection(false);
                                    Utils.showToast(R.string.customer_uncollection_success);
                                } else {
                                    customer.setCollection(true);
                                    Utils.showToast(R.string.customer_collection_success);
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            Utils.dismissDialog();
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }

                }, true);
    }

    /**
     * Builds the pick list for a call or mail: flag 0 gathers e-mail addresses as type 2, any
     * other flag gathers phone numbers as type 0.
     */
    private void showList(Customer customer, final int flag) {
        final List<CustomerContact> contacts = customer.getContacts();

        final List<ContactsDialogData> dataList = new ArrayList<>();

        if (contacts != null) {
            CustomerContact item;
            for (int i = 0; i < contacts.size(); i++) {
                item = contacts.get(i);

                if (flag == 0) {
                    if (!TextUtils.isEmpty(item.getEmail())) {
                        ContactsDialogData dialogData = new ContactsDialogData(2,
                                item.getEmail(), item.getName(), item.getId());

                        dataList.add(dialogData);
                    }
                } else {
                    // A contact with both a tel and a mobile number gives two rows; contacts with
                    // neither are skipped.
                    if (!TextUtils.isEmpty(item.getTel())) {
                        ContactsDialogData dialogData = new ContactsDialogData(0,
                                item.getTel(), item.getName(), item.getId());

                        dataList.add(dialogData);
                    }
                    if (!TextUtils.isEmpty(item.getMobile())) {
                        ContactsDialogData dialogData = new ContactsDialogData(0,
                                item.getMobile(), item.getName(), item.getId());

                        dataList.add(dialogData);
                    }
                }
            }
        }

        // The customer's own address or tel is inserted at index 0 so it heads the list; for
        // example a customer tel plus one contact with tel and mobile gives three rows, the
        // customer's first and marked isCustomer.
        if (flag == 0) {
            if (!TextUtils.isEmpty(customer.getEmail())) {
                ContactsDialogData dialogData = new ContactsDialogData(2,
                        customer.getEmail(), customer.getName());

                dataList.add(0, dialogData);
            }
        } else {
            if (!TextUtils.isEmpty(customer.getTel())) {
                ContactsDialogData dialogData = new ContactsDialogData(0,
                        customer.getTel(), customer.getName());

                dialogData.setIsCustomer(true);
                dataList.add(0, dialogData);
            }
        }

        // With no entries a not-found toast is shown instead of an empty dialog.
        if (dataList.size() == 0) {
            if (flag == 0) {
                Utils.showToast(R.string.contacts_not_found_mail_address);
            } else {
                Utils.showToast(R.string.contacts_not_found_contact);
            }
        } else {
            final long customerId = customer.getId();
            final ListDialog dialog = new ListDialog(mContext);
            dialog.setAdapter(new ContactsDialogAdapter(mContext,
                    dataList));
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                        long l) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The tapped row's type picks the action: 0 dials the number, 2 opens a mail
                    // to the address, any other type does nothing.
                    int type = dataList.get(i).getDataType();
                    String data = dataList.get(i).getData();

                    switch (type) {
                        case 0:
                            // 拨打电话
                            PhoneUtils.callHbyPhone(mContext, data);
                            break;
                        case 2:
                            // 发送邮件
                            EmailUtil.sendMail(mContext, data,
                                    DataUtils.getUserId());
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Relies on Customer.equals through List.remove, which removes only the first matching entry.
     */
    private void removeItem(Customer customer) {
        items.remove(customer);
    }

    /**
     * Replaces every entry whose non-null id equals the given customer's id, then redraws; the
     * redraw happens even when items is null or nothing matched.
     */
    public void replaceItem(Customer customer) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() != null && items.get(i).getId().equals(customer.getId())) {
                    items.set(i, customer);
                }
            }
        }

        notifyDataSetChanged();

    }


    public void setHighSeasCusomerOperation(HighSeasCusomerOperation highSeasCusomerOperation) {
        this.highSeasCusomerOperation = highSeasCusomerOperation;
    }

    /**
     * Sets the same field as setTimeType.
     */
    public void setmTimeType(int mTimeType) {
        this.mTimeType = mTimeType;
    }

    /**
     * Converts 11 dp to pixels with rounding: density 2.0 gives 11 × 2 + 0.5 = 22.5, cast to 22;
     * density 1.5 gives 17.
     */
    private void setMarginBottom(TextView... textViews) {
        if (textViews != null && textViews.length > 0) {
            for (TextView tv : textViews) {
                if (tv != null) {
                    // The cast assumes each button sits in a LinearLayout, which this layout's
                    // parameters must match.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    final float scale = mContext.getResources().getDisplayMetrics().density;
                    params.bottomMargin = (int) (11 * scale + 0.5f);
                    tv.setLayoutParams(params);
                }
            }

        }

    }

    public void setOutTime(boolean isOutTime) {
        this.isOutTime = isOutTime;
    }

    public void setIsFromMarket(boolean isMarket) {
        this.isMarket = isMarket;
    }
}

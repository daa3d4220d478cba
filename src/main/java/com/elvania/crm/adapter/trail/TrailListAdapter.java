/*
 * Binds trail records to swipeable rows, each with a content view and a hidden action view. The
 * content view shows company name, a shortened status, contact name and, while any row is checked,
 * a checkbox; tapping the status opens a picker whose choice is written back into the row's
 * TrailInfo. The action view offers edit, call, tag and delete; edit and delete first check the
 * employee's privilege. setMarketParams switches a market mode that relabels the status by visitor
 * type, hides call and tag, and changes the delete request. A successful delete does not edit the
 * list here: it sends a local broadcast carrying the removed trail.
 */
package com.elvania.crm.adapter.trail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.adapter.customer.ContactsDialogAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.trail.TrailStatusOnclick;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailListAdapter extends SwipeLayoutAdapter<TrailInfo> {

    /**
     * Kept as a FragmentActivity so the edit and tag screens are started with
     * startActivityForResult and their results go back to that activity.
     */
    private FragmentActivity mContext;

    /**
     * Latest phone chooser dialog; MyDialogItemClickListener reads this field to dismiss it once a
     * number is picked.
     */
    private ListDialog mDialog;

    /**
     * Shared buffer that getPhoneData clears and refills on each call, so it only holds the
     * numbers of the last trail asked for.
     */
    private List<ContactsDialogData> phoneList = new ArrayList<ContactsDialogData>();

    /**
     * Handle of the delete request in flight; deleteTrail cancels it before starting another.
     */
    private RequestResult<Object> deleteTrailRequestResult;

    /**
     * Used for both privilege checks, passed to the status picker, and sent as CONSTANT_OWNERID
     * when deleting.
     */
    private Long employeeId;

    /**
     * Market mode flag, set only through setMarketParams; false until then.
     */
    private boolean isFromNewTrail;

    /**
     * Read only by the edit action, and only in market mode, where it is sent as marketActId.
     */
    private String marketId;

    /**
     * Hands the base class the row layout, the action layout and the window width, then keeps the
     * given list itself as items.
     */
    public TrailListAdapter(FragmentActivity context, List<TrailInfo> trails,
            ItemClickListener itemClickListener, Long employeeId) {
        super(context, R.layout.trail_list_item, R.layout.trail_list_item_action, DisplayUtil
                .getWindowWidth());

        mContext = context;
        this.items = trails;
        this.employeeId = employeeId;
        this.itemCliclListener = itemClickListener;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Returns null when there is no list, otherwise a new list of the checked rows in list order,
     * empty if none are checked.
     */
    public List<TrailInfo> getSelectedItems() {
        List<TrailInfo> checkedTrail = null;
        if (items == null) {
            checkedTrail = null;
        } else {
            checkedTrail = new ArrayList<TrailInfo>();
            for (int i = 0; i < items.size(); i++) {
                if (isChecked(i)) {
                    checkedTrail.add(items.get(i));
                }
            }
        }
        return checkedTrail;
    }

    /**
     * Replaces the whole list and redraws; passing null makes getCount report 0.
     */
    public void setItems(List<TrailInfo> trailInfos) {
        this.items = trailInfos;
        notifyDataSetChanged();
    }

    public List<TrailInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setContentView, which reads items directly, is never
        // asked to bind a row then.
        return items == null ? 0 : items.size();
    }

    @Override
    public TrailInfo getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows are removed or reordered.
        return position;
    }

    @Override
    public void setContentView(View contentView, final int position, HorizontalScrollView parent) {
        super.setContentView(contentView, position, parent);

        TextView name = (TextView) contentView.findViewById(R.id.trail_item_name);
        TextView type = (TextView) contentView.findViewById(R.id.trail_item_type);
        TextView customerName = (TextView) contentView.findViewById(R.id.trail_item_customer_name);
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
        final TrailInfo trailInfo = items.get(position);
        if (trailInfo != null) {
            name.setText(trailInfo.getCompName());
            String statusText = trailInfo.getStatusName();
            // Long status names are cut: a 12-character name shows its first 7 characters plus
            // "...", 10 in all, while a name of exactly 10 stays whole.
            if (StringUtils.hasLength(statusText) && statusText.length() > 10) {
                statusText = statusText.substring(0, 7) + "...";
            }
            type.setText(statusText);
            // A new picker listener is attached on each bind; it captures this row's TrailInfo, so
            // a pick updates that object's status name and invalidates the list to redraw it.
            type.setOnClickListener(new TrailStatusOnclick(mContext, String.valueOf(trailInfo
                    .getId()), employeeId, new TrailStatusOnclick.SelectItemListener() {

                @Override
                public void selListener(OppoStageInfo oppoStageInfo) {
                    trailInfo.setStatusName(oppoStageInfo.getStatusName());
                    TrailListAdapter.this.notifyDataSetInvalidated();
                }
            }));
            customerName.setText(trailInfo.getName());
            // Once any row is checked, every row shows its checkbox, in selection mode, with its
            // own checked state; otherwise all checkboxes are gone.
            if (getCheckedItemCount() > 0) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(isChecked(position));
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // Runs after the status text is set, because in market mode it may overwrite that text
            // or hide the view.
            handleNewTrailSearch(type, items.get(position));
        }

    }

    private void handleNewTrailSearch(TextView type, TrailInfo trailInfo) {
        // A recycled row may have hidden the status for a visitor before.
        type.setVisibility(View.VISIBLE);
        if (isFromNewTrail) {
            // Market rows drop any drawables the status view carries, so only the visitor-type
            // label is shown.
            type.setCompoundDrawables(null, null, null, null);
            handleVisitorType(type, trailInfo);
        }
    }

    /**
     * Only AL, AC, AI and AS are handled. Any other visitor type keeps the status text and shows
     * it.
     */
    private void handleVisitorType(TextView type, TrailInfo trailInfo) {
        if ("AL".equals(trailInfo.getVisitorType())) {
            type.setVisibility(View.VISIBLE);
            type.setText("已分配");
        } else if ("AC".equals(trailInfo.getVisitorType())
                || "AI".equals(trailInfo.getVisitorType())) {
            type.setVisibility(View.VISIBLE);
            type.setText("未分配");
        } else if ("AS".equals(trailInfo.getVisitorType())) {
            type.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView parent) {
        final TrailInfo trail = getItem(position);
        actionView.findViewById(R.id.action_0).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Edit is refused with a toast unless the employee holds update rights on Leads.
                if (!DataUtils.isPrivileged("Leads", "update", employeeId)) {
                    Utils.showToast("没有编辑权限");
                    return;
                }
                Intent intent = new Intent(mContext, TrailCreateActivity.class);
                intent.putExtra("isEdit", true);
                // The id goes as a string; in market mode the visitor type and market id are added
                // too.
                intent.putExtra("mCustomerId", "" + trail.getId());
                if (isFromNewTrail) {
                    intent.putExtra("type", trail.getVisitorType());
                    intent.putExtra("marketActId", marketId);
                }
                // Request codes 40005 here and 40014 for tags let the activity tell the two
                // results apart.
                mContext.startActivityForResult(intent, 40005);
            }
        });

        actionView.findViewById(R.id.action_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is only built when the trail has at least one number; its listener
                // gets the same list so a clicked position maps to its number.
                List<ContactsDialogData> phones = getPhoneData(trail);
                if (phones != null && phones.size() > 0) {
                    mDialog = new ListDialog(mContext);
                    mDialog.setAdapter(new ContactsDialogAdapter(mContext, phones));
                    mDialog.setOnItemClickListener(new MyDialogItemClickListener(phones));
                    mDialog.show();
                } else {
                    Utils.showToast(R.string.trail_tip_not_conteacts);
                }
            }
        });

        // tags
        View tagView = actionView.findViewById(R.id.action_tag);
        tagView.setVisibility(View.VISIBLE);
        tagView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagActivity.class);
                intent.putExtra("module", Common.Module.TRAIL);
                intent.putExtra("id", trail.getId());
                intent.putExtra("flag", true);
                if (trail.getTags() != null) {
                    // Tags are sent only when present, cast to Serializable to fit the extra.
                    intent.putExtra("tags", (Serializable)trail.getTags());
                }
                mContext.startActivityForResult(intent, 40014);
            }
        });

        // Both branches set visibility because action views are reused: a row bound in market mode
        // would otherwise keep call and tag hidden later.
        if (isFromNewTrail) {
            actionView.findViewById(R.id.action_1).setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
        } else {
            actionView.findViewById(R.id.action_1).setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
        }

        actionView.findViewById(R.id.action_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for a confirm dialog first and only calls deleteTrail from its
                // confirm button, after closing it.
                if (trail != null) {
                    if (!DataUtils.isPrivileged("Leads", "delete", employeeId)) {
                        Utils.showToast("没有删除权限");
                        return;
                    }
                    final ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setMessageText(mContext.getResources().getString(
                            R.string.trail_tip_delete_message));
                    confirmDialog.setShowConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            deleteTrail(position, trail);
                        }
                    });
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Adds company phone, mobile and phone, in that order, skipping null or empty ones; a trail
     * with only a mobile yields one entry. The company phone is built with 0 in the fifth
     * argument, the other two with 1.
     */
    private List<ContactsDialogData> getPhoneData(TrailInfo trail) {

        phoneList.clear();
        if (trail != null) {
            if (!TextUtils.isEmpty(trail.getCompTel())) {
                phoneList.add(new ContactsDialogData(0, trail.getCompTel(), mContext
                        .getResources().getString(R.string.company_phone), trail.getId(), 0,
                        trail.getCompName()));
            }
            if (!TextUtils.isEmpty(trail.getMobile())) {
                phoneList.add(new ContactsDialogData(0, trail.getMobile(), mContext
                        .getResources().getString(R.string.contacts_mobile), trail.getId(), 1,
                        trail.getCompName()));
            }

            if (!TextUtils.isEmpty(trail.getTel())) {
                phoneList.add(new ContactsDialogData(0, trail.getTel(), mContext.getResources()
                        .getString(R.string.phone), trail.getId(), 1, trail.getCompName()));
            }
        }
        return phoneList;
    }

    private void deleteTrail(final int position, final TrailInfo trail) {
        // Starting a delete cancels any earlier unfinished one, so only the latest can report
        // back.
        if (deleteTrailRequestResult != null) {
            deleteTrailRequestResult.cancle();
            deleteTrailRequestResult = null;
        }
        // The progress dialog shown here is dismissed on every callback path: success (in
        // finally), response error and server failure.
        Utils.showDialog(mContext);

        Map<String, String> paramsMap = new HashMap<String, String>();

        // The default action deletes by id; market mode uses another action and sends leadsIds
        // plus visitorType instead.
        int action = R.string.action_trail_del;

        if (isFromNewTrail) {
            paramsMap.put("leadsIds", "" + trail.getId());
            paramsMap.put("visitorType", "" + trail.getVisitorType());
            action = R.string.action_market_act__trail_del;
        } else {
            paramsMap.put("id", "" + trail.getId());
        }
        // A null employeeId is sent as the text "null" by String.valueOf.
        paramsMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        deleteTrailRequestResult = HttpRequestProxy.getInstance().request(Result.class, action,
                paramsMap, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object response) {
                        try {
                            Utils.showToast(R.string.trail_del_success);
                            // Only the checked state is cleared here; removing the row is left to
                            // receivers of the broadcast below.
                            setItemChecked(position, false);
                            List<TrailInfo> removedTrails = new ArrayList<TrailInfo>();
                            removedTrails.add(trail);
                            Bundle data = new Bundle();
                            // The list is cast to ArrayList so it can go in the Bundle as a
                            // Serializable.
                            data.putSerializable("key_trail", (ArrayList<TrailInfo>)removedTrails);
                            Intent intent = new Intent();
                            intent.setAction("com.action.trail_info_remove");
                            intent.putExtras(data);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                        } catch (Exception e) {
                            // Any exception while notifying turns the success into a failure
                            // toast.
                            Utils.showToast(R.string.trail_del_fail);

                        } finally {
                            Utils.dismissDialog();
                        }

                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        // Errors and failures close the progress dialog without a message or a
                        // change to the list.
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Closes the chooser and dials the number at the clicked position of the list it was built
     * with.
     */
    class MyDialogItemClickListener implements AdapterView.OnItemClickListener {
        private List<ContactsDialogData> phones;

        public MyDialogItemClickListener(List<ContactsDialogData> phones) {
            this.phones = phones;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (phones != null && phones.size() > 0) {
                PhoneUtils.callHbyPhone(mContext, phones.get(position).getData());
            }
        }

    }

    /**
     * Switches market mode and its market id, then redraws all rows so status labels and actions
     * follow the new mode.
     */
    public void setMarketParams(boolean isFromNewTrail, String marketId) {
        this.isFromNewTrail = isFromNewTrail;
        this.marketId = marketId;
        notifyDataSetChanged();
    }

}

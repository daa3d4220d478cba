/*
 * Shows the leads of one market activity as swipeable rows and opens, edits or deletes them.
 * Tapping a row opens the lead's home page, but only when the host is TrailH5Activity. The edit
 * button opens TrailCreateActivity for the lead. The delete button asks for confirmation, then
 * sends a delete request through HttpRequestProxy and drops the row on success. Each action checks
 * a role privilege through DataUtils.isPrivileged and then the lead's getDeletePermissions, which
 * works as a per-lead deny list. Leads tagged TRANSFORMED_CUSTOM are refused for detail, edit and
 * delete, and results return to the host under request code 11.
 */
package com.elvania.crm.mvp.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.view.activity.TrailH5Activity;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailH5Adapter extends SwipeLayoutAdapter<TrailInfo>{
    private Activity mActivity;
    private String marketActId;
    private boolean isOutTime;
    /**
     * A lead whose getTag equals this value has been converted to a customer. It shows a badge and
     * refuses detail, edit and delete.
     */
    public static final String TRANSFORMED_CUSTOM = "tag.turned";
    
    
    /**
     * marketId is sent as the activityId or marketActId extra to both screens and as the
     * activityId delete parameter.
     */
    public TrailH5Adapter(Context context, List<TrailInfo> datas,String marketId ){
        super(context, R.layout.macket_act_trail_item_layout, R.layout.market_new_trail_item_action,DisplayUtil.getWindowWidth());
        if(datas!=null){
            items = datas;
        }
        if (context instanceof Activity) {
            // mActivity stays null for a non-Activity context, yet the edit click calls
            // mActivity.startActivityForResult directly, so an Activity context is expected.
            mActivity = (Activity) context;
        }
        marketActId = marketId;
    }
    
    @Override
    public void setContentView(View contentView, final int position, HorizontalScrollView horSV) {
        super.setContentView(contentView, position, horSV);
        TextView mNameTv = (TextView) contentView.findViewById(R.id.cust_item_name);
        TextView mAddressTv = (TextView) contentView.findViewById(R.id.cust_item_address);
        TextView mAssignStateTv = (TextView) contentView.findViewById(R.id.assign_status_tv);
        TextView mFollowTimerTv = (TextView) contentView.findViewById(R.id.new_trail_day);
        TextView mTransCustomTv = (TextView) contentView.findViewById(R.id.market_act_trail_ananysis_transform_custom_tv);
        
        TrailInfo newTrailInfo = items.get(position);
        handleContentData(newTrailInfo, mNameTv, mAddressTv, mAssignStateTv, mFollowTimerTv, mTransCustomTv);
        // The click listener is replaced on each bind, and it uses the position the callback
        // receives, not the position captured here.
        setItemCliclListener(new ItemClickListener() {

            @Override
            public void onItemClick(View contentView, Object data, int position) {
                handleJumpToDetail( position);
            }

            @Override
            public void onItemLongClick(View contentView, Object data, int position) {

            }
        });
    }
    
    /**
     * The checks run in this order: privilege first, then the converted tag, then the host type. A
     * host other than TrailH5Activity gets no screen and no toast.
     */
    private void handleJumpToDetail(int position) {
        if (getJumpDetailPrivileged(position)) {
            if (!TRANSFORMED_CUSTOM.equals(items.get(position).getTag())) {
                if(mActivity instanceof TrailH5Activity){
                    // The lead id is sent as a string in custId, and the result comes back under
                    // request code 11.
                    mActivity.startActivityForResult(new Intent(mActivity, TrailHomePageActivity.class)
                            .putExtra("custId", "" + items.get(position).getId()).putExtra("activityId", marketActId)
                            .putExtra("isFromNewTrail", true), 11);
                }
            } else {
                Utils.showToast(R.string.transformed_customer_not_login_detail_str);
            }
        } else {
            Utils.showToast(R.string.not_query_trail_detail);
        }

    }
    
    /**
     * Both checks must pass. For example, a role with MarketActivity/detailLeads and a lead whose
     * deletePermissions contains "detailLeads" returns false, while a null deny list returns true.
     */
    private boolean getJumpDetailPrivileged(int position) {
        if (DataUtils.isPrivileged("MarketActivity", "detailLeads", DataUtils.getUserId())) {
            if (items.get(position).getDeletePermissions() != null && items.get(position).getDeletePermissions().contains("detailLeads")) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView horSV) {
        // action_0 to action_4 are edit, delete, apply, sign-in and pay. Only edit and delete do
        // anything when clicked.
        TextView mEditBtn = (TextView) actionView.findViewById(R.id.action_0);
        TextView mDeleteBtn = (TextView) actionView.findViewById(R.id.action_1);
        TextView mApplyBtn = (TextView) actionView.findViewById(R.id.action_2);
        TextView mSignInBtn = (TextView) actionView.findViewById(R.id.action_3);
        TextView mPayBtn = (TextView) actionView.findViewById(R.id.action_4);
       
        if(actionView!=null){
            mEditBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 是否可以编辑线索
                    if (DataUtils.isPrivileged("Leads", "update",DataUtils.getUserId())) {
                        // The converted-lead check comes after the privilege check, so a role
                        // without Leads/update sees only the permission toast.
                        if (TRANSFORMED_CUSTOM.equals(items.get(position).getTag())) {
                            Utils.showToast(R.string.transform_into_customer_not_edit_Str);
                            return;
                        }
                        // The "type" extra is built by string concatenation, so a null visitor
                        // type is sent as "null".
                        mActivity.startActivityForResult(new Intent(mActivity, TrailCreateActivity.class).putExtra("marketActId", marketActId)
                                .putExtra("mCustomerId", "" + items.get(position).getId()).putExtra("isEdit", true).putExtra("isFromMarketAct", true).putExtra("type", "" + items.get(position).getVisitorType()), 11);

                    } else {
                        Utils.showToast("没有编辑权限");
                    }
                }
            });
            mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (getDeleteActTrailPrivileged(position)) {
                        if (TRANSFORMED_CUSTOM.equals(items.get(position).getTag())) {
                            Utils.showToast(R.string.transform_into_customer_not_del_Str);
                            return;
                        }
                        // The position is captured at bind time and goes through to deleteTrail,
                        // which removes that index on success.
                        showDialog(items.get(position).getId(), items.get(position).getVisitorType(), position);
                    } else {
                        Utils.showToast("没有删除权限");
                    }     
                }
            });
            mApplyBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
            mSignInBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
            mPayBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Runs after the listeners are set. It only ever hides edit and delete, and never sets
        // them back to VISIBLE, so a row that once hid a button keeps it hidden. The result
        // depends on role privileges only, not on the row.
        handleBtnShowOrHiddenByPrivileged(mEditBtn, mDeleteBtn,mApplyBtn,mSignInBtn,mPayBtn);
    }
    
    /**
     * This follows the same deny-list rule as getJumpDetailPrivileged, but for Leads/delete and
     * the "delete" entry.
     */
    private boolean getDeleteActTrailPrivileged( int position) {
        if(DataUtils.isPrivileged("Leads", "delete", DataUtils.getUserId())){
            if (items.get(position).getDeletePermissions() != null && items.get(position).getDeletePermissions().contains("delete")){
                return false;
            }else{
                return true;
            }
        }else{
            return false;
        }
    }
    
    private void handleBtnShowOrHiddenByPrivileged(TextView mEditBtn, TextView mDeleteBtn,TextView mApplyBtn,TextView mSignInBtn,TextView mPayBtn) {
        if (!DataUtils.isPrivileged("Leads", "update",
                DataUtils.getUserId())) {
            mEditBtn.setVisibility(View.GONE);
        }
        // The button is shown by Leads/delete, the privilege its click checks.
        if (!DataUtils.isPrivileged("Leads", "delete", DataUtils.getUserId())) {
           
            mDeleteBtn.setVisibility(View.GONE);
        }
    }
    
    
    private void showDialog(final Long id, final String visitorType,final int position) {
        // Without a FragmentActivity host, ConfirmDialog cannot be built, so the lead is deleted
        // at once with no confirmation.
        if(mActivity instanceof FragmentActivity){
            
            final ConfirmDialog dialog = new ConfirmDialog((FragmentActivity)mActivity);
            dialog.setMessageText("您确认要删除该条线索吗?");
            dialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteTrail(id, visitorType,position);
                }
            });
            dialog.show();
        }else{
            deleteTrail(id, visitorType,position);
        }
        
    }


    private void deleteTrail(Long id, String visitorType, final int position) {
        Map<String, String> mParamsMap = createDeleteTrailParams(id, visitorType);
        // The request is described by the Result type, the action string resource and the
        // parameter map. Each callback only shows a toast, except success, which also updates the
        // list.
        HttpRequestProxy.getInstance().request(new TypeToken<Result>() {
        }.getType(), R.string.action_market_act__trail_del, mParamsMap, new SubRequestCallback<Result>() {

            @Override
            public void success(Result data) {
                Utils.showToast("删除成功");
                // Removes by the index captured at bind time, then refreshes so the following rows
                // shift up.
                items.remove(position);
                notifyDataSetChanged();
            }

            @Override
            public void responseError(int httpCode, String result) {
                Utils.showToast("删除失败");

            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.showToast("删除失败");
            }
        }, true);
        
    }
    
    /**
     * The keys are plural but each holds one value. A null id or visitorType becomes "null" by
     * concatenation, while activityId is put as-is and may be null.
     */
    private Map<String, String> createDeleteTrailParams(Long id, String visitorType) {
        Map<String, String> mDeleteParams = new HashMap<String, String>();
        mDeleteParams.put("leadsIds", "" + id);
        mDeleteParams.put("visitorTypes", "" + visitorType);
        mDeleteParams.put("activityId", marketActId);
        return mDeleteParams;
    } 
 

    private void handleContentData(TrailInfo newTrailInfo, TextView mNameTv, TextView mAddressTv, TextView assignStateTv, TextView mFollowTv, TextView mTransCustomTv) {
        if (newTrailInfo != null) {
            // Concatenating with "" turns a null field into the text "null" instead of passing
            // null to setText.
            mNameTv.setText(""+newTrailInfo.getName());
            mAddressTv.setText(""+newTrailInfo.getCompName());
            assignStateTv.setText(""+newTrailInfo.getDistributeStatusVal());
            mFollowTv.setText(""+newTrailInfo.getLastFollowPeriodVal());
            // The badge is both shown and hidden here, so a recycled row never keeps the previous
            // lead's badge.
            if (TRANSFORMED_CUSTOM.equals(newTrailInfo.getTag())) {
                mTransCustomTv.setVisibility(View.VISIBLE);
                mTransCustomTv.setText(R.string.transformed_custom_str);
            } else {
                mTransCustomTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        // Unlike SignInH5Adapter, there is no null guard, so items must be non-null when datas was
        // null in the constructor.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    public void addData(List<TrailInfo> mDatas) {
        // mDatas must be non-null. The new leads are appended after the current ones and shown at
        // once.
        items.addAll(mDatas);
        notifyDataSetChanged();
    }
    
    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }
    
}

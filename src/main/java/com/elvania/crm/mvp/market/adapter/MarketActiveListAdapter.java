/*
 * Binds market-activity rows in a swipeable list. Each row's content view shows a name, a date
 * picked by the sort type and a status label, and its swipe action view holds edit, transfer,
 * delete and submit buttons. Button visibility is set in two passes: first by the activity's state
 * code, then by user privileges and the item's permission list. The second pass can only hide what
 * the first left visible. Delete, submit and status changes each go through a confirm dialog and
 * then the presenter, whose callbacks update the items list and redraw it.
 */
package com.elvania.crm.mvp.market.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.mvp.common.CommPopWindow;
import com.elvania.crm.mvp.market.bean.MarketActListInfo.DataBean.MarketActInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.bean.ModifyStateInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.presenter.MarketActiveListPresenter;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.mvp.market.view.activity.MarketActiveListActivity;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.List;

/**
 * 市场活动市场列表显示页面的适配器
 * 
 * 
 */
public class MarketActiveListAdapter extends SwipeLayoutAdapter<MarketActInfo> {

    /** 删除 */
    public final static int MARKET_LIST_DELETE = 0x00;
    /** 提交 */
    public final static int MARKET_LIST_SUBMIT = 0x01;
    /** 排序的类型 */
    private String currentSortType = "createdDate";
    /** 上下文对象 */
    private Activity mActivity;
    /** PullToRefreshListView 控件 */
    private PullToRefreshListView mListView;
    /** 市场活动V层到P层调用接口 */
    private MarketActiveListPresenter marketActiveListPresenter;
    /** 下拉选择项目的Popuwindow */
    private CommPopWindow mPopupWindow;
    /** 当前选择的状态文本 */
    private String currentTextViewState;
    public static final String CONTINUE = "CONTINUE";
    /** 弹窗所在的窗口 */
    private Window mWindow;
    /** 当前提交审批的市场活动id */
    private long currentSummitApprovalMarketId;

    public MarketActiveListAdapter(Activity context, List<MarketActInfo> datas,
            PullToRefreshListView listView,
            String currentSortType, Window window) {
        // The row is built from a content layout and a swipe action layout, and the screen width
        // is handed to the swipe base class.
        super(context, R.layout.market_active_list_item, R.layout.market_list_item_action,
                DisplayUtil.getWindowWidth());
        // mActivity is taken from the inherited mContext and stays null if that is not an
        // Activity. The dialogs, the edit jump and the transfer cast all rely on it later.
        if (mContext instanceof Activity) {
            this.mActivity = (Activity) mContext;
        }
        // A null list leaves items as the superclass left it. A non-null list is held by
        // reference, so addData, clearData and row removal all change the caller's list too.
        if (datas != null) {
            items = datas;
        }
        this.mListView = listView;
        this.currentSortType = currentSortType;
        this.mWindow = window;
        // The presenter is wired to the host as its view only when the host is
        // MarketActiveListActivity. Any other host gets a presenter built with a null view.
        if (context instanceof MarketActiveListActivity) {
            marketActiveListPresenter = new MarketActiveListPresenter((MarketActiveListView)
                    context);
        } else {
            marketActiveListPresenter = new MarketActiveListPresenter(null);
        }
    }

    /**
     * Called for each row to set up its swipe buttons. Every listener captures the position from
     * bind time and reads items at that index when clicked.
     */
    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView parent) {
        View editBtn = actionView.findViewById(R.id.action_0);
        View transferBtn = actionView.findViewById(R.id.action_2);
        View deleteBtn = actionView.findViewById(R.id.action_1);
        View summitBtn = actionView.findViewById(R.id.action_3);
        // The order of these two calls matters. The state pass first makes all four buttons
        // visible and hides some by state, and the privilege pass then treats any button that is
        // already hidden as hidden for good.
        handleButtonShowOrHidden(editBtn, transferBtn, deleteBtn, summitBtn, items.get(position));
        handleButtonShowOrHiddenByPrivileged(editBtn, transferBtn, deleteBtn, summitBtn, items.get
                (position));
        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the id, state code and submit flag so the presenter can open the edit
                // page in the matching mode.
                marketActiveListPresenter.jumpEditPage(mActivity, items.get(position).getId(),
                        items.get(position).getStateCode(), items.get(position).isSubmit());
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleShowDialogAndDeleteOrSubmit(MARKET_LIST_DELETE, position);
            }
        });

        transferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MarketActiveListActivity) mActivity).transfer(items.get(position).getOwnerId
                        (), items.get(position).getId());
            }
        });

        summitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShowDialogAndDeleteOrSubmit(MARKET_LIST_SUBMIT, position);
            }
        });
    }

    public long getCurrentSummitApprovalMarketId() {
        // Holds 0, the default for a long, until the user first confirms a submit.
        return currentSummitApprovalMarketId;
    }

    /**
     * 处理显示更多的按钮处理逻辑
     * 
     * @param editBtn
     * @param transferBtn
     * @param deleteBtn
     * @param summitBtn
     * @param marketActInfo
     */
    private void handleButtonShowOrHiddenByPrivileged(View editBtn, View transferBtn, View
            deleteBtn, View summitBtn, MarketActInfo marketActInfo) {
        // A button stays visible only if the state pass left it visible and DataUtils reports the
        // matching MarketActivity privilege for the current user. Even then, it is hidden when the
        // item's getDeletePermissions list contains the action name. For example, a visible edit
        // button on an item whose list holds "update" becomes GONE.
        if (!getCurrentViewVisibleState(editBtn) || !DataUtils.isPrivileged
                ("MarketActivity", "update", DataUtils.getUserId())) {
            editBtn.setVisibility(View.GONE);
        } else {
            // XXX 查看是否有编辑权限
            if (marketActInfo.getDeletePermissions() != null && marketActInfo
                    .getDeletePermissions().contains("update")) {
                editBtn.setVisibility(View.GONE);
            }
        }
        if (!getCurrentViewVisibleState(transferBtn) || !DataUtils.isPrivileged
                ("MarketActivity", "transfer", DataUtils.getUserId())) {
            transferBtn.setVisibility(View.GONE);
        } else {
            // XXX 查看是否有转移权限
            if (marketActInfo.getDeletePermissions() != null && marketActInfo
                    .getDeletePermissions().contains("transfer")) {
                transferBtn.setVisibility(View.GONE);
            }
        }
        if (!getCurrentViewVisibleState(deleteBtn) || !DataUtils.isPrivileged
                ("MarketActivity", "delete", DataUtils.getUserId())) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            // XXX 查看是否有删除权限
            if (marketActInfo.getDeletePermissions() != null && marketActInfo
                    .getDeletePermissions().contains("delete")) {
                deleteBtn.setVisibility(View.GONE);
            }
        }
        // 修改市场根据后台返回的状态判断是否显示提交按钮
        if (!marketActInfo.isSubmit()) {
            summitBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 获取当前view的状态信息
     * 
     * @param view
     * @return
     */
    private boolean getCurrentViewVisibleState(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * @param editBtn
     * @param transferBtn
     * @param deleteBtn
     * @param summitBtn
     * @param marketActInfo
     */
    private void handleButtonShowOrHidden(View editBtn, View transferBtn, View deleteBtn, View
            summitBtn, MarketActInfo marketActInfo) {
        // 市场活动编辑按钮控制
        editBtn.setVisibility(View.VISIBLE);
        // 市场活动转移按钮控制
        transferBtn.setVisibility(View.VISIBLE);
        // 市场活动删除按钮控制
        deleteBtn.setVisibility(View.VISIBLE);
        // 市场活动提交按钮控制
        summitBtn.setVisibility(View.VISIBLE);
        // All four buttons start visible, so each bind begins from the same baseline whatever an
        // earlier call did to this view. Each branch then hides buttons by state code. For
        // example, PLANNED hides submit and delete, leaving edit and transfer, and a code matching
        // none of the enum values keeps all four.
        String currentState = marketActInfo.getStateCode();
        if (MarketActStateEnum.NOT_SUMMIT_APPROVAL.getValue().equals(currentState)) {
            transferBtn.setVisibility(View.GONE);
        } else if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(currentState)) {
            // 审批中 不让编辑和删除操作 提交和转移也不能操作
            editBtn.setVisibility(View.GONE);
            transferBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            summitBtn.setVisibility(View.GONE);
        } else if (MarketActStateEnum.APPROVAL_NOT_PASS.getValue().equals(currentState)) {
            transferBtn.setVisibility(View.GONE);
        } else if (MarketActStateEnum.PLANNED.getValue().equals(currentState) || MarketActStateEnum.ONGOING
                .getValue().equals(currentState)) {
            // 计划中或进行中 去掉删除和提交按钮
            summitBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        } else if (MarketActStateEnum.TERMINATION.getValue().equals(currentState) ||
                    MarketActStateEnum.END.getValue().equals(currentState)) {
            editBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            summitBtn.setVisibility(View.GONE);
        } else if (MarketActStateEnum.MODIFY_APPROVAL.getValue().equals(currentState)) {
            // 修改审批中 市场活动不能编辑
            editBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 显示确认对话框，删除或提交审批
     * 
     * @param position
     */
    private void handleShowDialogAndDeleteOrSubmit(int type, final int position) {
        // The cast requires mActivity to be a FragmentActivity. A type other than the two
        // constants gets no confirm handler, but the dialog is still shown.
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mActivity);
        if (type == MARKET_LIST_DELETE) {
            confirmDialog.setMessageText("确认要删除该活动吗？");
            confirmDialog.setShowConfirm(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The confirm dialog closes first. The presenter then shows its own dialog,
                    // which the delete callback closes again.
                    confirmDialog.dismiss();
                    // 删除市场动作
                    marketActiveListPresenter.showDialog();
                    // 删除数据
                    deleteItemData(position);
                }
            });
        } else if (type == MARKET_LIST_SUBMIT) {
            confirmDialog.setMessageText("确认把该市场活动提交审批？");
            confirmDialog.setShowConfirm(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // The id is stored before the presenter call, so
                    // getCurrentSummitApprovalMarketId reports which activity was last sent for
                    // approval.
                    long marketId = items.get(position).getId();
                    currentSummitApprovalMarketId = marketId;
                    marketActiveListPresenter.loadEditDocumentInfos(marketId);
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * 删除item信息
     * 
     * @param position
     */
    private void deleteItemData(final int position) {
        // The id is sent as a string. Only loadComplete is handled here, so rows change only after
        // the request completes.
        marketActiveListPresenter.deleteDataReq(new onLoadCompleteListener<Result>() {

            @Override
            public void loadComplete(Result data) {
                marketActiveListPresenter.dismissDialog();
                marketActiveListPresenter.loadNotData();
                Utils.showToast("删除成功");
                // Removes the row at the position captured when the buttons were bound, then
                // redraws the list.
                items.remove(position);
                notifyDataSetChanged();
            }
        }, items.get(position).getId() + "");
    }

    @Override
    public int getCount() {
        // Null-safe: a missing list reports zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public MarketActInfo getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    public void addData(List<MarketActInfo> data) {
        // Appends to the same list the constructor stored. data must be non-null because addAll is
        // called with it.
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        // Does nothing when items is null, so there is no redraw in that case.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void setContentView(View contentView, final int position, HorizontalScrollView parent) {
        // The base binding runs first, then the name, time and status are filled and the status
        // label is wired.
        super.setContentView(contentView, position, parent);
        // 获取文本框内容
        TextView mActNameTv = (TextView) contentView.findViewById(R.id
                .market_act_list_item_name);
        TextView mActTimeTv = (TextView) contentView.findViewById(R.id
                .market_act_list_item_time);
        // 下拉按钮
        ImageView mArrowIv = (ImageView) contentView.findViewById(R.id
                .market_act_list_item_arrow);
        // 选择状态
        final TextView mActSelectStatus = (TextView) contentView.findViewById(R.id
                .market_act_list_item_status);
        final MarketActInfo marketActInfo = items.get(position);
        // 处理数据信息
        handleDataInfo(mActNameTv, mActTimeTv, mArrowIv, mActSelectStatus, marketActInfo);
        // 单击下拉按钮,用popuWindow显示
        mActSelectStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // TERMINATION and END return early, and PLANNED and ONGOING open the popup. Any
                // other state code does nothing on click.
                if (MarketActStateEnum.TERMINATION.getValue().equals(marketActInfo.getStateCode())
                        || MarketActStateEnum.END.getValue().equals(marketActInfo.getStateCode())) {
                    return;
                } else if (MarketActStateEnum.PLANNED.getValue().equals(marketActInfo.getStateCode
                        ()) || MarketActStateEnum.ONGOING.getValue().equals(marketActInfo.getStateCode
                        ())) {
                    showPopwindow(mActSelectStatus, marketActInfo, titlesForPause);
                }
            }
        });
    }

    /** 状态下拉框中可选的操作 */
    String[] titlesForPause = { "终止" };

    private void showPopwindow(final TextView statusTv, final MarketActInfo marketActInfo, final String[]
            titles) {
        // A new CommPopWindow replaces mPopupWindow on each open, so getPopupWindow returns the
        // most recent one, anchored on mListView within mWindow.
        mPopupWindow = new CommPopWindow(mContext, titles, new CommPopWindow
                .onCommPopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long
                    id, final String mTitle) {
                // Applies the same rule as the edit button. The pick is refused with a toast when
                // the user lacks the MarketActivity update privilege, or when the item's
                // permission list contains "update".
                if (!DataUtils.isPrivileged
                        ("MarketActivity", "update", DataUtils.getUserId()) || marketActInfo
                        .getDeletePermissions() != null && marketActInfo
                        .getDeletePermissions().contains("update")) {
                    Utils.showToast("没有编辑权限");
                    return;
                }
                // 确认是否要结束状态?
                if ("终止".equals(mTitle)) {
                    // Only the 终止 title leads on, and it passes TERMINATION as the state to
                    // request.
                    handleDialogTips(statusTv, marketActInfo, "TERMINATION", mTitle);
                }
            }
        }, mWindow);
        mPopupWindow.showDialog(mListView);
    }

    /**
     * 处理Dialog提示
     * 
     * @param statusTv
     * @param marketActInfo
     * @param marketActState
     * @param mTitle
     */
    private void handleDialogTips(final TextView statusTv, final MarketActInfo marketActInfo,
            final String marketActState, final String mTitle) {
        final ConfirmDialog mConfirmDialog = new ConfirmDialog((FragmentActivity) mActivity);
        // The message embeds the title, so 终止 gives 您确认终止此条活动吗?.
        mConfirmDialog.setMessageText("您确认" + mTitle + "此条活动吗?");
        mConfirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                if ("终止".equals(mTitle)) {
                    // The shared currentTextViewState field is set before the request because the
                    // request's callback reads this field rather than the title.
                    currentTextViewState = "终止";
                }
                // 请求修改状态值
                requestModifyState(statusTv, marketActInfo, marketActState);
            }
        });
        mConfirmDialog.show();
    }

    /**
     * 改变市场动作状态值
     * 
     * @param marketActState
     * @param statusTv
     */
    private void requestModifyState(final TextView statusTv, final MarketActInfo marketActInfo,
            String marketActState) {
        // On success, the label and the item's state code are rebuilt from currentTextViewState.
        // For 终止 both become 已终止 and the numeric state is set to 4004, so a later bind shows the
        // new label from the item itself.
        marketActiveListPresenter.modifyState(new onLoadCompleteListener<ModifyStateInfo>() {

            @Override
            public void loadComplete(ModifyStateInfo data) {
                // 设置显示的状态信息
                if (currentTextViewState.equals("终止")) {
                    statusTv.setText("已" + currentTextViewState);
                    // 设置数据源状态值
                    marketActInfo.setStateCode("已" + currentTextViewState);
                    marketActInfo.setState(4004L);
                } else {
                    statusTv.setText(currentTextViewState);
                    marketActInfo.setStateCode(currentTextViewState);
                }
                notifyDataSetChanged();
            }
        }, marketActInfo.getId(), marketActState);
    }

    /**
     * 根据数据信息更新Ui对象
     * 
     * @param mNameTv
     * @param mTimeTv
     * @param mArrowIv
     * @param mSelectStatus
     */
    private void handleDataInfo(TextView mNameTv, TextView mTimeTv, ImageView mArrowIv,
            TextView mSelectStatus, MarketActInfo marketActInfo) {
        // 如果一个市场活动不是规划阶段或同时不是进行阶段 不让它能显示箭头 也不能让点击
        if (MarketActStateEnum.PLANNED.getValue().equals(marketActInfo.getStateCode())
                || MarketActStateEnum.ONGOING.getValue().equals(marketActInfo.getStateCode())) {
            // Only PLANNED and ONGOING get the dark_blue color, a clickable label and the arrow.
            // Every other state gets the other color, a non-clickable label and no arrow.
            mSelectStatus.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
            mSelectStatus.setClickable(true);
            mArrowIv.setVisibility(View.VISIBLE);
        } else {
            mSelectStatus.setTextColor(mContext.getResources().getColor(R
                    .color.call_dialing_system_pressed));
            mSelectStatus.setClickable(false);
            mArrowIv.setVisibility(View.GONE);
        }
        if (marketActInfo != null) {
            if (marketActInfo.getName() != null) {
                mNameTv.setText(marketActInfo.getName());
            } else {
                mNameTv.setText("");
            }
            // The time shows the created or updated date according to currentSortType. Any other
            // sort type, or a null date, leaves the text view's earlier text in place.
            if ("createdDate".equals(currentSortType)) {
                if (marketActInfo.getCreatedDate() != null) {
                    mTimeTv.setText(marketActInfo.getCreatedDate());
                }
            } else if ("updatedDate".equals(currentSortType)) {
                if (marketActInfo.getUpdatedDate() != null) {
                    mTimeTv.setText(marketActInfo.getUpdatedDate());
                }
            }

            // The status label shows the raw state code, or empty text when the code is null or
            // empty.
            if (!TextUtils.isEmpty(marketActInfo.getStateCode())) {
                mSelectStatus.setText(marketActInfo.getStateCode());
            } else {
                mSelectStatus.setText("");
            }
        }
    }

    public CommPopWindow getPopupWindow() {
        // Null until the first popup has been opened.
        return mPopupWindow;
    }
}

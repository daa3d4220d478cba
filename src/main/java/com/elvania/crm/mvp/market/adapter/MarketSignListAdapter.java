/*
 * Binds a swipeable list of market-activity sign-up records, where each row has a content view
 * showing name and status and an action strip with sign-up, pay and sign-in buttons. Which buttons
 * show depends on the row's state code and on whether the activity needs approval, a flag fixed at
 * construction. A button tap marks the row's item as checked, wraps it in a one-element list and
 * passes it to a presenter with an action code: 1 for sign-up, 2 for pay, 3 for sign-in. Sign-up
 * and sign-in ask for confirmation first. Dialog helpers record a submitted row id and a chosen
 * state title in fields.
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
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.mvp.common.CommPopWindow;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.presenter.MarketSignListPresenter;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.mvp.market.view.activity.MarketActSignUpActivity;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketSignListAdapter extends SwipeLayoutAdapter<MarketActListInfo.DataBean.MarketActInfo> {
    /**
     * Type codes for handleShowDialogAndDelete: 0 picks the delete prompt, and 1 picks the
     * submit-for-approval prompt that records the row's id.
     */
    public static final int MARKET_LIST_DELETE = 0;
    public static final int MARKET_LIST_SUBMIT = 1;
    private String mAmount;

    private MarketSignListPresenter marketSignListPresenter;
    private HashMap<Integer, Boolean> checkBoxItems = new HashMap<Integer, Boolean>();
    private List<Integer> checkItems = new ArrayList<Integer>();
    /**
     * Default sort key, which the constructor always overwrites with its argument; handleDataInfo
     * compares it with "createdDate".
     */
    private String currentSortType = "createdDate";
    private FragmentActivity mActivity;
    private PullToRefreshListView mListView;
    private CommPopWindow mPopupWindow;
    /**
     * Id of the last row confirmed for approval submission, read through
     * getCurrentSummitApprovalMarketId; it stays 0 until such a confirm happens.
     */
    private long currentSummitApprovalMarketId;

    private Window mWindow;
    private int temp = -1;
    private int mClickItem;
    /**
     * Fixed at construction, this flag selects which visibility rules setActionView applies to
     * every row's buttons.
     */
    private final boolean mIsNeedApply;
    private final boolean mIsBatchOperation;
    private String mActivityId;
    private String mChargeMode;
    /**
     * Holds the pause title only after handleDialogTips' confirm fires for that title; otherwise
     * it stays null.
     */
    private String currentTextViewState;
    public static final String CONTINUE = "CONTINUE";
    /**
     * Single-entry title array, in the form showPopwindow takes.
     */
    String[] titlesForPause = {"终止"};

    /**
     * Passes both row layouts and the full window width to the base swipe adapter. A non-null
     * caller list becomes the backing items itself, so addData and clearData change that same
     * list. The presenter gets the context as its view only when it is a MarketActSignUpActivity;
     * otherwise it is built with a null view.
     */
    public MarketSignListAdapter(Activity context, List<MarketActListInfo.DataBean.MarketActInfo> datas, PullToRefreshListView listView, String currentSortType, Window window, boolean mIsNeedApply, boolean mIsBatchOperation, String mChargeMode, String mActivityId) {
        super(context, R.layout.market_active_sign_list_item, R.layout.market_sign_up_list_item_action, DisplayUtil.getWindowWidth());
        if (mContext instanceof Activity) {
            this.mActivity = (FragmentActivity) this.mContext;
        }
        this.mActivityId = mActivityId;
        if (datas != null) {
            this.items = datas;
        }
        this.mListView = listView;
        this.currentSortType = currentSortType;
        this.mWindow = window;
        this.mIsNeedApply = mIsNeedApply;
        this.mIsBatchOperation = mIsBatchOperation;
        this.mChargeMode = mChargeMode;
        if (context instanceof MarketActSignUpActivity) {
            this.marketSignListPresenter = new MarketSignListPresenter((MarketActiveListView) context);
        } else {
            this.marketSignListPresenter = new MarketSignListPresenter(null);
        }
    }

    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView parent) {
        final View signUpBtn = actionView.findViewById(R.id.action_0);
        final View signInBtn = actionView.findViewById(R.id.action_1);
        final TextView payBtn = (TextView) actionView.findViewById(R.id.action_2);
        if (mIsNeedApply) {
            handleButtonShowOrHiddenNeedApply(signUpBtn, payBtn, signInBtn, items.get(position));
        } else {
            handleButtonShowOrHidden(signUpBtn, payBtn, signInBtn, items.get(position));
        }
        // One list per bind, shared by this row's three button handlers and handed to the
        // presenter with the row's item; each tap sends the row once.
        final ArrayList<MarketActListInfo.DataBean.MarketActInfo> list = new ArrayList<>();
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Only sign-up and sign-in ask for confirmation. The presenter call sits inside
                // the confirm handler, so cancelling sends nothing.
                final ConfirmDialog mConfirmDialog = new ConfirmDialog(mActivity);
                mConfirmDialog.setMessageText("您确定对已选择报名信息执行报名操作吗？");
                mConfirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        mConfirmDialog.dismiss();
                        // Marks the item checked before handing it over; nothing in this adapter
                        // sets the flag back to false.
                        MarketActListInfo.DataBean.MarketActInfo marketActInfo = items.get(position);
                        //单个报名json需要
                        marketActInfo.setChecked(true);
                        list.clear();
                        list.add(marketActInfo);
                        // 1: 报名
                        marketSignListPresenter.dealJumpAction(mContext, list, mActivityId, items.get(position), "", 1);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                mConfirmDialog.show();
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                final ConfirmDialog mConfirmDialog = new ConfirmDialog(mActivity);
                mConfirmDialog.setMessageText("您确定对已选择报名信息执行签到操作吗？");
                mConfirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        mConfirmDialog.dismiss();
                        MarketActListInfo.DataBean.MarketActInfo marketActInfo = items.get(position);
                        //单个签到json需要
                        marketActInfo.setChecked(true);
                        list.clear();
                        list.add(marketActInfo);
                        // 3: 签到
                        marketSignListPresenter.dealJumpAction(mContext, list, mActivityId, items.get(position), "", 3);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                mConfirmDialog.show();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Pay acts at once with no dialog, and it is the only action that passes
                // mChargeMode instead of an empty string.
                MarketActListInfo.DataBean.MarketActInfo marketActInfo = items.get(position);
                //单个, 付费, 修改付费json需要
                marketActInfo.setChecked(true);
                list.clear();
                list.add(marketActInfo);
                // 2: 付费
                marketSignListPresenter.dealJumpAction(mContext, list, mActivityId, items.get(position), mChargeMode, 2);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public long getCurrentSummitApprovalMarketId() {
        return currentSummitApprovalMarketId;
    }

    // 活动需要审核时界面button的显示控制
    private void handleButtonShowOrHiddenNeedApply(View signUpBtn, TextView payBtn, View signInBtn, MarketActListInfo.DataBean.MarketActInfo marketActInfo) {
        if (mIsNeedApply) {
            // All three buttons start visible, so a recycled action view loses any hiding left
            // from its previous row, and each matched state then hides some. An unmatched state
            // code leaves all three visible and does not set the pay label. Example:
            // PAY_NOT_SIGN_IN hides only sign-up, leaving pay (with the modify-payment label) and
            // sign-in.
            signUpBtn.setVisibility(View.VISIBLE);
            payBtn.setVisibility(View.VISIBLE);
            signInBtn.setVisibility(View.VISIBLE);
            // A null state code matches no branch, because each comparison calls equals on the
            // enum's value.
            String currentState = marketActInfo.getStateCode();
            if (MarketActStateEnum.NOT_SIGN_UP.getValue().equals(currentState)) {
                // 未报名隐藏签到按钮
                signInBtn.setVisibility(View.GONE);
                payBtn.setText("付费");
            } else if (MarketActStateEnum.SIGN_UP_NOT_PAY.getValue().equals(currentState)) {
                // 已报名未支付只显示支付
                signUpBtn.setVisibility(View.GONE);
                signInBtn.setVisibility(View.GONE);
                payBtn.setText("付费");
            } else if (MarketActStateEnum.PAY_NOT_SIGN_IN.getValue().equals(currentState)) {
                // 已支付未签到只显示已支付修改、签到
                signUpBtn.setVisibility(View.GONE);
                payBtn.setText("修改付费");
            } else if (MarketActStateEnum.SIGN_IN.getValue().equals(currentState)) {
                // 已签到只显示已签到修改
                signUpBtn.setVisibility(View.GONE);
                signInBtn.setVisibility(View.GONE);
                payBtn.setText("修改付费");
            }
        }
    }

    private boolean getCurrentViewVisibleState(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    // 活动不需要审核时界面button的显示控制
    private void handleButtonShowOrHidden(View signUpBtn, View payBtn, View signInBtn, MarketActListInfo.DataBean.MarketActInfo marketActInfo) {
        // Pay is hidden at the start and no branch shows it, so in this mode the pay button never
        // appears. SIGN_UP_NOT_PAY leaves only sign-in, APPROVAL_SUMMITING and SIGN_IN hide
        // everything, and any other state shows sign-up and sign-in.
        signUpBtn.setVisibility(View.VISIBLE);
        payBtn.setVisibility(View.GONE);
        signInBtn.setVisibility(View.VISIBLE);
        String currentState = marketActInfo.getStateCode();
        if (MarketActStateEnum.NOT_SIGN_UP.getValue().equals(currentState)) {
            // 未报名隐藏付费按钮
            payBtn.setVisibility(View.GONE);
        } else if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(currentState)) {
            // 审批中隐藏所有按钮
            signUpBtn.setVisibility(View.GONE);
            payBtn.setVisibility(View.GONE);
            signInBtn.setVisibility(View.GONE);
        } else if (MarketActStateEnum.APPROVAL_NOT_PASS.getValue().equals(currentState)) {
            // 审批不通过不会有付费状态
            payBtn.setVisibility(View.GONE);
        } else if (MarketActStateEnum.SIGN_IN.getValue().equals(currentState)) {
            // 已签到隐藏所有按钮
            signUpBtn.setVisibility(View.GONE);
            payBtn.setVisibility(View.GONE);
            signInBtn.setVisibility(View.GONE);
        } else if (MarketActStateEnum.SIGN_UP_NOT_PAY.getValue().equals(currentState)) {
            // 已报名未支付只显示签到
            signUpBtn.setVisibility(View.GONE);
            payBtn.setVisibility(View.GONE);
        }
    }

    // 选择删除的对话框处理
    private void handleShowDialogAndDelete(final int type, final int position) {
        // Builds a new dialog per call. For type 0 the confirm button only dismisses; for type 1,
        // confirming stores the id of the item at position at tap time. Any other type shows the
        // dialog with neither message nor confirm handler set here.
        final ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
        if (type == MARKET_LIST_DELETE) { // 表示删除
            confirmDialog.setMessageText("确认要删除该活动吗？");
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    confirmDialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if (type == MARKET_LIST_SUBMIT) {
            confirmDialog.setMessageText("确认把该市场活动提交审批？");
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    confirmDialog.dismiss();
                    currentSummitApprovalMarketId = items.get(position).getId();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public int getCount() {
        // A null backing list counts as empty, and getItem then returns null instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public MarketActListInfo.DataBean.MarketActInfo getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addData(List<MarketActListInfo.DataBean.MarketActInfo> data) {
        // Appends to the shared backing list and redraws. This needs items to be non-null, and a
        // null data argument makes addAll throw.
        items.addAll(data);
        notifyDataSetChanged();
    }


    public void clearData() {
        // Empties the list rather than replacing it, so the list the caller passed to the
        // constructor is emptied too.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void setContentView(View contentView, int position, HorizontalScrollView parent) {
        // Base binding runs first; then only name and status are filled from the item at position.
        super.setContentView(contentView, position, parent);

        TextView mActNameTv = (TextView) contentView.findViewById(R.id.market_act_list_item_name);
        ImageView mArrowIv = (ImageView) contentView.findViewById(R.id.market_act_list_item_arrow);
        TextView mActSelectStatus = (TextView) contentView.findViewById(R.id.market_act_list_item_status);
        MarketActListInfo.DataBean.MarketActInfo marketActInfo = items.get(position);
        handleDataInfo(mActNameTv, mArrowIv, mActSelectStatus, marketActInfo);
    }

    // Popupwindow 的选择操作
    private void showPopwindow(final TextView statusTv, final MarketActListInfo.DataBean.MarketActInfo marketActInfo, String[] titles) {
        // Each call builds a new popup and replaces mPopupWindow, so getPopupWindow returns the
        // latest one. A tap passes only when the user holds the update privilege on MarketActivity
        // and the item's deletePermissions is null or lacks "update"; otherwise a toast is shown.
        mPopupWindow = new CommPopWindow(mContext, titles, new CommPopWindow.onCommPopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, final String mTitle) {
                if (DataUtils.isPrivileged("MarketActivity", "update", DataUtils.getUserId())
                        && (marketActInfo.getDeletePermissions() == null || !marketActInfo.getDeletePermissions().contains("update"))) {
                    if ("终止".equals(mTitle)) {
                    }
                } else {
                    Utils.showToast("没有编辑权限");
                }
            }
        }, mWindow);
        // The list view is the anchor the popup is shown against.
        mPopupWindow.showDialog(mListView);
    }

    private void handleDialogTips(TextView statusTv, final MarketActListInfo.DataBean.MarketActInfo marketActInfo, String suspension, final String mTitle) {
        // The prompt text is built from the chosen title. On confirm the dialog closes, and only
        // for the pause title is that title stored in currentTextViewState.
        final ConfirmDialog mConfirmDialog = new ConfirmDialog(mActivity);
        mConfirmDialog.setMessageText("您确认" + mTitle + "此条活动吗?");

        mConfirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                mConfirmDialog.dismiss();
                if ("终止".equals(mTitle)) {
                    currentTextViewState = "终止";
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mConfirmDialog.show();
    }

    // 处理展现数据的显示效果
    private void handleDataInfo(TextView mNameTv, ImageView mArrowIv, TextView mSelectStatus, MarketActListInfo.DataBean.MarketActInfo marketActInfo) {
        // Colour, clickability and arrow are reset before the null check, so even a null item gets
        // them, and each bind overwrites what a recycled view carried.
        mSelectStatus.setTextColor(mContext.getResources().getColor(R.color.call_dialing_system_pressed));
        mSelectStatus.setClickable(false);
        mArrowIv.setVisibility(View.GONE);
        // A missing name or empty status text is written as an empty string, so a recycled row
        // never keeps the previous row's text; a null item leaves both texts unchanged.
        if (marketActInfo != null) {
            if (marketActInfo.getOriginName() != null) {
                mNameTv.setText(marketActInfo.getOriginName());
            } else {
                mNameTv.setText("");
            }

            if ("createdDate".equals(currentSortType) && marketActInfo.getCreatedDate() != null) {
            }

            if (!TextUtils.isEmpty(marketActInfo.getStatusVal())) {
                mSelectStatus.setText(marketActInfo.getStatusVal());
            } else {
                mSelectStatus.setText("");
            }
        }
    }

    /**
     * Null until showPopwindow has run once.
     */
    public CommPopWindow getPopupWindow() {
        return mPopupWindow;
    }

}

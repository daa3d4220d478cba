/*
 * Lists market-activity attendee records as swipeable rows, each with a content pane and an action
 * pane. The content pane shows the record's origin name and its raw state code. The action pane
 * has three buttons, and each forwards the row's record to MarketSignListPresenter.dealJumpAction
 * with its own action code. The presenter is built in the constructor, using the host activity as
 * its view only on MarketActSignUpActivity. The helpers for confirm dialogs and the pop-up menu
 * write their results into adapter fields, which callers read back through the two getters.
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
import com.elvania.crm.mvp.common.CommPopWindow;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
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

public class SignInH5Adapter extends SwipeLayoutAdapter<MarketActListInfo.DataBean.MarketActInfo> {
    private CommPopWindow mPopupWindow;
    private HashMap<Integer, Boolean> checkBoxItems = new HashMap<>();
    private List<Integer> checkItems = new ArrayList<Integer>();
    private int mClickItem;
    private String currentTextViewState;
    public static final String CONTINUE = "CONTINUE";
    /**
     * Holds "createdDate" only until the constructor overwrites it with the caller's value, which
     * may be null; handleDataInfo compares against it.
     */
    private String currentSortType = "createdDate";
    /**
     * Stays 0 until the submit dialog in handleShowDialogAndDelete is confirmed, and is then read
     * through getCurrentSummitApprovalMarketId.
     */
    private long currentSummitApprovalMarketId;
    String[] titlesForPause = { "终止" };
    private Activity mActivity;
    private PullToRefreshListView mListView;
    private Window mWindow;
    private int temp = -1;
    /**
     * Both constants are values for handleShowDialogAndDelete's type argument and pick the message
     * and the confirm action.
     */
    public static final int MARKET_LIST_DELETE = 0;
    public static final int MARKET_LIST_SUBMIT = 1;
    private MarketSignListPresenter marketSignListPresenter;
    private String mActivityId;
    private String mAmount;
    private String mChargeMode;

    public SignInH5Adapter(Activity context, List<MarketActListInfo.DataBean.MarketActInfo> datas, PullToRefreshListView pullToRefreshListView, String currentSortType, Window window) {
        // Passes the content layout, the action layout and the window width that DisplayUtil
        // reports as the row width.
        super(context, R.layout.market_active_sign_list_item, R.layout.market_sign_up_list_item_action,DisplayUtil.getWindowWidth());
        // Uses the inherited mContext rather than the parameter; if it is not an Activity,
        // mActivity stays null, and the ConfirmDialog helpers cast mActivity to FragmentActivity.
        if(mContext instanceof Activity) {
            mActivity = (Activity) mContext;
        }
        if (datas != null) {
            // The caller's list is kept by reference, so addData and clearData also change the
            // list the caller holds.
            items = datas;
        }
        mListView = pullToRefreshListView;
        this.currentSortType = currentSortType;
        mWindow = window;
        // The activity and its charge mode are those of the attendees' screen.
        mActivityId = context.getIntent().getStringExtra("activityId");
        mChargeMode = context.getIntent().getStringExtra("chargeMode");
        // Only the sign-up screen is handed to the presenter as its view; any other host gets a
        // presenter built with null.
        if (context instanceof MarketActSignUpActivity) {
            marketSignListPresenter = new MarketSignListPresenter((MarketActiveListView)context);
        } else {
            marketSignListPresenter = new MarketSignListPresenter(null);
        }
    }

    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView horSV) {

        View signUpBtn = actionView.findViewById(R.id.action_0);
        View signInBtn = actionView.findViewById(R.id.action_1);
        View payBtn = actionView.findViewById(R.id.action_2);
        // Every bind starts by setting all three buttons to GONE.
        handleButtonShowOrHidden(signUpBtn, payBtn, signInBtn, items.get(position));
        // This one-element list is built once per bind and shared by all three listeners, while
        // items.get(position) is read again at click time.
        final ArrayList<MarketActListInfo.DataBean.MarketActInfo> list = new ArrayList<>();
        list.add(items.get(position));
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //现场报名
                marketSignListPresenter.dealJumpAction(mContext, list, mActivityId, items.get(position), "", 1);
            }
        });
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action code 3 with an empty charge mode; the sign-up button sends code 1 the
                // same way.
                marketSignListPresenter.dealJumpAction(mContext, list, mActivityId, items.get(position), "",3);
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay is the only action that passes the activity's charge mode, taken from the
                // intent, in place of the empty string; its action code is 2.
                marketSignListPresenter.dealJumpAction(mContext, list, mActivityId, items.get(position),mChargeMode,2);
            }
        });
    }

    public long getCurrentSummitApprovalMarketId() {
        return this.currentSummitApprovalMarketId;
    }

    private boolean getCurrentViewVisibleState(View currentView) {
        return currentView.getVisibility() == View.VISIBLE;
    }

    private void handleButtonShowOrHidden(View signUpBtn, View payBtn, View signInBtn, MarketActListInfo.DataBean.MarketActInfo marketActInfo) {
        signUpBtn.setVisibility(View.GONE);
        payBtn.setVisibility(View.GONE);
        signInBtn.setVisibility(View.GONE);

    }

    /**
     * Any type other than the two constants shows a dialog with no message and no confirm listener
     * set. The delete branch only dismisses the dialog.
     */
    private void handleShowDialogAndDelete(int type, final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mActivity);
        if (type == MARKET_LIST_DELETE) {
            confirmDialog.setMessageText("确认要删除该活动吗？");
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        } else if (type == MARKET_LIST_SUBMIT) {
            confirmDialog.setMessageText("确认把该市场活动提交审批？");
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // The id is read when the user confirms, for whatever record is then at that
                    // position.
                    currentSummitApprovalMarketId = items.get(position).getId();
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public int getCount() {
        // Guards against items being null, which the constructor allows when datas is null and the
        // superclass sets no list.
        return items == null ? 0 : items.size();
    }

    @Override
    public MarketActListInfo.DataBean.MarketActInfo getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    public void addData(List<MarketActListInfo.DataBean.MarketActInfo> datas) {
        // datas must be non-null, since addAll throws NullPointerException on null.
        items.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void setContentView(View actContentView, final int position, HorizontalScrollView horSV) {
        super.setContentView(actContentView, position, horSV);
        TextView mActNameTv = (TextView) actContentView.findViewById(R.id.market_act_list_item_name);
        ImageView mArrowIv = (ImageView) actContentView.findViewById(R.id.market_act_list_item_arrow);
        TextView mActSelectStatus = (TextView) actContentView.findViewById(R.id.market_act_list_item_status);
        MarketActListInfo.DataBean.MarketActInfo marketActInfo = items.get(position);
        // Content is refreshed on every bind, so handleDataInfo must reset each view it touches.
        handleDataInfo(mActNameTv, mArrowIv, mActSelectStatus, marketActInfo);
    }

    private void showPopwindow(final TextView statusTv, final MarketActListInfo.DataBean.MarketActInfo marketActInfo, String[] titles) {
        // A role must hold MarketActivity/update, and the record must not list "update" in
        // getDeletePermissions. That list acts as a deny list, so a record listing "update" is
        // refused even when the role allows it. Both refusals show the same toast.
        mPopupWindow = new CommPopWindow(mContext, titles, new CommPopWindow.onCommPopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String mTitle) {
                if (DataUtils.isPrivileged("MarketActivity", "update", DataUtils.getUserId())) {
                    if (marketActInfo.getDeletePermissions() != null && marketActInfo.getDeletePermissions().contains("update")) {
                        Utils.showToast("没有编辑权限");
                    } else {
                        if ("终止".equals(mTitle)) {
                        }
                    }
                } else {
                    Utils.showToast("没有编辑权限");
                }
            }
        }, mWindow);
        // The menu is anchored on the pull-to-refresh list and kept in mPopupWindow, so
        // getPopupWindow returns null before the first call.
        mPopupWindow.showDialog(mListView);
    }

    private void handleDialogTips(TextView statusTv, final MarketActListInfo.DataBean.MarketActInfo marketActInfo, String suspension, final String mTitle) {
        final ConfirmDialog mConfirmDialog = new ConfirmDialog((FragmentActivity) mActivity);
        // The message is built from the title, for example "终止" gives "您确认终止此条活动吗?".
        mConfirmDialog.setMessageText("您确认" + mTitle + "此条活动吗?");
        mConfirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                if ("终止".equals(mTitle)) {
                    // Only the "终止" title changes currentTextViewState; any other title just
                    // closes the dialog.
                    currentTextViewState = "终止";
                }
            }
        });
        mConfirmDialog.show();

    }

    private void handleDataInfo(TextView mNameTv, ImageView mArrowIv, final TextView mSelectStatus, MarketActListInfo.DataBean.MarketActInfo marketActInfo) {
        // Colour, clickability and arrow visibility are set on every bind, so a recycled row never
        // keeps another record's state.
        mSelectStatus.setTextColor(mContext.getResources().getColor(R.color.call_dialing_system_pressed));
        mSelectStatus.setClickable(false);
        mArrowIv.setVisibility(View.GONE);
        if (marketActInfo != null) {
            if (marketActInfo.getOriginName() != null) {
                mNameTv.setText(marketActInfo.getOriginName());
            } else {
                // An empty string replaces a null name, so a reused row does not keep the previous
                // record's name.
                mNameTv.setText("");
            }
            if ("createdDate".equals(currentSortType) && marketActInfo.getCreatedDate() != null) {
            }
            // TextUtils.isEmpty treats null and "" alike, so both clear the status text.
            if (!TextUtils.isEmpty(marketActInfo.getStateCode())) {
                mSelectStatus.setText(marketActInfo.getStateCode());
            } else {
                mSelectStatus.setText("");
            }
        }
    }

    public CommPopWindow getPopupWindow() {
        return mPopupWindow;
    }

}

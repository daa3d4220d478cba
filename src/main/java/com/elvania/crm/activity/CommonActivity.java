/*
 * Base activity that finds the shared top bar views by id, routes clicks on six of them to
 * overridable empty hooks, and offers setters that fill and show the left, right and center
 * controls. findView must run before setListener and onResume, because both use the views it
 * found. An RxJava subscription set is created in onCreate and unsubscribed in onDestroy, and
 * analytics page start and end are reported on resume and pause under the current title text.
 */
package com.elvania.crm.activity;

import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;

import rx.subscriptions.CompositeSubscription;

public abstract class CommonActivity extends CommonNoTopBarActivity {
    public TextView topbarTitle;
    public TextView topbarAddNumber;
    public TextView tvLeft;
    public TextView tvRightLast;
    public TextView tvRightNext;
    private ImageView btnCenter;
    private TextView commonStatus;
    public RelativeLayout commonBar;
    private View centerLayout;
    private ProgressBar progress;
    private ImageView ivCenterBackground;
    private TextView tvCenterLeft;
    private TextView tvCenterRight;
    public RelativeLayout rlCenterOnOff;
    private BroadcastReceiver iconChangeReceiver;

    /**
     * Holds subscriptions so they can all be cancelled together in onDestroy.
     */
    protected CompositeSubscription mCompositeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCompositeSubscription = new CompositeSubscription();
    }

    protected void onResume() {
        super.onResume();
        // The page name is the title's current text, so the title view must have been found by
        // now; onPause reads the text again for the matching end call.
        MobclickAgent.onPageStart(String.valueOf(this.getTopbarTitle().getText()));
        MobclickAgent.onResume(this);

    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(String.valueOf(this.getTopbarTitle().getText()));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Skipped when the set is already unsubscribed, and done before super so subscriptions
        // stop before the rest of the teardown.
        if (null != mCompositeSubscription && !mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
        // findViewById returns null for ids that are absent from the layout, so those fields stay
        // null. setListener and onResume assume the views they use exist.
        topbarTitle = (TextView) findViewById(R.id.topbar_title);
        topbarAddNumber = (TextView) findViewById(R.id.topbar_tv_add_number);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvRightLast = (TextView) findViewById(R.id.tv_right_last);
        tvRightNext = (TextView) findViewById(R.id.tv_right_next);
        btnCenter = (ImageView) findViewById(R.id.btn_center);
        centerLayout = findViewById(R.id.center_ll);
        rlCenterOnOff = ((RelativeLayout) findViewById(R.id.rl_center_on_off));
        ivCenterBackground = ((ImageView) findViewById(R.id.iv_center_background));
        tvCenterLeft = (TextView) findViewById(R.id.tv_center_left);
        tvCenterRight = ((TextView) findViewById(R.id.tv_center_right));
        commonBar = ((RelativeLayout) findViewById(R.id.common_bar));
        commonStatus = (TextView) findViewById(R.id.common_status);
        DisplayUtil.translucentStatus(this, commonStatus);
        progress = (ProgressBar) findViewById(R.id.common_progress);
    }

    protected void setListener() {
        // All six clickable bar parts share one listener that dispatches on view id.
        tvLeft.setOnClickListener(commOnClickListener);
        tvRightLast.setOnClickListener(commOnClickListener);
        tvRightNext.setOnClickListener(commOnClickListener);
        centerLayout.setOnClickListener(commOnClickListener);
        tvCenterLeft.setOnClickListener(commOnClickListener);
        tvCenterRight.setOnClickListener(commOnClickListener);
    }

    /**
     * A field initializer, so the listener exists before setListener runs. Ids without a case fall
     * to default and are ignored.
     */
    private View.OnClickListener commOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.tv_left:
                    onTvLeftClick();
                    break;
                case R.id.tv_right_last:
                    onTvRightLastClick();
                    break;
                case R.id.tv_right_next:
                    onTvRightNextClick();
                    break;
                case R.id.center_ll:
                    onBtnCenterClick();
                    break;
                case R.id.tv_center_left:
                    onCenterSwitchLeftClick();
                    break;
                case R.id.tv_center_right:
                    onCenterSwitchRightClick();
                    break;
                default:
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Empty hooks that subclasses override for the buttons they show.
     */
    protected void onTvLeftClick() {
    }

    protected void onTvRightLastClick() {
    }

    protected void onTvRightNextClick() {
    }

    protected void onBtnCenterClick() {
    }

    protected void onCenterSwitchLeftClick() {

    }

    protected void onCenterSwitchRightClick() {

    }

    /**
     * A 0 string clears the text, but a 0 drawable keeps any earlier icon; the view is shown
     * either way. Bounds come from the drawable's minimum size because setCompoundDrawables uses
     * whatever bounds the drawable already has.
     */
    public void setTvLeft(int stringRes, int drawableRes) {
        if (stringRes != 0) tvLeft.setText(stringRes);
        else tvLeft.setText(null);
        if (drawableRes != 0) {
            Drawable img = getResources().getDrawable(drawableRes);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvLeft.setCompoundDrawables(img, null, null, null);
        }
        tvLeft.setVisibility(View.VISIBLE);
    }

    /**
     * A 0 leaves text and visibility untouched, unlike setTvRightNextText, which hides the view.
     */
    public void setTvRightLastText(int stringRes) {
        if (stringRes != 0) {
            tvRightLast.setText(stringRes);
            tvRightLast.setVisibility(View.VISIBLE);
        }
    }

    public void setTvRightLastDraw(int drawableRes) {
        if (drawableRes != 0) {
            Drawable img = getResources().getDrawable(drawableRes);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvRightLast.setCompoundDrawables(null, null, img, null);
            tvRightLast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A 0 clears the text and hides the view.
     */
    public void setTvRightNextText(int stringRes) {
        if (stringRes != 0) {
            tvRightNext.setText(stringRes);
            tvRightNext.setVisibility(View.VISIBLE);
        } else {
            tvRightNext.setText(null);
            tvRightNext.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the view so callers can adjust it further. A 0 changes nothing.
     */
    public TextView setTvRightNextDraw(int drawableRes) {
        if (drawableRes != 0) {
            Drawable img = getResources().getDrawable(drawableRes);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvRightNext.setCompoundDrawables(null, null, img, null);
            tvRightNext.setVisibility(View.VISIBLE);
        }
        return tvRightNext;
    }

    /**
     * Text is applied before the drawable, so a drawable shows the view again after a 0 text has
     * hidden it. Example: (0, icon) clears the text, hides the view, then shows it with only the
     * icon; (0, 0) leaves it hidden with no icon.
     */
    public TextView setTvRightNext(int stringRes, int drawableRes) {
        if (stringRes != 0) {
            tvRightNext.setText(stringRes);
            tvRightNext.setVisibility(View.VISIBLE);
        } else {
            tvRightNext.setText(null);
            tvRightNext.setVisibility(View.GONE);
        }
        if (drawableRes != 0) {
            Drawable img = getResources().getDrawable(drawableRes);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvRightNext.setCompoundDrawables(null, null, img, null);
            tvRightNext.setVisibility(View.VISIBLE);
        } else {
            tvRightNext.setCompoundDrawables(null, null, null, null);
        }
        return tvRightNext;
    }

    public TextView getTvRightNext() {
        return tvRightNext;
    }

    /**
     * Same as the int version, except that null or empty text clears the label.
     */
    public void setTvLeft(String text, int drawableRes) {
        if (StringUtils.hasLength(text))
            tvLeft.setText(text);
        else tvLeft.setText(null);
        if (drawableRes != 0) {
            Drawable img = getResources().getDrawable(drawableRes);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvLeft.setCompoundDrawables(img, null, null, null);
        }

        tvLeft.setVisibility(View.VISIBLE);
    }

    public ProgressBar getProgressBar() {
        return this.progress;
    }

    public TextView getTopbarTitle() {
        return topbarTitle;
    }

    public TextView getTopbarAddNumber() {
        return topbarAddNumber;
    }

    public ImageView getIvCenterBackground() {
        return ivCenterBackground;
    }

    public TextView getTvCenterLeft() {
        return tvCenterLeft;
    }

    public TextView getTvCenterRight() {
        return tvCenterRight;
    }

    public TextView getCommonStatus() {
        return commonStatus;
    }

    public TextView getTvLeft() {
        return tvLeft;
    }

    public TextView getTvRightLast() {
        return tvRightLast;
    }


    /**
     * The left half and the background start in the selected state, and the plain center image is
     * hidden.
     */
    public void setCenterSwitchButton(int leftTextRes, int rightTextRes) {//设置中间按钮为开关
        btnCenter.setVisibility(View.GONE);
        rlCenterOnOff.setVisibility(View.VISIBLE);
        tvCenterLeft.setText(leftTextRes);
        tvCenterRight.setText(rightTextRes);
        ivCenterBackground.setSelected(true);
        tvCenterLeft.setSelected(true);
    }

    public ImageView getBtnCenter() {
        return btnCenter;
    }

    public RelativeLayout getCommonBar() {
        return commonBar;
    }

    public View getCenterLayout() {
        return centerLayout;
    }
}

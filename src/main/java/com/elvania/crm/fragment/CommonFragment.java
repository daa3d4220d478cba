/*
 * Gives every tab and page fragment the same life cycle: onCreate registers one local broadcast
 * receiver for the actions getActionsLocal lists, and onDestroy removes it. onCreateView reads the
 * logged-in employee, inflates the subclass layout and then calls findView and setListener, in
 * that order. Subclasses extend findView to look up their own views after the shared top-bar
 * views, and override the empty click and broadcast hooks instead of wiring listeners themselves.
 * Toasts and the progress dialog go through Utils.
 */
package com.elvania.crm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.crm.data.model.Login;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the tab and page fragments: inflates getLayoutResID, which includes the common top
 * bar, then runs findView and setListener. employeeId is the logged-in user's employee.
 */
public abstract class CommonFragment extends Fragment {

    /**
     * Created with getClass, so log lines carry the concrete subclass's name rather than
     * CommonFragment.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Refreshed from the saved login on each onCreateView; it stays null when no login is saved,
     * so subclasses must check it before use.
     */
    protected Long employeeId;

    private TextView topbarTitle;
    private TextView tvLeft;
    private TextView tvRightNext;
    private ImageView btnCenter;
    private View centerLayout;
    private View commonBar;
    /**
     * Only set when getActionsLocal returns at least one action; onDestroy uses its null state to
     * decide whether there is anything to unregister.
     */
    private BroadcastReceiver localReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> actions = getActionsLocal();
        // A null or empty list registers nothing, so fragments that keep the default get no
        // receiver at all.
        if (actions != null && !actions.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            localReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = intent.getExtras();
                    // A broadcast sent without extras is passed on as an empty Bundle, so
                    // onBroadcastReceive never sees null extras.
                    onBroadcastReceive(intent.getAction(), extras == null ? new Bundle() : extras);
                }
            };
            // Registered in onCreate rather than onCreateView, so broadcasts keep arriving after
            // onDestroyView, for as long as the fragment itself lives.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }
        super.onDestroy();
    }

    /** The local broadcasts this fragment hears, in onBroadcastReceive, while it lives. */
    protected List<String> getActionsLocal() {
        return null;
    }

    protected void onBroadcastReceive(String action, Bundle extras) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        employeeId = login == null ? null : login.getEmployeeId();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(getLayoutResID(), container, false);
        findView(contentView);
        setListener();
        return contentView;
    }

    protected abstract int getLayoutResID();

    /**
     * Each lookup yields null when the layout lacks that id; setListener checks tvLeft and
     * centerLayout for null, but not tvRightNext.
     */
    protected void findView(View contentView) {
        topbarTitle = (TextView) contentView.findViewById(R.id.topbar_title);
        tvLeft = (TextView) contentView.findViewById(R.id.tv_left);
        tvRightNext = (TextView) contentView.findViewById(R.id.tv_right_next);
        commonBar = contentView.findViewById(R.id.common_bar);
        btnCenter = (ImageView) contentView.findViewById(R.id.btn_center);
        centerLayout = contentView.findViewById(R.id.center_ll);
    }

    protected void setListener() {
        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTvLeftClick();
                }
            });
        }
        // tvRightNext is used without a null check, so every layout built on this base must
        // contain tv_right_next.
        tvRightNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTvRightNextClick();
            }
        });
        // The listener goes on center_ll rather than on btn_center, so a tap anywhere in that
        // block reaches onBtnCenterClick.
        if (centerLayout != null) {
            centerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnCenterClick();
                }
            });
        }
    }

    /** Tapping the title; the center image shows where a title popup opens. */
    protected void onBtnCenterClick() {
    }

    public View getBtnCenter() {
        return btnCenter;
    }

    public void showToast(String text) {
        Utils.showToast(text);
    }

    protected void onTvRightNextClick() {
    }

    protected void onTvLeftClick() {
    }

    /** A 0 string clears the text, a 0 drawable keeps the icon; the view shows. */
    public void setTvLeft(int stringRes, int drawableRes) {
        // getString cannot resolve id 0, so a 0 string is turned into null text before the String
        // overload runs.
        setTvLeft(stringRes == 0 ? null : getString(stringRes), drawableRes);
    }

    public void setTvLeft(String text, int drawableRes) {
        tvLeft.setText(text);
        if (drawableRes != 0) {
            tvLeft.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        }
        tvLeft.setVisibility(View.VISIBLE);
    }

    public TextView getTopbarTitle() {
        return topbarTitle;
    }

    public View getCommonBar() {
        return commonBar;
    }

    /** A 0 drawable leaves the view unchanged. */
    public void setTvRightNextDraw(int drawableRes) {
        if (drawableRes != 0) {
            // The icon goes in the right slot and the view is made visible in the same step, so a
            // layout can keep tv_right_next hidden until a subclass gives it an icon.
            tvRightNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
            tvRightNext.setVisibility(View.VISIBLE);
        }
    }

    /** The tab title; null when the fragment gives none. */
    public String getTitle() {
        return null;
    }

    /** The tab icon; 0 when the fragment gives none. */
    public int getIconId() {
        return 0;
    }

    protected void showToast(int resId) {
        Utils.showToast(resId);
    }

    public void showDialog() {
        Utils.showDialog(getActivity());
    }

    public void dismissDialog() {
        Utils.dismissDialog();
    }
}

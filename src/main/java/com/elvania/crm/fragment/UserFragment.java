/*
 * Builds the profile tab from the stored login and tenant, showing the display name and, when a
 * tenant is stored, its service name. Tapping the dynamics row opens the user's dynamics with the
 * login's user id, and any other click opens settings. Each time the tab becomes visible while its
 * view exists, a guide view is posted to run after layout. The guide is anchored to the company
 * and dynamics rows and to the fragment's vertical position in the window.
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvania.crm.activity.SettingActivity;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.widget.guide.UserFragmentGuideView;
import com.isales.saas.crm.R;

/**
 * The "me" tab: the user and the company, the user's own dynamics and the settings. Its guide
 * shows the first time the tab is seen.
 */
public class UserFragment extends CommonFragment implements View.OnClickListener {

    private View companyLayout;
    private View dynamicLayout;

    @Override
    protected int getLayoutResID() {
        return R.layout.me;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        getTopbarTitle().setText(R.string.me);
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        Tenant tenant = MainApplication.getInstance().getPreferces().getTenant();
        ((TextView) contentView.findViewById(R.id.me_name)).setText(login.getDisplayName());
        ((TextView) contentView.findViewById(R.id.me_company)).setText(tenant == null ? null : tenant.getServicesname());
        companyLayout = contentView.findViewById(R.id.me_company_layout);
        dynamicLayout = contentView.findViewById(R.id.me_dynamic_layout);
        dynamicLayout.setOnClickListener(this);
        contentView.findViewById(R.id.me_setting_layout).setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before the view exists, and then getView is null and
        // nothing is shown.
        if (isVisibleToUser && getView() != null) {
            // Posting delays the measuring until after the pending layout pass, so
            // getLocationInWindow returns real coordinates.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may already be detached by the time the posted code runs.
                    if (getActivity() == null) {
                        return;
                    }
                    int[] location = new int[2];
                    // location[1] is the view's top in window pixels, passed to the guide as its
                    // vertical offset.
                    getView().getLocationInWindow(location);
                    new UserFragmentGuideView(getActivity()).showComTip(getActivity(), companyLayout, dynamicLayout,
                            location[1]);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the dynamics and settings rows register this listener, so any click not on the
        // dynamics row is taken as settings.
        if (v.getId() == R.id.me_dynamic_layout) {
            startActivity(new Intent(getActivity(), UserDynamicActivity.class).putExtra("userId",
                    MainApplication.getInstance().getPreferces().getLogin().getUserId()));
        } else {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }
    }

    @Override
    public String getTitle() {
        return MainApplication.getInstance().getString(R.string.me);
    }

    @Override
    public int getIconId() {
        return R.drawable.tab_me_selector;
    }
}

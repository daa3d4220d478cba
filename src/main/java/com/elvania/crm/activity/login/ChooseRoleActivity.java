/*
 * Lists the trial's roles fetched from the server, and on a pick requests a login for the intent's
 * account with that role id. The reply is stored through LoginActivity.saveSession, then
 * LoginPreCheckListener decides whether the main pager opens. Both requests report failures as a
 * network toast.
 */
package com.elvania.crm.activity.login;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.login.LoginInfo;
import com.elvania.crm.data.model.login.TryRole;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Role choice after the trial sign-up; started with "account" and "isBackKeyVisible". It lists the
 * trial's roles; a pick logs into the trial account with that role, through the pre-check to the
 * main pager.
 */
public class ChooseRoleActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    private ListView roleList;

    @Override
    protected int getLayoutResID() {
        return R.layout.choose_role;
    }

    @Override
    protected void findView() {
        super.findView();
        topbarTitle.setText(R.string.choose_role);
        // The back button appears only when the caller asks for it; otherwise the top bar has no
        // left action.
        if (getIntent().getBooleanExtra("isBackKeyVisible", false)) {
            setTvLeft(R.string.back, 0);
        }
        roleList = (ListView) findViewById(R.id.lv_choose_role);
        roleList.setOnItemClickListener(this);
        // The TypeToken gives Gson the generic List<TryRole> type that a plain Class cannot
        // express.
        HttpRequestProxy.getInstance().request(new TypeToken<List<TryRole>>() {
        }.getType(), R.string.action_experience_try_roles, null, new ToastRequestCallback<List<TryRole>>(R.string.network_disable) {
            @Override
            public void success(List<TryRole> roles) {
                // The adapter is set only on success, so rows exist only after the role list has
                // loaded; each row shows the TryRole's toString text.
                roleList.setAdapter(new ArrayAdapter<TryRole>(ChooseRoleActivity.this, android.R.layout.simple_list_item_1, roles));
            }
        }, true);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", getIntent().getStringExtra("account"));
        // The role id is sent as a string, taken from the tapped row's TryRole.
        params.put("roleId", String.valueOf(((TryRole) parent.getItemAtPosition(position)).getId()));
        HttpRequestProxy.getInstance().request(LoginInfo.class, R.string.action_experience_choose_role, params,
                new ToastRequestCallback<LoginInfo>(R.string.network_disable) {
                    @Override
                    public void success(LoginInfo info) {
                        // The same session handling as a password login, followed by the same
                        // pre-check.
                        LoginActivity.saveSession(preferces, info);
                        new LoginPreCheckListener(ChooseRoleActivity.this).check();
                    }
                }, true);
    }
}

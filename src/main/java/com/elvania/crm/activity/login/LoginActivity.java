package com.elvania.crm.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.data.model.login.LoginInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Account and password against the server. A successful login stores the session
 * (LOGIN_INFO, SERVICE_TENANT, SERVICE_USER_DETAIL, INIT_CONFIG_INFO) and opens the main pager.
 */
public class LoginActivity extends CommonNoTopBarActivity implements View.OnClickListener {

    private EditText accountEt;
    private EditText passwordEt;
    private RequestResult<LoginInfo> loginResult;

    @Override
    protected int getLayoutResID() {
        return R.layout.login;
    }

    @Override
    protected void findView() {
        accountEt = (EditText) findViewById(R.id.et_login_account);
        passwordEt = (EditText) findViewById(R.id.et_login_password);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String account = accountEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        if (!StringUtils.hasLength(account) || !StringUtils.hasLength(password)) {
            Utils.showToast(R.string.login_input_empty);
            return;
        }
        if (loginResult != null) {
            loginResult.cancle();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("password", password);
        loginResult = HttpRequestProxy.getInstance().request(LoginInfo.class, R.string.action_login, params,
                new SubRequestCallback<LoginInfo>() {
                    @Override
                    public void success(LoginInfo info) {
                        saveSession(info);
                        startActivity(new Intent(LoginActivity.this, MainPagerIndicatorActivity.class));
                        finish();
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        Utils.showToast(errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.showToast(R.string.network_disable);
                    }
                }, true);
    }

    private void saveSession(LoginInfo info) {
        Map<String, String> session = new HashMap<String, String>();
        session.put("LOGIN_INFO", info.getLogin().toString());
        session.put("SERVICE_TENANT", info.getTenant().toString());
        session.put("SERVICE_USER_DETAIL", info.getUserDetail().toString());
        if (info.getInitConfigInfo() != null) {
            session.put("INIT_CONFIG_INFO", info.getInitConfigInfo().toString());
        }
        preferces.put(session);
        preferces.setLogin(null);
        preferces.setTenant(null);
        preferces.setUserDetail(null);
        preferces.setInitConfigInfo(null);
    }
}

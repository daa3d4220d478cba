/*
 * Password login screen with a list of saved accounts read from the Login table. onClick validates
 * the fields, cancels any pending login request and sends a new one. On success, saveSession
 * writes the session strings into preferences and stores the login in the saved-account table,
 * then LoginPreCheckListener runs. ChooseRoleActivity reuses saveSession through its
 * package-private static access.
 */
package com.elvania.crm.activity.login;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.adapter.HistoryUserAdapter;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.login.LoginInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.LoginDaoImpl;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Account and password against the server. A successful login stores the session
 * (LOGIN_INFO, SERVICE_TENANT, SERVICE_USER_DETAIL, INIT_CONFIG_INFO), keeps the account in the
 * saved-account list and goes through the pre-check to the main pager. Started with "account" (a
 * new registration's), it fills the account field.
 */
public class LoginActivity extends CommonNoTopBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, HistoryUserAdapter.DeleteUserObserver {

    private EditText accountEt;
    private EditText passwordEt;
    /**
     * Holds the in-flight login request so a repeated tap cancels it before sending another.
     */
    private RequestResult<LoginInfo> loginResult;

    @Override
    protected int getLayoutResID() {
        return R.layout.login;
    }

    @Override
    protected void findView() {
        accountEt = (EditText) findViewById(R.id.et_login_account);
        passwordEt = (EditText) findViewById(R.id.et_login_password);
        accountEt.setText(getIntent().getStringExtra("account"));
        ListView historyLv = (ListView) findViewById(R.id.lv_login_history);
        // A database failure is only logged; the history list then has no adapter, but login still
        // works.
        try {
            List<Login> logins = ((LoginDaoImpl) DBHelper.getInstance().getDao(Login.class)).queryForAll();
            HistoryUserAdapter adapter = new HistoryUserAdapter(this, logins);
            adapter.setDeleteUserObserver(this);
            historyLv.setAdapter(adapter);
            historyLv.setOnItemClickListener(this);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The account is trimmed but the password is sent exactly as typed, spaces included.
        String account = accountEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        if (!StringUtils.hasLength(account) || !StringUtils.hasLength(password)) {
            Utils.showToast(R.string.login_input_empty);
            return;
        }
        if (loginResult != null) {
            // Cancelling the previous request keeps two replies from saving two sessions and
            // starting two pre-checks.
            loginResult.cancle();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("password", password);
        loginResult = HttpRequestProxy.getInstance().request(LoginInfo.class, R.string.action_login, params,
                new ToastRequestCallback<LoginInfo>(R.string.network_disable) {
                    @Override
                    public void success(LoginInfo info) {
                        saveSession(preferces, info);
                        new LoginPreCheckListener(LoginActivity.this).check();
                    }
                }, true);
    }

    /** Stores a login reply as the session and keeps its account in the saved-account list. */
    static void saveSession(PrefercesService preferces, LoginInfo info) {
        // Keys are the preference names written by preferces.put; each value is the model's
        // toString form.
        Map<String, String> session = new HashMap<String, String>();
        session.put("LOGIN_INFO", info.getLogin().toString());
        session.put("SERVICE_TENANT", info.getTenant().toString());
        session.put("SERVICE_USER_DETAIL", info.getUserDetail().toString());
        // INIT_CONFIG_INFO is optional; without it the key is not written by this call.
        if (info.getInitConfigInfo() != null) {
            session.put("INIT_CONFIG_INFO", info.getInitConfigInfo().toString());
        }
        preferces.put(session);
        // All four cached objects are set to null after the session strings are written.
        preferces.setLogin(null);
        preferces.setTenant(null);
        preferces.setUserDetail(null);
        preferces.setInitConfigInfo(null);
        // The login from preferences is written with createOrUpdate, so a repeat login updates the
        // saved account instead of adding a second row.
        try {
            ((LoginDaoImpl) DBHelper.getInstance().getDao(Login.class)).createOrUpdate(preferces.getLogin());
        } catch (SQLException e) {
            LoggerFactory.getLogger(LoginActivity.class).error(Utils.getStackTrace(e));
        }
    }

    /** A saved account fills the account field. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's user name replaces whatever is in the account field.
        accountEt.setText(((Login) parent.getItemAtPosition(position)).getUserName());
    }

    /**
     * Nothing is done when a delete is confirmed; the result arrives through onUserDeleted.
     */
    @Override
    public void onConfirmDelete() {
    }

    /** A deleted account leaves the account field too. */
    @Override
    public void onUserDeleted(String userName) {
        // Compared with the trimmed field text, so a field holding " bob " is cleared when "bob"
        // is deleted.
        if (userName.equals(accountEt.getText().toString().trim())) {
            accountEt.setText("");
        }
    }
}

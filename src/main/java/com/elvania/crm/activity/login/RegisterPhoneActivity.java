/*
 * A phone-number registration screen. "Get code" asks the server to text a verification code to
 * the typed phone. A code arriving by SMS while the screen is in front is written into the code
 * field. "Submit" sends the phone, code and password to create the account, then opens the login
 * screen with the phone prefilled and closes this screen.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.listener.receiver.SMSReceiver;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration by phone: the server sends a verification code to the phone, the operator's SMS
 * fills the code field, and the phone, code and password make the account, which then logs in on
 * the login screen.
 */
public class RegisterPhoneActivity extends CommonNoTopBarActivity implements SMSReceiver.OnReceiverIdentifyCodeListener,
        View.OnClickListener {

    /**
     * The three input fields are looked up once in findView and read on every click.
     */
    private EditText phoneEt;
    private EditText codeEt;
    private EditText passwordEt;
    /**
     * A new receiver is made on each resume and dropped on each pause, so this always holds the
     * one currently registered.
     */
    private SMSReceiver smsReceiver;

    @Override
    protected int getLayoutResID() {
        return R.layout.register_phone;
    }

    @Override
    protected void findView() {
        phoneEt = (EditText) findViewById(R.id.et_register_phone);
        codeEt = (EditText) findViewById(R.id.et_register_code);
        passwordEt = (EditText) findViewById(R.id.et_register_password);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_register_get_code).setOnClickListener(this);
        findViewById(R.id.btn_register_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons need a phone number, so it is checked before the button is told apart; an
        // all-space entry counts as empty after trimming.
        final String phone = phoneEt.getText().toString().trim();
        if (!StringUtils.hasLength(phone)) {
            Utils.showToast(R.string.register_phone_empty);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        // The code request sends only the phone and returns here; nothing below it runs for this
        // button.
        if (v.getId() == R.id.btn_register_get_code) {
            HttpRequestProxy.getInstance().request(Object.class, R.string.action_register_send_code, params,
                    new ToastRequestCallback<Object>(R.string.network_disable) {
                        @Override
                        public void success(Object result) {
                            Utils.showToast(R.string.register_code_sent);
                        }
                    }, true);
            return;
        }
        // The code is trimmed but the password is sent exactly as typed, spaces included.
        params.put("code", codeEt.getText().toString().trim());
        params.put("password", passwordEt.getText().toString());
        // The submit request is sent only when both the code and the password are non-empty;
        // otherwise a toast appears.
        if (!StringUtils.hasLength(params.get("code")) || !StringUtils.hasLength(params.get("password"))) {
            Utils.showToast(R.string.register_input_empty);
            return;
        }
        HttpRequestProxy.getInstance().request(Object.class, R.string.action_register_submit, params,
                new ToastRequestCallback<Object>(R.string.network_disable) {
                    @Override
                    public void success(Object result) {
                        // The phone is captured as a final local so the callback, which runs
                        // later, still has the value that was sent.
                        startActivity(new Intent(RegisterPhoneActivity.this, LoginActivity.class).putExtra("account", phone));
                        finish();
                    }
                }, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        smsReceiver = new SMSReceiver(this);
        // The receiver listens for incoming SMS only between onResume and onPause, so codes
        // arriving while the screen is hidden are not seen.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This unregisters the same instance that onResume registered; the two calls always come
        // in pairs.
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void onReceiveCode(String code) {
        // Any code the receiver passes replaces what is already in the field.
        codeEt.setText(code);
    }
}

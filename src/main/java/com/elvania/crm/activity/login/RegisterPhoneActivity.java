package com.elvania.crm.activity.login;

import android.content.IntentFilter;
import android.widget.EditText;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.listener.receiver.SMSReceiver;
import com.isales.saas.crm.R;

/**
 * Registration by phone: the verification code from the operator's SMS fills the code field.
 */
public class RegisterPhoneActivity extends CommonNoTopBarActivity implements SMSReceiver.OnReceiverIdentifyCodeListener {

    private EditText codeEt;
    private SMSReceiver smsReceiver;

    @Override
    protected int getLayoutResID() {
        return R.layout.register_phone;
    }

    @Override
    protected void findView() {
        codeEt = (EditText) findViewById(R.id.et_register_code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        smsReceiver = new SMSReceiver(this);
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void onReceiveCode(String code) {
        codeEt.setText(code);
    }
}

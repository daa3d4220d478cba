/*
 * Lists two payment modes in a ListView and keeps exactly one of them checked. The pay button
 * passes the checked mode's name and the int extra type, as text, to BillingClient.pay. The
 * checked state lives on the PaymentMode objects that the adapter draws, so every change to it is
 * followed by notifyDataSetChanged.
 */
package com.elvania.crm.activity.tenant;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.pay.PaymentAdapter;
import com.elvania.crm.activity.pay.PaymentMode;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

import billing.BillingClient;

/**
 * The service renewal screen: the ways to pay, one of them chosen, and the payment through the
 * provider. BuyServiceOverDialogFragment's Buy button, its only opener, is hidden for every type,
 * so renewal goes by the hotline. Only a paid renewal closes the screen with RESULT_OK.
 */
public class RenewCallTimeActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    private final List<PaymentMode> modes = new ArrayList<PaymentMode>();
    private PaymentAdapter adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.renew_call_time;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.pay_title);
        setTvLeft(R.string.back, 0);
        modes.add(new PaymentMode(R.mipmap.pay_alipay, getString(R.string.pay_mode_alipay)));
        modes.add(new PaymentMode(R.mipmap.pay_wechat, getString(R.string.pay_mode_wechat)));
        // The first mode starts checked, so pay always has a mode to use.
        modes.get(0).setChecked(true);
        adapter = new PaymentAdapter(this, modes);
        ListView list = (ListView) findViewById(R.id.renew_pay_modes);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.renew_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks only the tapped row. For example, a tap at position 1 unchecks the first mode and
        // checks the second.
        for (int i = 0; i < modes.size(); i++) {
            modes.get(i).setChecked(i == position);
        }
        adapter.notifyDataSetChanged();
    }

    private void pay() {
        for (PaymentMode mode : modes) {
            if (mode.isChecked()) {
                // A missing type extra is sent as "0". Only a true result sets RESULT_OK and
                // closes the screen; false shows a toast and leaves the screen open, so another
                // mode can be tried.
                if (BillingClient.pay(mode.getModeName(), String.valueOf(getIntent().getIntExtra("type", 0)))) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.showToast(R.string.pay_unpaid);
                }
            }
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
}

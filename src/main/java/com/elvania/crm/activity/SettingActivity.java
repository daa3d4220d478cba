/*
 * Shows and toggles the call-record sync switch. findView first draws the box from the value
 * cached in preferences, then asks the server for the current value. Both that request and the
 * toggle request use ShowingSyncDataCallback, which redraws the box from syncDataSwitch after the
 * base callback has handled the success. The settings guide is posted to run once the row is laid
 * out.
 */
package com.elvania.crm.activity;

import android.view.View;
import android.widget.CheckBox;

import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.guide.SettingGuideView;
import com.isales.saas.crm.R;

import java.util.Collections;

/**
 * Settings: whether this phone's call records are synchronised to the server. The switch shows
 * the stored value, then the server's; a tap asks the server to turn it over.
 */
public class SettingActivity extends CommonActivity {

    /**
     * Null when nothing is stored; showSyncSwitch and the click handler both treat null as off.
     */
    SyncDataSwitch syncDataSwitch;
    private View callSyncLayout;
    private CheckBox callSyncBox;

    @Override
    protected int getLayoutResID() {
        return R.layout.setting;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.me_setting);
        setTvLeft(R.string.back, 0);
        callSyncLayout = findViewById(R.id.setting_call_sync_layout);
        callSyncBox = (CheckBox) findViewById(R.id.setting_call_sync_cb);
        syncDataSwitch = preferces.getSyncDataSwitch();
        showSyncSwitch();
        // The final false and the toggle request's true are the same flag of
        // HttpRequestProxy.request, set differently for the initial load and for the user's
        // toggle.
        HttpRequestProxy.getInstance().request(SyncDataSwitch.class, R.string.act_call_sync_data_switch, null,
                new ShowingSyncDataCallback(), false);
        // Queued on the view so the guide runs after callSyncLayout is attached and laid out, and
        // can be placed over that row.
        callSyncLayout.post(new Runnable() {
            @Override
            public void run() {
                new SettingGuideView(SettingActivity.this).showCallHistory(SettingActivity.this, callSyncLayout);
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        callSyncBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wanted value is the opposite of the current one, so a null switch asks the
                // server to open it.
                boolean open = syncDataSwitch == null || !syncDataSwitch.isOpen();
                HttpRequestProxy.getInstance().request(SyncDataSwitch.class, R.string.action_setting_sync_switch_update,
                        Collections.singletonMap("open", String.valueOf(open)), new ShowingSyncDataCallback(), true);
                // The CheckBox has already flipped itself on the click; this resets it to the
                // unchanged stored value, and it moves only when the server's answer is shown.
                showSyncSwitch();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private void showSyncSwitch() {
        callSyncBox.setChecked(syncDataSwitch != null && syncDataSwitch.isOpen());
    }

    /** Keeps the server's switch, then shows it. */
    private class ShowingSyncDataCallback extends SettingSyncDataCallback {
        ShowingSyncDataCallback() {
            super(SettingActivity.this);
        }

        @Override
        public void success(SyncDataSwitch result) {
            super.success(result);
            showSyncSwitch();
        }
    }
}

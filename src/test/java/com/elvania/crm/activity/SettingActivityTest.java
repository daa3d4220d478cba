/*
 * Logs in, opens settings and checks that the call-sync checkbox shows the server's value. One
 * click must turn it off in the view, the preferences and the server store together, and the new
 * value must survive closing and reopening the screen.
 */
package com.elvania.crm.activity;

import android.widget.CheckBox;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTestSupport {

    @Test
    public void callSyncSwitchIsLoadedTurnedOverAndKept() throws Exception {
        startServer();
        MainPagerIndicatorActivity pager = mainPager("admin", "admin123");
        pager.findViewById(R.id.me_setting_layout).performClick();
        SettingActivity setting = next(pager, SettingActivity.class);
        final CheckBox box = (CheckBox) setting.findViewById(R.id.setting_call_sync_cb);
        // The switch is filled in after setup, so the checkbox is asserted only once the field is
        // set.
        waitFor(() -> setting.syncDataSwitch != null);
        assertTrue(box.isChecked());

        box.performClick();
        waitFor(() -> !setting.syncDataSwitch.isOpen());
        assertFalse(box.isChecked());
        assertFalse(MainApplication.getInstance().getPreferces().getSyncDataSwitch().isOpen());
        // The change is written through to the admin row of the server's callSyncSwitches table.
        assertFalse(server.getStore().find("callSyncSwitches", "userName", "admin").get("open").getAsBoolean());

        // Tapping the left title button finishes the screen, and a new settings screen must read
        // the switch as off.
        setting.findViewById(R.id.tv_left).performClick();
        assertTrue(setting.isFinishing());
        pager.findViewById(R.id.me_setting_layout).performClick();
        assertFalse(((CheckBox) next(pager, SettingActivity.class).findViewById(R.id.setting_call_sync_cb)).isChecked());
    }
}

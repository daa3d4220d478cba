package com.elvania.crm.activity;

import android.app.Activity;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestSupport {

    @Test
    public void loginStoresTheSessionAndOpensTheMainPager() throws Exception {
        startServer();
        mainPager("admin", "admin123");

        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        assertEquals(Long.valueOf(1), preferces.getLogin().getUserId());
        assertNotNull(preferces.getLogin().getCode());
        assertEquals("示例公司", preferces.getTenant().getServicesname());
        assertEquals("13800000001", preferces.getUserDetail().getMobile());
        assertFalse(preferces.get("LOGIN_INFO").contains("admin123"));

        // The next start goes straight to the main pager.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        next(start, MainPagerIndicatorActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        startServer();
        final Activity login = login("admin", "wrong");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(MainApplication.getInstance().getPreferces().getLogin());
    }

    @Test
    public void unreachableServerSaysTheNetworkIsUnavailable() throws Exception {
        startServer().stop();
        server = null;
        final Activity login = login("admin", "admin123");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreNotSent() throws Exception {
        Activity login = login("admin", "");
        ShadowLooper.idleMainLooper();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }
}

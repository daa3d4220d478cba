/*
 * Checks that reaching the main pager opens camera 0; camera 5 is opened and released first so the
 * last-opened id cannot already be 0.
 */
package com.elvania.crm.activity;

import android.hardware.Camera;

import com.elvania.crm.AppTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

public class MainPagerCameraTest extends AppTestSupport {

    @Test
    public void mainPagerProbesTheCamera() throws Exception {
        startServer();
        Camera.open(5).release();
        mainPager("admin", "admin123");
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0);
    }
}

package com.elvania.crm.activity;

import android.hardware.Camera;

import com.elvania.crm.util.Utils;

import rx.functions.Func1;

/**
 * Always emits null; the call is made only for opening and releasing the camera.
 */
class CameraAvailableFunc implements Func1<Object, Object> {
	final MainPagerIndicatorActivity activity;

	CameraAvailableFunc(MainPagerIndicatorActivity activity) {
		this.activity = activity;
	}

	// Probes the camera by opening and releasing it; failures are only logged
	@Override
	public Object call(Object o) {
		Camera camera = null;
		try {
			// If open throws or returns null, the exception from open or release is caught and
			// logged.
			camera = Camera.open();
			camera.release();
		} catch (Exception e) {
			activity.logger.error(Utils.getStackTrace(e));
		}
		return null;
	}
}

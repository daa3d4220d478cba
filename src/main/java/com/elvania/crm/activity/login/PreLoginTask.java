/*
 * Runnable that moves a PreLoginActivity to pager page 1 using the given intent's extras, then
 * records the resulting current page on the activity's page index stack.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;

class PreLoginTask implements Runnable {
	final PreLoginActivity activity; final Intent intent;
	PreLoginTask(PreLoginActivity activity,Intent intent) { this.activity = activity;this.intent = intent;}
	@Override
	public void run() {
		activity.setOperatItem(1, intent.getExtras());
		activity.setmLoginPagerAction(false);
		activity.setViewPagerDIFHeight(0.38F, 0.63F, true);
		activity.swpFragmentIndex(1, 1);
		activity.viewPager.setCurrentItem(1);
		// Pushed after setCurrentItem, so the stack holds the page actually shown.
		activity.getPagerIndexStack().push(activity.viewPager.getCurrentItem());
	}
}

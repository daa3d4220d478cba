/*
 * Thread that calls getUserInfo and then getAttentions on UserDynamicActivity, in that order, off
 * the thread that starts it.
 */
package com.elvania.crm.activity.dynamic;

class UserInfoLoadThread extends Thread {
    final UserDynamicActivity activity;

    UserInfoLoadThread(UserDynamicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getUserInfo();
        activity.getAttentions();
    }
}

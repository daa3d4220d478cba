/*
 * Sets the activity's listView refreshing when run, as a Runnable that can be posted for later.
 */
package com.elvania.crm.activity.approval;

class ShowRefreshingRunnable implements Runnable {
  final ChooseCharacterActivity activity;

  ShowRefreshingRunnable(ChooseCharacterActivity activity) {
    this.activity = activity;
  }

  public void run() {
    this.activity.listView.setRefreshing(true);
  }
}

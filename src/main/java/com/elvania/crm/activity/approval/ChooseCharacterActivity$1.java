package com.elvania.crm.activity.approval;

/**
 * Holds the activity so it can switch its list's refresh indicator on when this runs.
 */
class ChooseCharacterActivity$1 implements Runnable {
  final /* synthetic */ ChooseCharacterActivity this$0;

  ChooseCharacterActivity$1(ChooseCharacterActivity this$0) {
    this.this$0 = this$0;
  }

  public void run() {
    this.this$0.listView.setRefreshing(true);
  }
}

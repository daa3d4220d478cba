package com.elvania.crm.activity.workreport;

/**
 * The user's work reports (the work tab's 工作报告): WorkReportTipsActivity with no page tag, so its
 * list shows every report the user wrote or received, each opening its detail, and its + writes one.
 */
public class WorkReportMainActivity extends WorkReportTipsActivity {
}

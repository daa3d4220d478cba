/*
 * Opens a one-to-one chat when an employee's icon is tapped, by passing a single-member list to
 * the chat helper; a null employee makes the tap do nothing.
 */
package com.elvania.crm.adapter.im;

import android.content.Context;
import android.view.View;

import com.netease.helper.IMManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.data.model.Employee;

import java.util.ArrayList;
import java.util.List;

public class OnIconClickListener implements View.OnClickListener {

    private Employee employee;

    private Context context;

    public OnIconClickListener(Context context, Employee employee) {
        this.context = context;
        this.employee = employee;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (employee != null) {
            // The chat helper takes a member list, so the single employee is wrapped in one.
            List<Employee> teamMember = new ArrayList<>();
            teamMember.add(employee);
            IMManager.createChat(context, teamMember);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}

package com.elvania.crm.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elvania.crm.activity.CommonNoTopBarActivity;

/**
 * Only the layout and the tracing hooks are set here. The four view fields are declared but never
 * assigned.
 */
@NBSInstrumented
@SuppressLint("NewApi")
public class ExperienceLoginActivity extends CommonNoTopBarActivity implements View.OnClickListener ,TraceFieldInterface{
	private ImageView mbackImag;// 标题栏的返回图标符号
	private TextView userNameEd;// 登陆的用户名编辑框
	private EditText passwordEd;// 登陆的密码编辑框
	private ImageView clearUser;// 清除编辑框内容的图标控件
	@Override
	protected int getLayoutResID() {
		return R.layout.experience_login;
	}
	
	@Override
	protected void findView() {
		// No views are looked up, so the fields above stay null.
		super.findView();
		
	}

	@Override
	public void onClick(View v) {
     // The enter/exit trace calls must stay paired around any click handling added between them.
     NBSEventTraceEngine.onClickEventEnter(v, this);
     NBSEventTraceEngine.onClickEventExit();
	}



	@Override
	public void onPostCreate(Bundle savedInstanceState) {
	NBSEventTraceEngine.onPostCreateEvent(this.getClass().getSimpleName());
			super.onPostCreate(savedInstanceState);
		}

	@Override
	public void onPostResume() {
	NBSEventTraceEngine.onPostResumeEvent(this.getClass().getSimpleName());

			super.onPostResume();
		}

	@Override
	public void onStart() {
	NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
	     super.onStart();
	 }

	@Override
	public void onStop() {
	NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
	     super.onStop();
	 }
}

/*
 * Shows the experience login screen. Tapping its login button starts ExperienceGetInfoActivity
 * with the typed text as the "account" extra, which that form sends with its request and passes on
 * to role selection. The NBS calls in the lifecycle methods report screen start, stop and creation
 * to the tracing library.
 */
package com.elvania.crm.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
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
 * The experience login: the account entered here goes on to the trial sign-up form. Of the four
 * view fields only userNameEd is assigned.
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
		// Only the account field is looked up; the other fields above stay null.
		super.findView();
		userNameEd = (TextView) findViewById(R.id.et_experience_account);
		// The activity itself handles the click, so onClick reads only the account field.
		findViewById(R.id.btn_experience_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
     NBSEventTraceEngine.onClickEventEnter(v, this);
     // No check is made here: an empty field is forwarded as an empty string, and this screen
     // stays on the back stack under the form.
     Intent intent = new Intent(this, ExperienceGetInfoActivity.class);
     intent.putExtra("account", userNameEd.getText().toString());
     startActivity(intent);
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

	/**
	 * Reports the stop to the tracing monitor before the base class handles it.
	 */
	@Override
	public void onStop() {
	NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
	     super.onStop();
	 }
}

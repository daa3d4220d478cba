/*
 * Collects company, name, position and email for a trial account and posts them to the try-info
 * action, together with the account passed in by the previous screen. Any edit re-evaluates
 * whether submit is enabled, and clicking it validates and submits. A success whose redirect is
 * "chooseRole" hands the account on to role selection and closes this screen. At most one request
 * is kept at a time: a new submit or onStop cancels the earlier one. The NBS calls around
 * lifecycle and click methods are hooks of the tracing library.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.data.model.login.TryRoles;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

@NBSInstrumented
public class ExperienceGetInfoActivity extends CommonNoTopBarActivity implements View.OnClickListener, TextWatcher ,TraceFieldInterface{
	private EditText mCompanyName;
	private EditText mName;
	private EditText mPost;
	private EditText mEmail;
	private Button mSubmit;
	
	/**
	 * Handle of the pending request, kept so it can be cancelled; null when none is pending.
	 */
	private RequestResult<TryRoles> mGetInfoResult;
	@Override
	protected int getLayoutResID() {
		return R.layout.experience_get_info;
	}
	
	
	@Override
	protected void findView() {
		mCompanyName = findViewById(R.id.et_get_info_company_name);
		mName = findViewById(R.id.et_get_info_name);
		mPost = findViewById(R.id.et_get_info_post);
		mEmail = findViewById(R.id.et_get_info_email);
		mSubmit = findViewById(R.id.btn_get_info_submit);
	}
	
	@Override
	protected void setListener() {
		// All four fields share this activity as their watcher, so any edit rechecks the button
		// state.
		mSubmit.setOnClickListener(this);
		mCompanyName.addTextChangedListener(this);
		mPost.addTextChangedListener(this);
		mEmail.addTextChangedListener(this);
		mName.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
       NBSEventTraceEngine.onClickEventEnter(v, this);
		// Only the submit button is registered with this listener.
		switch (v.getId()) {
		case R.id.btn_get_info_submit:
			String name = mName.getText().toString();
			String companyName = mCompanyName.getText().toString();
			String post = mPost.getText().toString();
			String email = mEmail.getText().toString();
			if(validateFormat(name, companyName, post, email)) {
				submitInfo(name, companyName, post, email);
			}
			break;
		}
       NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Checks the fields in the order company, name, position, email, and stops at the first
	 * failure. Only that field is cleared, and a toast explains why. Returns true only when all
	 * four pass.
	 */
	private boolean validateFormat(String name, String companyName, String post, String email) {
		boolean validate = false;
		if(!StringUtils.notContainSpecial(companyName)) {
			Utils.showToast("公司名称不能包含特殊字符");
			mCompanyName.setText("");
		} else if(!StringUtils.notContainSpecial(name)) {
			Utils.showToast("姓名不能包含特殊字符");
			mName.setText("");
		} else if(!StringUtils.notContainSpecial(post)) {
			Utils.showToast("职位不能包含特殊字符");
			mPost.setText("");
		} else if(!StringUtils.validateEmail(email)) {
			Utils.showToast(R.string.mail_receiver_error);
			mEmail.setText("");
		} else {
			validate = true;
		}
		return validate;
	}
	
	private void submitInfo(String name, String companyName, String post, String email) {
		// Each of the three callbacks below dismisses this dialog.
		Utils.showDialog(this);
		// Cancel any earlier request first, so two submits cannot both reach the success path.
		if (mGetInfoResult != null) {
			mGetInfoResult.cancle();
			mGetInfoResult = null;
		}
		
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("name", name);
		paramsMap.put("companyName", companyName);
		paramsMap.put("positionName", post);
		paramsMap.put("email", mEmail.getText().toString());
		// Null if the launching intent carried no account extra.
		paramsMap.put("account", getIntent().getStringExtra("account"));
		mGetInfoResult = HttpRequestProxy.getInstance().request(
				TryRoles.class, R.string.action_experience_input_try_info, paramsMap,
				new SubRequestCallback<TryRoles>() {
					@Override
					public void success(TryRoles tryRoles) {
						Utils.dismissDialog();
						if(tryRoles != null) {
							String redirect = tryRoles.getRedirect();
							// Only this redirect leads on. Any other value, or a null body, is
							// just logged, and the user stays on the form with the dialog closed.
							if("chooseRole".equals(redirect)) {
								Intent switchRolesIntent = new Intent(ExperienceGetInfoActivity.this, ChooseRoleActivity.class);
								// Forward the account and the back-key flag unchanged from this
								// screen's own intent.
								switchRolesIntent.putExtra("account", getIntent().getStringExtra("account"));
								switchRolesIntent.putExtra("isBackKeyVisible", getIntent().getBooleanExtra("isBackKeyVisible", false));
								startActivity(switchRolesIntent);
								// Finishing takes the form off the back stack, so going back from
								// role selection skips it.
								ExperienceGetInfoActivity.this.finish();
								return;
							} else {
								logger.error("Service response data error; tryRoles -> " + tryRoles.toString());
							}
						} else {
							logger.error("Service response data null");
						}
					}
					
					@Override
					public void responseError(int errorCode, String errorMsg) {
						Utils.dismissDialog();
					}
					
					@Override
					public void serverFailure(RetrofitError error) {
						Utils.dismissDialog();
					}
				}, true);
	}

// 设置禁止返回键
	@Override
	public void onBackPressed() {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Enabled only when none of the four fields is empty; format checks wait for the click.
		mSubmit.setEnabled(!TextUtils.isEmpty(mCompanyName.getText().toString())
				&&!TextUtils.isEmpty(mName.getText().toString())
				&&!TextUtils.isEmpty(mPost.getText().toString())
				&&!TextUtils.isEmpty(mEmail.getText().toString()));
	}

	@Override
	protected void onStop() {
	NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
     super.onStop();
		// Leaving the screen cancels the pending request and clears the handle.
		if (mGetInfoResult != null) {
			mGetInfoResult.cancle();
			mGetInfoResult = null;
		}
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
}

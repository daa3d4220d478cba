/*
 * Shows a borderless, centered alert from fragment_pro_experence_over, sized to four fifths of the
 * screen width with content height. Any click dismisses it. A click on the close control ends
 * there without a callback, while any other view id notifies the OnPreCheckListener with
 * onChecked(1, true).
 */
package com.elvania.crm.widget.login;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.listener.OnPreCheckListener;

public class ProExperenceOverAlertDialogFragment extends DialogFragment implements View.OnClickListener {
	private Login login;
	private Tenant tenant;

	private TextView closeBtn;
	private Button goProBtn;
	private TextView goFreeBtn;

	private OnPreCheckListener onPreCheckListener;

	private TextView adminTips0Tv;
	private TextView adminTips2Tv;

	public void setLoginAndTenant(Login login, Tenant tenant) {
		this.login = login;
		this.tenant = tenant;
	}

	public OnPreCheckListener getOnPreCheckListener() {
		return onPreCheckListener;
	}

	public void setOnPreCheckListener(OnPreCheckListener onPreCheckListener) {
		this.onPreCheckListener = onPreCheckListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_pro_experence_over ,null , false);

		closeBtn = (TextView) view.findViewById(R.id.time_over_pro_dialog_close);
		// Only the close view is registered as a click source here.
		closeBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Window mWindow = getDialog().getWindow();
		// Integer math: a 720-pixel-wide screen gives 720 / 5 * 4 = 576 pixels wide.
		mWindow.setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);

	}

	@Override
	public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        // Runs before the id check, so every click closes the dialog whatever its source.
        dismiss();

		switch (v.getId()) {
			// Closing through this control sends no onChecked call, unlike
			// NewUserToProAlertDialogFragment, whose close click does notify.
			case R.id.time_over_pro_dialog_close:
				break;
			default:
				if (onPreCheckListener != null) {
					onPreCheckListener.onChecked(1, true);
				}
				break;
        
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}

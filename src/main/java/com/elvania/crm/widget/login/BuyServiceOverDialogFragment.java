/*
 * Warns that a tenant's service is about to expire or has expired, using an HTML-styled message.
 * Callers must call setLoginAndTenant and setType before the view is created, because onCreateView
 * reads both. The type chooses which buttons stay visible and which template getTipContent fills.
 * The tenant supplies the name, the remaining days and the end time. A click may dismiss the
 * dialog depending on type, then opens the renewal screen or logs out, and finally notifies the
 * OnPreCheckListener.
 */
package com.elvania.crm.widget.login;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.tenant.RenewCallTimeActivity;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.listener.OnPreCheckListener;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;

public class BuyServiceOverDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Codes for setType: the first four each pick a tip template and a button layout, while
	 * TYPE_SERVICE_NORMAL and the default -1 match no case, giving an empty tip and the layout's
	 * own buttons.
	 */
	public static final int TYPE_MANGER_BUY_7DAY = 1;
	public static final int TYPE_MANGER_BUY_OVER = 2;
	public static final int TYPE_NOT_MANGER_BUY_7DAY = 3;
	public static final int TYPE_NOT_MANGER_BUY_OVER = 4;
	public static final int TYPE_SERVICE_NORMAL = 5;

    private Login login;
	private Tenant tenant;
	private TextView tvTip;
	private View bottomLayout;
	private Button btnBuy;
	private Button btnKnow;
	private Button btnLogout;

    private OnPreCheckListener onPreCheckListener;

    public OnPreCheckListener getOnPreCheckListener() {
        return onPreCheckListener;
    }

    public void setOnPreCheckListener(OnPreCheckListener onPreCheckListener) {
        this.onPreCheckListener = onPreCheckListener;
    }

	
	/**
	 * Stays -1 until setType is called, which yields an empty message.
	 */
	private int type = -1;
	
	public BuyServiceOverDialogFragment() {
	}
	
	public void setLoginAndTenant(Login login, Tenant tenant) {
		this.login = login;
		this.tenant = tenant;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buy_service_over, null, false);
		tvTip = (TextView) view.findViewById(R.id.tv_buy_service_over_tip);
		bottomLayout = view.findViewById(R.id.layout_buy_service_over_bottom);
		btnBuy = (Button) view.findViewById(R.id.btn_buy_service_over_buy);
		btnKnow = (Button) view.findViewById(R.id.btn_buy_service_over_know);
		btnLogout = (Button) view.findViewById(R.id.btn_buy_service_logout);
		
		btnBuy.setOnClickListener(this);
		btnKnow.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

        // Per-type visibility is applied first, and the buy button then ends up hidden for every
        // type.
        dealBottooLayoutView();
        btnBuy.setVisibility(View.GONE);
		// Html.fromHtml renders the font colour tags and non-breaking spaces; getTipContent reads
		// tenant, so setLoginAndTenant must already have supplied a non-null tenant.
		tvTip.setText(Html.fromHtml(getTipContent()));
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
		// A 720-pixel-wide screen gives 720 / 5 * 4 = 576 wide, and the height follows the
		// content.
		mWindow.setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);
		
	}

	@Override
	public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // For TYPE_MANGER_BUY_OVER the dialog stays on screen after a click; every other type
        // closes it before the click is handled.
        if (type != TYPE_MANGER_BUY_OVER) {
            dismiss();
        }
		switch (v.getId()) {
		case R.id.btn_buy_service_over_buy:
			// The type travels as the "type" extra, and the result returns to the hosting
			// activity's onActivityResult with request code 1001, not to this fragment.
			Intent intent = new Intent(getActivity(), RenewCallTimeActivity.class);
			intent.putExtra("type", type);
			getActivity().startActivityForResult(intent, 1001);
			break;
		case R.id.btn_buy_service_logout:
			// Clears stored preferences and moves to the login screen through the application
			// singleton.
			MainApplication.getInstance().clearPrefercesAndforwardLogin(getActivity());
			break;
		}
        // Runs after every click, whichever button was pressed, with the fixed arguments 1 and
        // true.
        if (onPreCheckListener != null) {
            onPreCheckListener.onChecked(1, true);
        }
        NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * Types 1 and 3 produce the same text, and so do types 2 and 4. The pairs differ only in
	 * wording: one says the account will expire and gives the days left, the other says it has
	 * expired.
	 */
	private String getTipContent() {
		String tip = "";
		int day = tenant.getServiceDaysAvailable();
		String compName = tenant.getServicesname();
		String[] data;
		switch (type) {
		case TYPE_MANGER_BUY_7DAY:
			// Year, month, day and hour come from getDate; a null entry is concatenated as the
			// text "null".
			data = getDate(tenant.getEndTime());
			tip = "<html><body>尊敬的用户:<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您的[<font color=\"#2A99E3\">" + compName + "</font>]企业账号将于<font color=\"#2A99E3\">" + data[0] + "</font>年<font color=\"#2A99E3\">" + data[1] + "</font>月<font color=\"#2A99E3\">" + data[2] + "</font>日<font color=\"#2A99E3\">" + data[3] + "</font>时到期，截止目前仅剩<font color=\"#2A99E3\">" + day  + "</font>天。请联系示例CRM人工客服热线<font color =\"#2A99E3\">400-000-0000</font>，进行续费。</body></html>";
			break;
		case TYPE_MANGER_BUY_OVER:
			data = getDate(tenant.getEndTime());
			tip = "<html><body>尊敬的用户:<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您的[<font color=\"#2A99E3\">" + compName + "</font>]企业账号已于<font color=\"#2A99E3\">" + data[0] + "</font>年<font color=\"#2A99E3\">" + data[1] + "</font>月<font color=\"#2A99E3\">" + data[2] + "</font>日<font color=\"#2A99E3\">" + data[3] + "</font>时到期，请联系示例CRM人工客服热线<font color =\"#2A99E3\">400-000-0000</font>，进行续费。</body></html>";
			break;
		case TYPE_NOT_MANGER_BUY_7DAY:
			data = getDate(tenant.getEndTime());
			tip = "<html><body>尊敬的用户:<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您的[<font color=\"#2A99E3\">" + compName + "</font>]企业账号将于<font color=\"#2A99E3\">" + data[0] + "</font>年<font color=\"#2A99E3\">" + data[1] + "</font>月<font color=\"#2A99E3\">" + data[2] + "</font>日<font color=\"#2A99E3\">" + data[3] + "</font>时到期，截止目前仅剩<font color=\"#2A99E3\">" + day   + "</font>天。请联系示例CRM人工客服热线<font color =\"#2A99E3\">400-000-0000</font>，进行续费。</body></html>";
			break;
		case TYPE_NOT_MANGER_BUY_OVER:
			data = getDate(tenant.getEndTime());
			tip = "<html><body>尊敬的用户:<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您的[<font color=\"#2A99E3\">" + compName + "</font>]企业账号已于<font color=\"#2A99E3\">" + data[0] + "</font>年<font color=\"#2A99E3\">" + data[1] + "</font>月<font color=\"#2A99E3\">" + data[2] + "</font>日<font color=\"#2A99E3\">" + data[3] + "</font>时到期，请联系示例CRM人工客服热线<font color =\"#2A99E3\">400-000-0000</font>，进行续费。</body></html>";
			break;
		}
		return tip;
	}
	
	/**
	 * Cuts a timestamp at fixed positions 0-3, 5-6, 8-9 and 11-12, as in the pattern yyyy-MM-dd
	 * HH:mm:ss, skipping whatever separators sit at 4, 7 and 10. Strings that fail hasLength or
	 * have 14 or fewer characters leave all four entries null.
	 */
	private String[] getDate(String dateStr) {
		String[] data = new String[4];
		if (StringUtils.hasLength(dateStr)) {
			if (dateStr.length() > 14) {
				data[0] = dateStr.substring(0,4);
				data[1] = dateStr.substring(5, 7);
				data[2] = dateStr.substring(8, 10);
				data[3] = dateStr.substring(11, 13);
			}
		}
		return data;
	}
	
	/**
	 * TYPE_NOT_MANGER_BUY_OVER and TYPE_MANGER_BUY_OVER swap the know button for logout.
	 * TYPE_NOT_MANGER_BUY_7DAY only hides buy. Any other type keeps the visibility defined in the
	 * layout.
	 */
	private void dealBottooLayoutView() {
		if (type == TYPE_NOT_MANGER_BUY_OVER) {
			btnBuy.setVisibility(View.GONE);
			btnKnow.setVisibility(View.GONE);
			btnLogout.setVisibility(View.VISIBLE);
		} else if (type == TYPE_NOT_MANGER_BUY_7DAY) {
			btnBuy.setVisibility(View.GONE);
		} else if (type == TYPE_MANGER_BUY_OVER) {
			btnKnow.setVisibility(View.GONE);
			btnBuy.setVisibility(View.GONE);
			btnLogout.setVisibility(View.VISIBLE);
		}
	}
}

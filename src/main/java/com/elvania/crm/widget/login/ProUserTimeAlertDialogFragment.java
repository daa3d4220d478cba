/*
 * Builds the alert from fragment_pro_version_time and fills the first tip according to
 * DataUtils.isAdmin(). One wording addresses the admin directly; the other asks the user to
 * contact the system administrator to upgrade. Only the close button is wired; clicking it
 * dismisses the dialog and then calls onChecked(1, true) on the listener if one is set. In
 * onActivityCreated the window is sized to four fifths of the screen width and to its content
 * height.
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
import com.elvania.crm.util.DataUtils;

/**使用时间还剩一天警报
 *
 */
public class ProUserTimeAlertDialogFragment extends DialogFragment implements View.OnClickListener {
    private Login login;
    private Tenant tenant;

    private Button closeBtn;
    private Button goProBtn;
    private TextView goFreeBtn;

    private TextView adminTips1Tv;
    private TextView adminTips2Tv;
    private TextView adminTips3Tv;
    private TextView adminTips4Tv;

    private OnPreCheckListener onPreCheckListener;

    public OnPreCheckListener getOnPreCheckListener() {
        return onPreCheckListener;
    }

    public void setOnPreCheckListener(OnPreCheckListener onPreCheckListener) {
        this.onPreCheckListener = onPreCheckListener;
    }

    public ProUserTimeAlertDialogFragment() {
    }

    public void setLoginAndTenant(Login login, Tenant tenant) {
        this.login = login;
        this.tenant = tenant;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pro_version_time ,null , false);

        closeBtn = (Button)  view.findViewById(R.id.time_pro_dialog_close);
        // Here the close control is cast to Button, whereas the sibling dialogs use a TextView;
        // the cast must match the view type in the layout or it throws ClassCastException.
        closeBtn.setOnClickListener(this);

        adminTips1Tv = (TextView) view.findViewById(R.id.tv_admin_tips_1);

        adminTips1Tv.setText(DataUtils.isAdmin() ? "\u3000\u3000您的示例CRM专业版体验时间只剩1天了，您可以致电免费咨询热线：400-000-0000"
                : "\u3000\u3000贵公司的示例CRM专业版体验时间只剩1天了，请联系系统管理员升级为专业版。免费咨询电话：400-000-0000");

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
        // On a 1080-pixel-wide screen, 1080 / 5 * 4 = 864 pixels wide, with height from the
        // content.
        mWindow.setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Dismisses before notifying, so the listener runs while the dialog is already closing.
        dismiss();
        switch (v.getId()) {
            // The switch has only a default branch, so every click reaches the listener check.
            default:
                if (onPreCheckListener != null) {
                    onPreCheckListener.onChecked(1, true);
                }
                break;

        }
        NBSEventTraceEngine.onClickEventExit();

    }


}

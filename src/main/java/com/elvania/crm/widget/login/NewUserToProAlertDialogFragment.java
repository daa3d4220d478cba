/*
 * Shows a borderless, centered alert from fragment_login_go_pro_version in which only the close
 * view is wired for clicks. A click dismisses the dialog, then calls onChecked(1, true) on the
 * OnPreCheckListener if one is set. The window is four fifths of the screen width and as tall as
 * its content.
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

public class NewUserToProAlertDialogFragment extends DialogFragment implements View.OnClickListener {
    private Login login;
    private Tenant tenant;

    private TextView closeBtn;
    private Button goProBtn;
    private TextView goFreeBtn;

    private OnPreCheckListener onPreCheckListener;

    public OnPreCheckListener getOnPreCheckListener() {
        return onPreCheckListener;
    }

    public void setOnPreCheckListener(OnPreCheckListener onPreCheckListener) {
        this.onPreCheckListener = onPreCheckListener;
    }

    public NewUserToProAlertDialogFragment() {
	}

    public void setLoginAndTenant(Login login, Tenant tenant) {
        this.login = login;
        this.tenant = tenant;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_go_pro_version ,null , false);

        closeBtn = (TextView) view.findViewById(R.id.go_pro_dialog_close);
        // This is the only registered click source, so onClick runs only for the close control.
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
        // On a 1080-pixel-wide screen, 1080 / 5 * 4 = 864 pixels wide.
        mWindow.setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Dismissal comes before the callback, so the listener runs while the dialog is already
        // closing.
        dismiss();
        switch (v.getId()) {
            // With only a default branch, every click notifies the listener.
            default:
                if (onPreCheckListener != null) {
                    onPreCheckListener.onChecked(1, true);
                }
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }


}

/*
 * A dialog asks for a new mobile number, checks it, and saves it to the server along with the rest
 * of the user's profile. The caller must set both userDetail and callback before the confirm
 * button is pressed, or the update throws. onCreateView inflates the layout and routes both
 * buttons to onClick. onActivityCreated sizes and centres the window. On confirm, onClick
 * validates the input, dismisses the dialog and sends the request, whose result goes to the
 * callback.
 */
package com.elvania.crm.widget.call;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class CallBundleMobileAlertDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The stored reference is changed in place: updateUserMobile writes the new number into this
     * same object before sending it.
     */
    private UserDetail userDetail;// 更新绑定手机号时所需要的信息

    private SubRequestCallback<UserDetail> callback;

    private EditText inputMobileEt; // 填写要绑定的手机号

    private Button goBundBtn;

    private Button noBundBtn;

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public SubRequestCallback<UserDetail> getCallback() {
        return callback;
    }

    public void setCallback(SubRequestCallback<UserDetail> callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_dialog_fragment_bundle_mobile, null, false);

        inputMobileEt = view.findViewById(R.id.et_input_mobile);

        goBundBtn = view.findViewById(R.id.dialog_confirm);
        goBundBtn.setOnClickListener(this);

        noBundBtn = view.findViewById(R.id.dialog_cancel);
        noBundBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The width is divided before multiplying, so integer division applies: a 1080-pixel
        // display gives 1080 / 5 = 216, times 4 = 864. The height is half the display height.
        Window mWindow = getDialog().getWindow();
        // 4/5 of width
        mWindow.setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4, getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2);
        // 居中显示
        mWindow.setGravity(Gravity.CENTER);
        // A transparent window background leaves only the inflated layout visible.
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_confirm:
            // Trimming means input made only of spaces is treated as empty and gets the no-input
            // toast.
            String newMobile = inputMobileEt.getText().toString().trim();
            if (!StringUtils.hasLength(newMobile)) {
                Utils.showToast(R.string.call_warning_bundle_toast_no_input);
                return;
            }

            if (!StringUtils.checkMobile(newMobile)) {
                Utils.showToast(R.string.call_warning_bundle_toast_input_illegal);
                return;
            }

            // The input dialog closes before the request starts. Progress is shown separately by
            // Utils.showDialog.
            dismiss();
            updateUserMobile(newMobile);

            break;
        case R.id.dialog_cancel:
            dismiss();
            break;
        default:
            break;
        }
    }

    /**
     * 更新用户手机号
     * 
     * @param newMobile
     */
    private void updateUserMobile(String newMobile) {
        // Reaching here without setUserDetail and setCallback throws instead of sending a partial
        // request.
        if (userDetail == null || callback == null) {
            throw new IllegalArgumentException("UserDetail or callback can not be null !");
        }

        // The number is set first so that the mobile parameter below reads the new value through
        // getMobile.
        userDetail.setMobile(newMobile);
        Utils.showDialog(getActivity());

        Map<String, String> paramsMap = new HashMap<String, String>();
        // The user id comes from DataUtils, not from userDetail. Appending "" turns it, and the
        // gender below, into strings.
        paramsMap.put("userId", (DataUtils.getUserId() + ""));
        paramsMap.put("mobile", userDetail.getMobile());
        paramsMap.put("displayName", userDetail.getDisplayName());
        paramsMap.put("addHome", userDetail.getHomeAddress());
        paramsMap.put("telWork", userDetail.getWorkTel());
        paramsMap.put("gender", userDetail.getGender() + "");
        paramsMap.put("remark", userDetail.getRemark());
        // The response is parsed as Result<UserDetail> and handed to the caller's callback.
        HttpRequestProxy.getInstance().request(new TypeToken<Result<UserDetail>>() {
        }.getType(), R.string.act_save_user_info, paramsMap, callback, true);
    }
}

/*
 * Only the right-hand top-bar action does any work. It trims the text and drops empty input, then
 * posts the text as the single "content" parameter. On success the page sets its result and
 * closes. On failure it shows a toast and stays open with the text kept.
 */
package com.elvania.crm.activity.dynamic;

import android.widget.EditText;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.dynamic.DynamicInfo;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.Collections;

import retrofit.RetrofitError;

/**
 * Posting a dynamic: the text is sent and the keyboard put away; the page answers RESULT_OK.
 */
public class DynamicCreateActivity extends CommonActivity {

    /**
     * Read again each time the send action is tapped.
     */
    EditText mContent;

    @Override
    protected int getLayoutResID() {
        return R.layout.dynamic_create;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.dynamic_create);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.dynamic_send);
        mContent = (EditText) findViewById(R.id.dynamic_create_content);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        String content = mContent.getText().toString().trim();
        // Because the text is trimmed, input of only spaces also stops here, with no request and
        // no message.
        if (content.isEmpty()) {
            return;
        }
        // Posted to the field's message queue, so it runs on the UI thread after this click
        // handler returns and while the request is in flight.
        mContent.post(new HideKeyboardRunnable(this));
        HttpRequestProxy.getInstance().request(DynamicInfo.class, R.string.action_dynamic_create,
                Collections.singletonMap("content", content), new SubRequestCallback<DynamicInfo>() {
                    @Override
                    public void success(DynamicInfo result) {
                        // The result is set before finish so the opener sees RESULT_OK.
                        // UserDynamicActivity reloads its list on exactly that.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        // The page stays open and the text is kept, so the user can send it again.
                        Utils.showToast(errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.showToast(R.string.network_disable);
                    }
                }, true);
    }
}

/*
 * Creates or edits a tag that has a name and one of three fixed colors. onCreate reads the module
 * and an optional tag; a present tag means edit mode, which prefills the name and checks the radio
 * button whose color matches. Saving validates the name and maps the checked button back to its
 * color string. It then calls the update action with the tag's id, or the add action with the
 * module. On success the server's tag goes back as extra "tag".
 */
package com.elvania.crm.activity.tag;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Creates a tag of the module (extra "requestCode" 0) or edits the given "tag" (1): a name and one
 * of the colours. The saved tag goes back as extra "tag".
 */
public class TagCreateActivity extends CommonActivity {

    /**
     * COLOR_IDS and COLORS are parallel arrays: the button at index i stands for the color at
     * index i, so both must keep the same length and order.
     */
    private static final int[] COLOR_IDS = {R.id.tag_color_0, R.id.tag_color_1, R.id.tag_color_2};
    private static final String[] COLORS = {"#E34A2A", "#2A99E3", "#3BAA4E"};

    private EditText name;
    private RadioGroup colors;
    private Tag tag;
    private Common.Module module;

    @Override
    protected int getLayoutResID() {
        return R.layout.tag_create;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module = (Common.Module) getIntent().getSerializableExtra("module");
        // A non-null tag alone selects edit mode; the "requestCode" extra is not read here.
        tag = (Tag) getIntent().getSerializableExtra("tag");
        getTopbarTitle().setText(tag == null ? R.string.tag_create : R.string.tag_edit);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.save);
        // The first color is the default. For an edited tag, a case-insensitive match overrides
        // it, so "#2a99e3" checks the second button. A color not in COLORS leaves the first button
        // checked.
        colors.check(COLOR_IDS[0]);
        if (tag != null) {
            name.setText(tag.getTagname());
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i].equalsIgnoreCase(tag.getTagcolor())) {
                    colors.check(COLOR_IDS[i]);
                }
            }
        }
    }

    @Override
    protected void findView() {
        super.findView();
        name = (EditText) findViewById(R.id.tag_create_name);
        colors = (RadioGroup) findViewById(R.id.tag_create_colors);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        String text = name.getText().toString().trim();
        // The name is trimmed first, so one made only of spaces counts as empty and nothing is
        // sent.
        if (!StringUtils.hasLength(text)) {
            Utils.showToast(R.string.tag_name_empty);
            return;
        }
        // Falls back to the first color if no button matches, e.g. when getCheckedRadioButtonId
        // returns -1 because nothing is checked.
        String color = COLORS[0];
        for (int i = 0; i < COLOR_IDS.length; i++) {
            if (colors.getCheckedRadioButtonId() == COLOR_IDS[i]) {
                color = COLORS[i];
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagname", text);
        params.put("tagcolor", color);
        // Edit sends only tagid and create sends only module, so module must be present for a new
        // tag.
        if (tag != null) {
            params.put("tagid", String.valueOf(tag.getTagid()));
        } else {
            params.put("module", module.getName());
        }
        HttpRequestProxy.getInstance().request(Tag.class, tag != null ? R.string.action_tag_update : R.string.action_tag_add,
                params, new SubRequestCallback<Tag>() {
                    @Override
                    public void success(Tag saved) {
                        // The caller gets the Tag parsed from the server's reply, not one built
                        // from the local fields. On errors a toast shows and the screen stays
                        // open.
                        Intent data = new Intent();
                        data.putExtra("tag", saved);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void responseError(int resultCode, String errorMessage) {
                        Utils.showToast(errorMessage);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.showToast(R.string.network_error);
                    }
                }, true);
    }
}

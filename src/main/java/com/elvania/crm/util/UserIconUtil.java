package com.elvania.crm.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;

/**
 * A person's head: the last character of the name on a coloured disc in place of a photo.
 */
public class UserIconUtil {

    public static void getUserIcon(Long userId, String name, ImageView icon, TextView text) {
        icon.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        text.setText(StringUtils.hasLength(name) ? name.substring(name.length() - 1) : "");
    }

    /** The employee's head in an image view: the default head, as the server holds no photos. */
    public static void displayUserIcon(Long empId, ImageView icon, boolean round) {
        icon.setImageResource(R.mipmap.default_head);
    }
}

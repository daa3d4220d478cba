package com.elvania.crm.widget.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the lists.
 */
public class XClearEditText extends EditText {

    public XClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.elvania.crm.activity.tag;

import android.app.Activity;

/**
 * A record's tags (extras module, id, flag, tags). Only its entry exists yet: the screens of this area open it with their extras.
 */
public class TagActivity extends Activity {
}

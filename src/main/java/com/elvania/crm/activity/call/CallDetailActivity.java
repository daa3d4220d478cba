package com.elvania.crm.activity.call;

import android.app.Activity;

/**
 * The call records of a customer, contact or lead (extras displayName, customerId, linkerId, leadId, from_module). Only its entry exists yet: the screens of this area open it with their extras.
 */
public class CallDetailActivity extends Activity {
}

package com.elvania.crm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Writing a mail to an address.
 */
public class EmailUtil {

    /**
     * Opens a mail composer addressed to address, on behalf of the employee employeeId.
     */
    public static void sendMail(Context context, String address, Long employeeId) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

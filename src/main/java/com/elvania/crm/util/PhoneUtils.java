/*
 * Uses Android system services and the contacts provider for phone features the CRM needs:
 * connectivity, the dialer, sound and vibration, and the device's own address book. The methods
 * share no state and can be called in any order; those without a Context argument use the
 * application instance.
 */
package com.elvania.crm.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;

import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.storage.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Calling out and reading the phone's own contacts.
 */
public class PhoneUtils {

    /** Whether the phone has a connected network. */
    public static boolean isNetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens the phone's dialer on the number. */
    public static void callHbyPhone(FragmentActivity activity, String phone) {
        // ACTION_DIAL only puts the number into the dialer; the user still places the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Whether the phone's ringer is on. */
    public static boolean canRing() {
        AudioManager audio = (AudioManager) MainApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate modes both return false; only the normal ringer mode counts.
        return audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /** Plays the notification sound and vibrates once. */
    public static void ringAndVibrator() {
        Context context = MainApplication.getInstance();
        // When no ringtone can be obtained, playing is skipped and the 300 ms vibration still
        // runs.
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    /** Every number of the contacts provider, with its contact's name. */
    public static List<CallContact> getLocalPhoneContacts(Context context) {
        List<CallContact> contacts = new ArrayList<CallContact>();
        // The projection fixes the column order, so index 0 is the display name and index 1 the
        // number read below.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // One entry per phone row: a contact with two numbers appears twice, and a
                    // null cursor leaves the list empty.
                    contacts.add(new CallContact(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }
}

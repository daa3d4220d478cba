/*
 * Chooses, from the saved login and tenant, which dialog to show after a login, or opens the main
 * pager at once. Pro-trial tenants get an ended-trial, one-day-left or upgrade dialog. Other
 * tenants get a buy-service dialog when the period is over or at most seven days remain, and none
 * otherwise. Dialogs that are given this listener report back through onChecked, which starts the
 * main pager unless the blocked flag was set in check.
 */
package com.elvania.crm.activity.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.listener.OnPreCheckListener;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.widget.login.BuyServiceOverDialogFragment;
import com.elvania.crm.widget.login.NewUserToProAlertDialogFragment;
import com.elvania.crm.widget.login.ProExperenceOverAlertDialogFragment;
import com.elvania.crm.widget.login.ProUserTimeAlertDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The check between a login and the main pager: the tenant's service period, or for a Pro trial
 * the trial's days, decide the dialog that shows first. An expired period or an ended trial
 * never opens the main pager, whatever the dialog's buttons report.
 */
public class LoginPreCheckListener implements OnPreCheckListener {
    /**
     * Fragment tag under which the chosen dialog is shown.
     */
    static final String TAG = "preCheck";
    private final Activity host;
    /**
     * Set in check when the period or trial is over. Once set, onChecked never opens the main
     * pager for this instance.
     */
    private boolean blocked;

    public LoginPreCheckListener(Activity host) {
        this.host = host;
    }

    public void check() {
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        Tenant tenant = MainApplication.getInstance().getPreferces().getTenant();
        int days = tenant.getServiceDaysAvailable();
        boolean over = isOver(tenant);
        DialogFragment dialog;
        // Pro-trial tenants take a separate branch and never get the buy-service dialog types.
        if ("pro_trial".equals(tenant.getEdition())) {
            // The ended-trial dialog is given no listener, and blocked is set as well, so nothing
            // from it opens the main pager.
            if (over) {
                ProExperenceOverAlertDialogFragment overDialog = new ProExperenceOverAlertDialogFragment();
                overDialog.setLoginAndTenant(login, tenant);
                dialog = overDialog;
                blocked = true;
            } else if (days == 1) {
                ProUserTimeAlertDialogFragment timeDialog = new ProUserTimeAlertDialogFragment();
                timeDialog.setLoginAndTenant(login, tenant);
                timeDialog.setOnPreCheckListener(this);
                dialog = timeDialog;
            } else {
                NewUserToProAlertDialogFragment proDialog = new NewUserToProAlertDialogFragment();
                proDialog.setLoginAndTenant(login, tenant);
                proDialog.setOnPreCheckListener(this);
                dialog = proDialog;
            }
        } else {
            int type;
            // Managers and non-managers get parallel dialog types. For example, a manager with
            // days = 5 and not over gets TYPE_MANGER_BUY_7DAY, and with days = 30 gets
            // TYPE_SERVICE_NORMAL.
            if (login.isManager()) {
                type = over ? BuyServiceOverDialogFragment.TYPE_MANGER_BUY_OVER
                        : days <= 7 ? BuyServiceOverDialogFragment.TYPE_MANGER_BUY_7DAY : BuyServiceOverDialogFragment.TYPE_SERVICE_NORMAL;
            } else {
                type = over ? BuyServiceOverDialogFragment.TYPE_NOT_MANGER_BUY_OVER
                        : days <= 7 ? BuyServiceOverDialogFragment.TYPE_NOT_MANGER_BUY_7DAY : BuyServiceOverDialogFragment.TYPE_SERVICE_NORMAL;
            }
            if (type == BuyServiceOverDialogFragment.TYPE_SERVICE_NORMAL) {
                // A normal period shows no dialog and goes straight to onChecked as a passed
                // check.
                onChecked(1, true);
                return;
            }
            BuyServiceOverDialogFragment buyDialog = new BuyServiceOverDialogFragment();
            buyDialog.setType(type);
            buyDialog.setLoginAndTenant(login, tenant);
            buyDialog.setOnPreCheckListener(this);
            dialog = buyDialog;
            // An expired period blocks, while a seven-day warning leaves the dialog's reply free
            // to open the main pager.
            blocked = over;
        }
        // Non-cancelable, so the user cannot dismiss the dialog with back and skip its outcome.
        dialog.setCancelable(false);
        dialog.show(host.getFragmentManager(), TAG);
    }

    /** The tenant's service period or trial is over: no days left, or its end time passed. */
    public static boolean isOver(Tenant tenant) {
        // A null tenant counts as not over. Zero or negative remaining days, or a past end time,
        // count as over.
        return tenant != null && (tenant.getServiceDaysAvailable() <= 0 || isPast(tenant.getEndTime()));
    }

    /** An end time ("yyyy-MM-dd HH:mm:ss") before now. */
    private static boolean isPast(String endTime) {
        try {
            // Parsed as China-locale time against the device's current clock; a null end time
            // counts as not past.
            return endTime != null
                    && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTime).before(new Date());
        } catch (ParseException e) {
            // An unparseable end time is treated as not past, so only the day count can then end
            // the period.
            return false;
        }
    }

    /** Opens the main pager unless the check blocks or the user logged out. */
    @Override
    public void onChecked(int step, boolean ok) {
        // The step argument is ignored. A cleared login, for example after logging out from a
        // dialog, also stops the navigation.
        if (blocked || !ok || MainApplication.getInstance().getPreferces().getLogin() == null) {
            return;
        }
        host.startActivity(new Intent(host, MainPagerIndicatorActivity.class));
        // The host activity is finished so back does not return to the login screens.
        host.finish();
    }
}

package com.elvania.crm.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;

/**
 * Tells the user that the function asked for is a paid one the company has not bought (the
 * server's code 999666): the server's message and the company's edition, with no way around it.
 */
public class FunctionUpgradeTask extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final String message;

    public FunctionUpgradeTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    protected String doInBackground(Void... params) {
        Tenant tenant = MainApplication.getInstance().getPreferces().getTenant();
        return tenant == null ? null : tenant.getEdition();
    }

    @Override
    protected void onPostExecute(String edition) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String text = message == null ? activity.getString(R.string.function_upgrade_message) : message;
        if (edition != null) {
            text = text + "\n" + activity.getString(R.string.function_upgrade_edition, edition);
        }
        new AlertDialog.Builder(activity).setTitle(R.string.function_upgrade_title).setMessage(text)
                .setPositiveButton(R.string.confirm, null).show();
    }
}

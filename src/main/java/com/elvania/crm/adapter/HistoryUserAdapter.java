/*
 * Lists previously used login accounts and lets the user delete one after a confirmation dialog.
 * Tapping a row's clear icon first calls the observer's onConfirmDelete and then opens the dialog.
 * Confirming deletes the Login from the database, removes it from the list, redraws, and finally
 * reports the deleted user name through onUserDeleted; cancelling only closes the dialog. The list
 * is the caller's own instance, so removals change it too.
 */
package com.elvania.crm.adapter;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.LoginDaoImpl;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.sql.SQLException;
import java.util.List;

public class HistoryUserAdapter extends BaseAdapter {
    private FragmentActivity activity;

    private DeleteUserObserver deleteUserObserver;

    /**
     * Obtained once in the constructor; if that throws SQLException it stays null, and later
     * deletions only touch the in-memory list.
     */
    private LoginDaoImpl loginDao;

    /**
     * Not copied from the caller; a null list gives a count of zero.
     */
    private List<Login> items;

    public HistoryUserAdapter(FragmentActivity activity, List<Login> items) {
        this.activity = activity;
        this.items = items;

        try {
            loginDao = DBHelper.getInstance().getDao(Login.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Login getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and builds a new holder, so no state carries over from an
        // earlier item.
        View view = View.inflate(activity, R.layout.history_user_item, null);
        ViewHolder holder = new ViewHolder(view);
        final Login item = getItem(position);
        holder.tvUserName.setText(item.getUserName());

        // The listener captures the position at bind time; every removal calls
        // notifyDataSetChanged, so rows are rebound and their listeners get the new positions.
        holder.ivClear.setOnClickListener(new OnClearClickListener(item, position));

        return view;
    }

    class ViewHolder {
        ImageView ivIcon;
        ImageView ivClear;
        TextView tvIcon;
        TextView tvUserName;

        public ViewHolder(View convertView) {
            ivIcon = convertView.findViewById(R.id.iv_icon);
            ivClear = convertView.findViewById(R.id.iv_clear);
            tvIcon = convertView.findViewById(R.id.tv_icon);
            tvUserName = convertView.findViewById(R.id.tv_username);
        }
    }

    /**
     * 删除的回调监听
     */
    public static interface DeleteUserObserver {
        /**
         * 点击删除操作
         */
        void onConfirmDelete();

        /**
         * 用户被删除
         */
        void onUserDeleted(String userName);
    }

    /**
     * 设置删除回调接口
     *
     * @param deleteUserObserver
     */
    public void setDeleteUserObserver(DeleteUserObserver deleteUserObserver) {
        this.deleteUserObserver = deleteUserObserver;
    }

    /**
     * Removes by index and redraws; position must still be within the list.
     */
    private void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    private void showConfirmDialog(String msg, final Login login, final int position) {
        Resources resources = activity.getResources();
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setContentView(R.layout.confirm_dialog_center);
        confirmDialog.setCenter(true);
        confirmDialog.setmConfirmText(resources.getString(R.string.delete));
        confirmDialog.setmCancelText(resources.getString(R.string.cancel));
        confirmDialog.setMessageText(msg);
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Order on confirm: the dialog closes, the database row is deleted (failures are
                // only printed), the item leaves the list, and only then is the observer told, so
                // it sees the list without that user.
                confirmDialog.dismiss();
                if (loginDao != null) {
                    try {
                        loginDao.delete(login);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                removeItem(position);

                if (deleteUserObserver != null) {
                    deleteUserObserver.onUserDeleted(login.getUserName());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        confirmDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                confirmDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        confirmDialog.show();
    }

    class OnClearClickListener implements View.OnClickListener {
        private Login login;
        private int position;

        public OnClearClickListener(Login login, int position) {
            this.login = login;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // onConfirmDelete fires when the dialog opens, before the user has chosen, and it
            // still fires if they then cancel.
            if (deleteUserObserver != null) {
                deleteUserObserver.onConfirmDelete();
            }

            // The message asks the user to confirm deleting the account whose name is appended
            // just before the question mark.
            String msg = "你确定删除智销云账号".concat(login.getUserName()).concat("?");
            showConfirmDialog(msg, login, position);
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}

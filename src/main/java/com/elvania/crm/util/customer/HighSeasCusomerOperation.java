/*
 * Runs the high-seas steps on a batch of customers. A claim is posted at once. An allocation first
 * picks a colleague, and a move first fetches the pool list and picks one. Allocations and moves
 * then pass through a confirm dialog before send posts the action. send joins the customer ids and
 * adds the owner id held by the instance. On a success reply it toasts and passes the step type
 * and the same customer list to the listener. The instance holds only the activity, owner id and
 * listener, so it can serve later batches too.
 */
package com.elvania.crm.util.customer;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.trail.TrailMemberInfo;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.customer.MemberPickDialog;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The high-seas steps of a customer list: 1 claim, 2 move to another pool, 3 allocate to a
 * colleague. The host hears of each step the server took.
 */
public class HighSeasCusomerOperation {

    /**
     * The step codes that operation takes and that the listener gets back.
     */
    public static final int CLAIM = 1;
    public static final int MOVE = 2;
    public static final int ALLOCATE = 3;

    public interface OnOperatedListener {
        void onOperated(int type, List<Customer> customers);
    }

    private final FragmentActivity activity;
    private final Long employeeId;
    private final OnOperatedListener listener;

    public HighSeasCusomerOperation(FragmentActivity activity, Long employeeId, OnOperatedListener listener) {
        this.activity = activity;
        this.employeeId = employeeId;
        this.listener = listener;
    }

    /** Claims the customers at once; a move or allocation first asks where to. */
    public void operation(int type, List<Customer> customers) {
        if (type == CLAIM) {
            // A claim needs no target, so it skips every dialog and starts from an empty map that
            // send fills.
            send(type, customers, R.string.action_highsea_receive, new HashMap<String, String>());
        } else {
            confirmOperation(type, customers);
        }
    }

    /** Asks for the pool (move) or the colleague (allocate), confirms, then sends. */
    public void confirmOperation(final int type, final List<Customer> customers) {
        // Moves and allocations reach the server only through confirm, after a target is picked
        // and the user agrees.
        if (type == ALLOCATE) {
            MemberPickDialog.show(activity, new MemberPickDialog.OnMemberPickListener() {
                @Override
                public void onPick(TrailMemberInfo member) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The picked colleague goes as userId; the confirm text names them by display
                    // name.
                    params.put("userId", String.valueOf(member.getUserId()));
                    confirm(type, customers, R.string.action_highsea_assign, params,
                            activity.getString(R.string.highSea_customer_allocate_confirm, member.getDisplayName()));
                }
            });
        } else if (type == MOVE) {
            pickPool(customers);
        } else {
            // A claim passed here goes back through operation and is sent without asking.
            operation(type, customers);
        }
    }

    private void pickPool(final List<Customer> customers) {
        // Pools are read as plain maps, so each pool's fields are looked up by the keys "id" and
        // "name".
        HttpRequestProxy.getInstance().request(new TypeToken<List<Map<String, Object>>>() {
        }.getType(), R.string.action_highsea_pools, new HashMap<String, String>(), new ToastRequestCallback<List<Map<String, Object>>>() {
            @Override
            public void success(final List<Map<String, Object>> pools) {
                List<String> names = new ArrayList<String>();
                for (Map<String, Object> pool : pools) {
                    // A pool with no name shows as "null", since String.valueOf turns the missing
                    // value into that text.
                    names.add(String.valueOf(pool.get("name")));
                }
                final ListDialog dialog = new ListDialog(activity);
                dialog.setTitleText(activity.getString(R.string.highSea_customer_pick_pool));
                dialog.setAdapter(new ArrayAdapter<String>(activity, R.layout.customer_dialog_item, names));
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        Map<String, String> params = new HashMap<String, String>();
                        // Gson reads JSON numbers in an Object map as Double, so an id of 12
                        // arrives as 12.0, and longValue makes it "12". The position indexes pools
                        // directly because names were built in the same order.
                        params.put("poolId", String.valueOf(((Number) pools.get(position).get("id")).longValue()));
                        confirm(MOVE, customers, R.string.action_highsea_move, params,
                                activity.getString(R.string.highSea_customer_move_confirm, pools.get(position).get("name")));
                    }
                });
                dialog.show();
            }
        }, true);
    }

    private void confirm(final int type, final List<Customer> customers, final int action, final Map<String, String> params,
                         String message) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessageText(message);
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Only a confirm tap sends; the step is dropped with no request if the dialog
                // closes any other way.
                send(type, customers, action, params);
            }
        });
        confirmDialog.show();
    }

    private void send(final int type, final List<Customer> customers, int action, Map<String, String> params) {
        // Ids are comma-joined with no spaces: customers 7, 9 and 15 give "7,9,15", and an empty
        // list gives "".
        StringBuilder ids = new StringBuilder();
        for (Customer customer : customers) {
            ids.append(ids.length() > 0 ? "," : "").append(customer.getId());
        }
        // send writes these keys into the map it is given, alongside any target parameter already
        // there.
        params.put("ids", ids.toString());
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        HttpRequestProxy.getInstance().request(Result.class, action, params, new ToastRequestCallback<Object>() {
            @Override
            public void success(Object o) {
                Utils.showToast(R.string.highSea_customer_operate_success);
                // The listener gets the same list object that was sent, so the host knows exactly
                // which rows the step covered.
                listener.onOperated(type, customers);
            }
        }, true);
    }
}

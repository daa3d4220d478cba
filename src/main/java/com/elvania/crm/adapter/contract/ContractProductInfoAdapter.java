/*
 * Binds contract product entries to swipeable list rows, each showing name, unit price, quantity
 * with product unit and line total. Behind each row, an edit action and a delete action each check
 * a "Product" privilege for the current user at click time. Edit opens the product detail screen
 * through the fragment for a result. Delete asks for confirmation, removes the entry from the same
 * list object the caller passed in, and hands the remaining list to the fragment. The list is held
 * by reference, so the adapter and the fragment share one list and both see every removal.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.activity.opportunity.OppoProductDetailActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.data.model.opportunity.OppoProductInfo;
import com.elvania.crm.fragment.opportunity.OppoProductFragment;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class ContractProductInfoAdapter extends SwipeLayoutAdapter<OppoProduct> {

    private Context          context;
    /**
     * The constructor casts the context, so it must be a FragmentActivity or construction throws
     * ClassCastException.
     */
    private FragmentActivity activity;
    private OppoProductFragment fragment;
    /**
     * The caller's list, not a copy; getCount and getItem read it directly, so it must not be
     * null.
     */
    private List<ContractProductInfo> items;
    private Long             oppoId;
    /**
     * Currency suffix appended to the price and total texts; the quantity uses the product's own
     * unit instead.
     */
    private String unit;

    public ContractProductInfoAdapter(Context context, OppoProductFragment fragment, List<ContractProductInfo> items,
            SwipeLayoutAdapter.ItemClickListener<ContractProductInfo> contractProductListener, Long oppoId, String unit) {
        // Passes the row content layout, the swipe action layout and the window width to the base
        // adapter.
        super(context, R.layout.contract_product_item, R.layout.trail_list_item_action, DisplayUtil.getWindowWidth());
        this.context = context;
        this.activity = (FragmentActivity) context;
        this.fragment = fragment;
        this.items = items;
        // Stores the listener in the base class field, which keeps its spelling.
        this.itemCliclListener = contractProductListener;
        this.oppoId = oppoId;
        this.unit = unit;
    }

    @Override
    public void setContentView(View contentView, int position, HorizontalScrollView parent) {
        // The base class must set up the row before its texts are filled in here.
        super.setContentView(contentView, position, parent);
        // The holder is rebuilt on every bind, so the four view lookups run for each row shown.
        ViewHolder holder = new ViewHolder(contentView);
        ContractProductInfo oppoProduct = getItem(position);
        if (oppoProduct != null) {
            holder.productName.setText(oppoProduct.getProductName());
            // The pattern "###,###.00" always keeps two decimals, so a price of 1234.5 reads
            // "1,234.50" followed by the unit.
            holder.productPrice.setText(OppoUtil.numberFormat(new BigDecimal(oppoProduct.getSalePrice()), "###,###.00") + unit);
            //数量乘单价让为总价
            DecimalFormat countFormat = new DecimalFormat("###,###.##");
            String number = countFormat.format(oppoProduct.getNumber()) + oppoProduct.getUnit();
            holder.productCount.setText(number);
            // The total is a double product of price and quantity, for example 19.99 × 3 ≈ 59.97.
            // Up to two decimals are shown, unlike the fixed two used for the price.
            double total = oppoProduct.getSalePrice()*oppoProduct.getNumber();
            holder.productTotal.setText(OppoUtil.numberFormat(new BigDecimal(total), "###,###.##") + unit);
        }
    }

    @Override
    @RequiresApi(api = 23)
    public void setActionView(View actionView, int position, HorizontalScrollView parent) {
        final ContractProductInfo oppoProduct = getItem(position);
        if (oppoProduct != null){
            TextView actionEditView = (TextView) actionView.findViewById(R.id.action_0);
            actionEditView.setText(R.string.edit);
            actionEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The privilege check runs on each click rather than at bind time, so a change
                    // in rights applies without redrawing the list.
                    boolean update = DataUtils.isPrivileged("Product", "update", DataUtils.getUserId());
                    if (!update) {
                        Utils.showToast("没有编辑权限");
                    } else {
                        Intent intent = new Intent(activity, OppoProductDetailActivity.class);
                        intent.putExtra("contractProduct", oppoProduct);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("oppoId", oppoId);
                        intent.putExtra("module", Common.Module.CONTRACT.getName());
                        // The row position travels with the item so the result handler can tell
                        // which entry was edited.
                        intent.putExtra("position", position);
                        // The fragment, not the activity, starts the screen, so the result with
                        // request code 9013 is delivered to the fragment.
                        fragment.startActivityForResult(intent, 9013);
                    }
                }
            });
            TextView actionDeleteView = (TextView) actionView.findViewById(R.id.action_1);
            actionDeleteView.setText(R.string.delete);
            // ContextCompat resolves the color on all API levels and gives the delete action its
            // red background.
            actionDeleteView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
            actionDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean delete = DataUtils.isPrivileged("Product", "delete", DataUtils.getUserId());
                    if (!delete) {
                        Utils.showToast("没有删除权限");
                    } else {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                        confirmDialog.setMessageText(activity.getString(R.string.oppo_product_delete_msg));
                        confirmDialog.setShowConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                // Uses the position captured when this row was bound. It removes
                                // from the shared list, then redraws the list before the fragment
                                // is told about the change.
                                items.remove(position);
                                notifyDataSetChanged();
                                OppoProductInfo oppoProductInfo = new OppoProductInfo();
                                // The remaining list, already without the deleted entry, is
                                // wrapped and handed to the fragment.
                                oppoProductInfo.setProduct(items);
                                fragment.dealContractData(oppoProductInfo);
                            }
                        });
                        confirmDialog.show();
                    }

                }
            });
            View actionMarketView = actionView.findViewById(R.id.action_2);
            // Only edit and delete are offered; the layout's third action is hidden.
            actionMarketView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContractProductInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever an item before them is removed.
        return position;
    }

    public void setItems(List<ContractProductInfo> items) {
        // Only swaps the reference; the caller must call notifyDataSetChanged for the list to
        // redraw.
        this.items = items;
    }

    /**
     * Shows a loading dialog and posts the opportunity id and product id as strings; a null id
     * becomes "null". On success it shows a toast and reloads the fragment's data. The dialog is
     * dismissed on success, on a response error and on a server failure.
     */
    private void delete(Long id) {
        // 加入loading等待
        Utils.showDialog(activity);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("oppoId", String.valueOf(oppoId));
        paramsMap.put("productId", String.valueOf(id));
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_product_del, paramsMap, new SubRequestCallback<Object>() {
            @Override
            public void success(Object o) {
                try {
                    Utils.showToast(R.string.oppo_product_del_success);
                    // If the reload throws, the failure toast is shown instead, and finally still
                    // closes the dialog.
                    fragment.loadData();
                } catch (Exception e) {
                    Utils.showToast(R.string.oppo_product_del_fail);
                } finally {
                    Utils.dismissDialog();
                }

            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }
        }, true);
    }

    /**
     * Holds the four text views of one content row, looked up once per bind.
     */
    class ViewHolder {
        TextView productName;
        TextView productPrice;
        TextView productCount;
        TextView productTotal;

        public ViewHolder(View contentView) {
            productName = (TextView) contentView.findViewById(R.id.product_name);
            productPrice = (TextView) contentView.findViewById(R.id.product_price);
            productCount = (TextView) contentView.findViewById(R.id.product_count);
            productTotal = (TextView) contentView.findViewById(R.id.product_total);
        }
    }
}

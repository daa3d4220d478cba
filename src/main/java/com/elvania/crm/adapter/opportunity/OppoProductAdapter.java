/*
 * Lists an opportunity's products in swipe rows showing name, unit price, quantity and line total,
 * with edit and delete actions behind the swipe. Both actions first check the current user's
 * privilege on "Product" and show a toast when it is missing. Edit opens the product detail screen
 * for a result that comes back to the fragment. Delete asks for confirmation, removes the row at
 * once and hands the remaining products to the fragment. For a product with a server id it also
 * sends a delete request, and that request's callbacks reload the fragment's data.
 */
package com.elvania.crm.adapter.opportunity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.activity.opportunity.OppoProductDetailActivity;
import com.elvania.crm.data.model.Result;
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

public class OppoProductAdapter extends SwipeLayoutAdapter<OppoProduct> {
    private Context context;
    private FragmentActivity activity;
    private OppoProductFragment fragment;
    private List<OppoProduct> items;
    private Long oppoId;

    public OppoProductAdapter(Context context, OppoProductFragment fragment, List<OppoProduct> items,
            SwipeLayoutAdapter.ItemClickListener<OppoProduct> listener, Long oppoId) {
        // The context must be a FragmentActivity, since it is cast to one. The action layout has
        // three slots, and setActionView hides the third.
        super(context, R.layout.oppo_product_item, R.layout.trail_list_item_action, DisplayUtil.getWindowWidth());
        this.context = context;
        this.activity = (FragmentActivity) context;
        this.fragment = fragment;
        this.items = items;
        this.itemCliclListener = listener;
        this.oppoId = oppoId;
    }

    @Override
    public void setContentView(View contentView, int position, HorizontalScrollView parent) {
        super.setContentView(contentView, position, parent);
        ViewHolder holder = new ViewHolder(contentView);

        OppoProduct oppoProduct = getItem(position);
        if (oppoProduct != null) {
            holder.productName.setText(oppoProduct.getName());
            // The price keeps two decimals, so 1234.5 shows as "1,234.50", followed by the unit
            // set through setPriceUnit.
            holder.productPrice
                    .setText(String.format(context.getString(R.string.oppo_product_productPrice), OppoUtil.numberFormat(new BigDecimal(oppoProduct.getPrice()), "###,###.00")) + getPriceUnit());
            DecimalFormat countFormat = new DecimalFormat("###,###.##");
            // The count is converted with Double.valueOf and printed with up to two decimals, so
            // 2.5 shows as "2.5" and 3 as "3", followed by the product's own unit.
            holder.productCount.setText(String.format(context.getString(R.string.oppo_product_productCount), countFormat.format(Double.valueOf(oppoProduct.getCount()))) + oppoProduct.getUnit());
            // The total is computed here rather than read from the product. For example, price
            // 19.99 times count 3 shows as 59.97 after formatting.
            double total = oppoProduct.getPrice() * oppoProduct.getDoubleCount();
            holder.productTotal.setText(String.format(context.getString(R.string.oppo_product_productTotal), OppoUtil.numberFormat(new BigDecimal(total), "###,###.##")) + getPriceUnit());

        }
    }

    @Override
    public void setActionView(View actionView, final int position, final HorizontalScrollView parent) {
        final OppoProduct oppoProduct = getItem(position);
        if (oppoProduct != null) {
            TextView actionEditView = (TextView) actionView.findViewById(R.id.action_0);
            actionEditView.setText(R.string.edit);
            actionEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check runs at click time, so a change in privileges applies to rows
                    // already bound.
                    boolean update = DataUtils.isPrivileged("Product", "update", DataUtils.getUserId());
                    if (!update) {
                        Utils.showToast("没有编辑权限");
                        return;
                    } else {
                        Intent intent = new Intent(activity, OppoProductDetailActivity.class);
                        intent.putExtra("oppoProduct", oppoProduct);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("oppoId", oppoId);
                        intent.putExtra("position", position);
                        // Started from the fragment so that the fragment's onActivityResult
                        // receives the result under request code 9013. The row position travels
                        // with the intent.
                        fragment.startActivityForResult(intent, 9013);
                    }
                }
            });

            TextView actionDeleteView = (TextView) actionView.findViewById(R.id.action_1);
            actionDeleteView.setText(R.string.delete);
            actionDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean delete = DataUtils.isPrivileged("Product", "delete", DataUtils.getUserId());
                    if (!delete) {
                        Utils.showToast("没有删除权限");
                        return;
                    } else {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                        confirmDialog.setMessageText(activity.getString(R.string.oppo_product_delete_msg));
                        confirmDialog.setShowConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                // A product without an id is removed locally only, and no request
                                // is sent.
                                if (oppoProduct.getId() != null) {
                                    delete(oppoProduct.getId());
                                }
                                // The row is removed at the position captured when the actions
                                // were bound, before any server answer arrives.
                                items.remove(position);
                                notifyDataSetChanged();
                                OppoProductInfo oppoProductInfo = new OppoProductInfo();
                                // The fragment receives the same list object the adapter keeps,
                                // wrapped in a new OppoProductInfo.
                                oppoProductInfo.setProducts(items);
                                fragment.dealOppoData(oppoProductInfo);
                            }
                        });
                        confirmDialog.show();
                    }
                }
            });
            // Only edit and delete are offered, so the third action slot is hidden.
            actionView.findViewById(R.id.action_2).setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Assumes items is not null; getItem also has no bounds check.
        return items.size();
    }

    @Override
    public OppoProduct getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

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

    public void setItems(List<OppoProduct> items) {
        this.items = items;
    }

    /**
     * 删除商品
     */
    private void delete(Long id) {
        // The progress dialog shown here is dismissed in every callback path. A delete, done or
        // failed, also reloads the fragment's data; a failed one brings the row back and says so.
        Utils.showDialog(activity);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("oppoId", String.valueOf(oppoId));
        paramsMap.put("productId", String.valueOf(id));

        // The Result class and action string resource select the server call, and the opportunity
        // and product ids go as string parameters.
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_product_del, paramsMap, new SubRequestCallback<Object>() {
            @Override
            public void success(Object o) {
                // If the toast or the reload throws, the failure toast is shown instead, and the
                // finally block still closes the dialog.
                try {
                    Utils.showToast(R.string.oppo_product_del_success);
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
                Utils.showToast(errorMessage);
                fragment.loadData();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
                Utils.showToast(R.string.oppo_product_del_fail);
                fragment.loadData();
            }
        }, new Boolean[] { true });
    }

    /**
     * Appended to the price and total text, so set it before the list is bound.
     */
    private String priceUnit;

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }
}

/*
 * Lists products by name, each with a check icon that shows whether that product is in a separate
 * selection list. The selection list can be replaced or cleared from outside, and each row's icon
 * is chosen from it when the row is drawn.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.opportunity.OppoProduct;

import java.util.ArrayList;
import java.util.List;

public class ContractSelectProductAdapter extends DataAdapter<OppoProduct> {

    /**
     * Starts empty. The setter replaces the reference, so after setSelectItemValue the adapter and
     * the caller share one list.
     */
    private List<OppoProduct> selectItemValue = new ArrayList<OppoProduct>();

    public ContractSelectProductAdapter(Context context, List<OppoProduct> items) {
        super(context, items);

    }

    public void setSelectItemValue(List<OppoProduct> itemValue) {
        this.selectItemValue = itemValue;
    }

    public List<OppoProduct> getSelectItemValue() {
        return this.selectItemValue;
    }

    public void clearSelectItemValue() {
        // Clears whichever list is currently set, including one supplied by the caller.
        this.selectItemValue.clear();
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[] { R.id.select_product_item_name, R.id.select_product_item_check };
    }

    @Override
    public View getLayout(int position, DataViewHolder vh) {
        return getResourceView(R.layout.select_contract_product_item);
    }

    @Override
    public void renderData(final int position, DataViewHolder vh, View convertView) {

        TextView tvName = vh.getView(TextView.class, R.id.select_product_item_name);
        ImageView imgCheck = vh.getView(ImageView.class, R.id.select_product_item_check);

        OppoProduct filterItem = getItemT(position);
        if (filterItem != null) {
            tvName.setText(filterItem.getName());
            // The check uses List.contains, so it depends on OppoProduct's equals; without an
            // override, only the same object instance counts as selected.
            imgCheck.setImageResource(selectItemValue.contains(filterItem) ? R.mipmap.checked : R.mipmap.unchecked);

        }
    }
}

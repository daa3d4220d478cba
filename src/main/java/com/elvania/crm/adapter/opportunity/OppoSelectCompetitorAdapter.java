/*
 * Renders selectable filter values as rows with a label and a check image. The image is checked or
 * unchecked depending on whether the value is in the selection list. The two ids returned by
 * getFindViewByIDs are the ones renderData reads back through the view holder.
 */
package com.elvania.crm.adapter.opportunity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.customer.FilterItemValue;

import java.util.ArrayList;
import java.util.List;

public class OppoSelectCompetitorAdapter extends DataAdapter<FilterItemValue> {
    private List<FilterItemValue> selectItemValue = new ArrayList<FilterItemValue>();

    public OppoSelectCompetitorAdapter(Context context, List<FilterItemValue> items) {
        super(context, items);
    }

    public List<FilterItemValue> getSelectItemValue() {
        return selectItemValue;
    }

    /**
     * Replaces the selection list without refreshing, so rows change on the next render. A null
     * list shows every row unchecked.
     */
    public void setSelectItemValue(List<FilterItemValue> selectItemValue) {
        this.selectItemValue = selectItemValue;
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[] { R.id.select_product_item_name, R.id.select_product_item_check };
    }

    @Override
    public View getLayout(int position, DataViewHolder vh) {
        return getResourceView(R.layout.select_product_item);
    }

    @Override
    public void renderData(int position, DataViewHolder vh, View convertView) {
        TextView name = vh.getView(TextView.class, R.id.select_product_item_name);
        ImageView image = vh.getView(ImageView.class, R.id.select_product_item_check);
        FilterItemValue filterItemValue = getItemT(position);
        if (filterItemValue != null) {
            name.setText(filterItemValue.getLabel());
            // Membership uses FilterItemValue equality, so an equal value built elsewhere also
            // counts as selected.
            if (selectItemValue != null && selectItemValue.contains(filterItemValue)) {
                image.setBackgroundResource(R.mipmap.checked);
            } else {
                image.setBackgroundResource(R.mipmap.unchecked);
            }
        }
    }
}

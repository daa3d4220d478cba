/*
 * Fills pop-up dialog rows with one text line per Integer item, using the customer_dialog_item
 * layout.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.isales.saas.crm.R;

import java.util.List;

/**
 * 用于弹出框中的item适配器, 数据类型为Integer的列表
 */
public class DialogItemIntAdapter extends DataAdapter<Integer> {
    public DialogItemIntAdapter(Context context, List<Integer> dataList) {
        super(context, dataList);
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[]{R.id.dialog_item_text};
    }

    @Override
    public View getLayout(int position, DataViewHolder vh) {
        return getResourceView(R.layout.customer_dialog_item);
    }


    @Override
    public void renderData(final int position, DataViewHolder vh, View convertView) {
        Integer integer = getItemT(position);
        TextView textView = vh.getView(TextView.class, R.id.dialog_item_text);
        // The Integer is unboxed into setText(int), which loads a string resource, so each item
        // must be a string resource ID; a null item throws on unboxing.
        textView.setText(integer);
    }

}

/*
 * Fills pop-up dialog rows with one text line per String item, using the same layout and text view
 * as the Integer variant.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.isales.saas.crm.R;

import java.util.List;

/**
 * 用于弹出框中的item适配器, 数据类型为String的适配器
 */
public class DialogItemStrAdapter extends DataAdapter<String> {

    public DialogItemStrAdapter(Context context, List<String> dataList) {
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
        String string = getItemT(position);
        // Unlike the Integer variant, the item is shown as literal text rather than looked up as a
        // resource ID.
        vh.getView(TextView.class, R.id.dialog_item_text).setText(string);
    }
}

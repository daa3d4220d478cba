/*
 * Fills the dialog row layout with an ItemWithColor's text and sets that item's colour resource as
 * the text view's background. DataAdapter looks up the single text view id once per row.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.isales.saas.crm.R;

import java.util.List;

/**
 * 用于弹出框中的item适配器, each row a text on its own background colour.
 */
public class DialogItemWithColorAdapter extends DataAdapter<DialogItemWithColorAdapter.ItemWithColor> {

    public DialogItemWithColorAdapter(Context context, List<ItemWithColor> dataList) {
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
    public void renderData(int position, DataViewHolder vh, View convertView) {
        ItemWithColor item = getItemT(position);
        TextView text = vh.getView(TextView.class, R.id.dialog_item_text);
        text.setText(item.getText());
        // Set on every bind, so a recycled row never keeps another item's colour.
        // setBackgroundResource loads colorRes by id, so it must name a drawable or colour
        // resource.
        text.setBackgroundResource(item.getColorRes());
    }

    /** A row's text and its background colour (a colour resource). */
    public static class ItemWithColor {
        private final String text;
        private final int colorRes;

        public ItemWithColor(String text, int colorRes) {
            this.text = text;
            this.colorRes = colorRes;
        }

        public String getText() {
            return text;
        }

        public int getColorRes() {
            return colorRes;
        }
    }
}

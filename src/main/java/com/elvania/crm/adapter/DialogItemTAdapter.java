/*
 * Fills pop-up dialog rows with an icon and a title taken from each Menu item, in a layout the
 * caller supplies or a default one.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.crm.data.model.Menu;

import im.quar.autolayout.R;

import java.util.List;

/**
 * 用于弹出框中的item适配器, 数据类型为Menu的适配器
 */
public class DialogItemTAdapter extends DataAdapter<Menu> {
    /**
     * Zero, as left by the two-argument constructor, selects customer_dialog_item5; any custom
     * layout must contain both the image and name IDs.
     */
    private int layoutId;

    public DialogItemTAdapter(Context context, List<Menu> dataList) {
        super(context, dataList);
    }

    public DialogItemTAdapter(Context context, List<Menu> dataList, int layoutId) {
        super(context, dataList);
        this.layoutId = layoutId;
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[]{R.id.image, com.isales.saas.crm.R.id.name};
    }

    @Override
    public View getLayout(int position, DataViewHolder vh) {
        return layoutId != 0 ? getResourceView(layoutId) : getResourceView(com.isales.saas.crm.R.layout.customer_dialog_item5);
    }


    @Override
    public void renderData(final int position, DataViewHolder vh, View convertView) {
        Menu menu = getItemT(position);
        // titleRes and iconRes are used as resource IDs: the title as a string resource and the
        // icon as the image view's background.
        vh.getView(TextView.class, com.isales.saas.crm.R.id.name).setText(menu.titleRes);
        vh.getView(ImageView.class, R.id.image).setBackgroundResource(menu.iconRes);
    }

}

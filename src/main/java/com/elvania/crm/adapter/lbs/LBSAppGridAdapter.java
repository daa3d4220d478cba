/*
 * Grid of LBSSdkInfoHolders, each cell filled with the text of the holder's name resource. The
 * caller supplies the layout, which must contain tv_lbs_sdk_name. The list is kept as given and
 * never changed here.
 */
package com.elvania.crm.adapter.lbs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.crm.data.holder.LBSSdkInfoHolder;
import com.elvania.crm.storage.MainApplication;
import com.isales.saas.crm.R;

import java.util.List;

/**
 * Grid of the ways of locating the phone; each cell shows the holder's label.
 */
public class LBSAppGridAdapter extends BaseAdapter {

    private final List<LBSSdkInfoHolder> lbsSdkInfoHolders;
    private final int layoutId;

    public LBSAppGridAdapter(List<LBSSdkInfoHolder> lbsSdkInfoHolders, int layoutId) {
        this.lbsSdkInfoHolders = lbsSdkInfoHolders;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return lbsSdkInfoHolders != null ? lbsSdkInfoHolders.size() : 0;
    }

    @Override
    public LBSSdkInfoHolder getItem(int position) {
        return lbsSdkInfoHolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(layoutId, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_lbs_sdk_name)).setText(getItem(position).getNameRes());
        return convertView;
    }
}

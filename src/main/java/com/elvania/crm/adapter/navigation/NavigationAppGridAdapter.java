/*
 * Binds a list of app entries to grid cells, each showing the app's icon and label loaded through
 * the application instance's package manager. getView inflates the layout given to the constructor
 * only when no recycled view is passed. It then caches the icon and name views in a ViewHolder
 * stored as the view's tag, and on reuse reads them back from that tag. The constructor keeps the
 * caller's list as given, while setNaviAppDataHolders copies the entries into a fresh list.
 */
package com.elvania.crm.adapter.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;

import org.slf4j.LoggerFactory;
import com.elvania.crm.data.holder.NaviAppDataHolder;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NavigationAppGridAdapter extends BaseAdapter {

    private int layoutId;
    private List<NaviAppDataHolder> naviAppDataHolders = new ArrayList<NaviAppDataHolder>();

    public NavigationAppGridAdapter(List<NaviAppDataHolder> appDataHolders, int layoutId) {
        this.naviAppDataHolders = appDataHolders;
        this.layoutId = layoutId;
    }

    /**
     * @return the naviAppDataHolders
     */
    public List<NaviAppDataHolder> getNaviAppDataHolders() {
        return naviAppDataHolders;
    }

    /**
     * @param naviAppDataHolders the naviAppDataHolders to set
     */
    public void setNaviAppDataHolders(List<NaviAppDataHolder> naviAppDataHolders) {
        // Copying into a new list stops later changes to the caller's list from reaching the grid.
        // A null or empty argument leaves zero cells. Nothing is refreshed here, so the grid shows
        // the new list once it is redrawn.
        this.naviAppDataHolders = new ArrayList<NaviAppDataHolder>();
        this.naviAppDataHolders.clear();
        if (naviAppDataHolders != null && naviAppDataHolders.size() > 0) {
            this.naviAppDataHolders.addAll(naviAppDataHolders);
        }
    }

    @Override
    public int getCount() {
        return naviAppDataHolders != null ? naviAppDataHolders.size() : 0;
    }

    @Override
    public NaviAppDataHolder getItem(int position) {
        // Returns null for a position at or past the list size, e.g. position 3 on a two-entry
        // list.
        return naviAppDataHolders != null && naviAppDataHolders.size() > position
                ? naviAppDataHolders.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = MainApplication.getInstance().getInflater();
            convertView = inflater.inflate(layoutId, null);

            viewHolder = new ViewHolder();
            viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.iv_navi_app_icon);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.tv_navi_app_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any failure while loading the icon or label, such as an entry without package info, is
        // logged with its stack trace. The cell is still returned with its views untouched, so a
        // recycled cell keeps its earlier content.
        try {
            viewHolder.iconImageView
                    .setBackgroundDrawable(naviAppDataHolders.get(position).getPackageInfo().applicationInfo.loadIcon(MainApplication.getInstance().getPackageManager()));
            viewHolder.nameTextView
                    .setText(naviAppDataHolders.get(position).getPackageInfo().applicationInfo.loadLabel(MainApplication.getInstance().getPackageManager()));
        } catch (Exception ex) {
            LoggerFactory.getLogger(NavigationAppGridAdapter.class).error(Utils.getStackTrace(ex));
        }
        return convertView;
    }

    /**
     * Holds the two child views, found once per inflated cell, so rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView iconImageView;
        TextView nameTextView;

    }
}

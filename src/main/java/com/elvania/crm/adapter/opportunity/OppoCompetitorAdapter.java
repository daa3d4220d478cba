/*
 * Shows an opportunity's competitors in a swipe list. Each row is a map whose "name" entry fills
 * the row, and its action view offers a single delete button. The delete click goes to the
 * fragment, which gets the row's map from the button's tag and so learns which competitor was
 * chosen. getItem returns null for out-of-range positions, and both bind methods skip such rows.
 */
package com.elvania.crm.adapter.opportunity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.fragment.opportunity.OppoCompetitorFragment;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.List;
import java.util.Map;

public class OppoCompetitorAdapter extends SwipeLayoutAdapter<Map<String, String>> {
    private FragmentActivity activity;
    private OppoCompetitorFragment fragment;
    private List<Map<String, String>> items;
    private Long oppoId;

    public List<Map<String, String>> getItems() {
        return items;
    }

    public void setItems(List<Map<String, String>> items) {
        this.items = items;
    }

    /**
     * The context must be a FragmentActivity, as it is cast to one. The row layout, action layout
     * and window width are handed to the base swipe adapter.
     */
    public OppoCompetitorAdapter(Context context, OppoCompetitorFragment fragment, List<Map<String, String>> items,
            SwipeLayoutAdapter.ItemClickListener<Map<String, String>> listener, Long oppoId) {
        super(context, R.layout.oppo_competitor_item, R.layout.oppo_competitor_list_item_action, DisplayUtil.getWindowWidth());
        this.activity = (FragmentActivity) context;
        this.fragment = fragment;
        this.items = items;
        this.itemCliclListener = listener;
        this.oppoId = oppoId;
    }

    @Override
    public void setContentView(View contentView, int position, HorizontalScrollView parent) {
        super.setContentView(contentView, position, parent);
        // A new holder is built on every bind, so the name view is looked up each time.
        ViewHolder holder = new ViewHolder(contentView);
        
        Map<String, String> oppoCompetitor = getItem(position);
        if (oppoCompetitor != null) {
            holder.competitorName.setText(oppoCompetitor.get("name"));
        }
    }

    @Override
    public void setActionView(View actionView, int position, HorizontalScrollView parent) {
        final Map<String, String> oppoCompetitor = getItem(position);
        if (oppoCompetitor != null) {
            TextView actionDeleteView = (TextView) actionView.findViewById(R.id.action_0);
            // The tag carries the competitor map to the fragment's click handler.
            actionDeleteView.setTag(oppoCompetitor);
            actionDeleteView.setText(R.string.delete);
            actionDeleteView.setOnClickListener(fragment);
        }
    }

    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        // Returns null for a null list or any position outside 0 to size-1, e.g. -1 or size
        // itself.
        return items == null || position < 0
                || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView competitorName;

        public ViewHolder(View contentView) {
            competitorName = (TextView) contentView.findViewById(R.id.oppo_competitor_name);
        }
    }
}

package com.elvania.crm.widget.swipeLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows are a content view as wide as given followed by an action view, in a
 * HorizontalScrollView: swiping a row to the left uncovers its actions. Rows of view type 1 take the
 * work-report-tips content layout. A tap on the content goes to the ItemClickListener.
 */
public abstract class SweepeViewAdapter<T> extends BaseAdapter {

    public interface ItemClickListener<T> {
        void onItemClick(View contentView, T data, int position);

        void onItemLongClick(View contentView, T data, int position);
    }

    protected List<T> items = new ArrayList<T>();
    protected Context mContext;
    protected ItemClickListener<T> itemCliclListener;
    private final int contentLayout;
    private final int actionLayout;
    private final int width;

    public SweepeViewAdapter(Context context, int contentLayout, int actionLayout, int width) {
        this.mContext = context;
        this.contentLayout = contentLayout;
        this.actionLayout = actionLayout;
        this.width = width;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public int getWorkreportTipsContentViewResourceId() {
        return contentLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HorizontalScrollView row = (HorizontalScrollView) convertView;
        if (row == null) {
            row = new HorizontalScrollView(mContext);
            row.setHorizontalScrollBarEnabled(false);
            LinearLayout container = new LinearLayout(mContext);
            container.setId(R.id.item_view_container);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View content = inflater.inflate(getItemViewType(position) == 1 ? getWorkreportTipsContentViewResourceId()
                    : contentLayout, container, false);
            content.getLayoutParams().width = width;
            container.addView(content);
            container.addView(inflater.inflate(actionLayout, container, false));
            row.addView(container);
        }
        row.scrollTo(0, 0);
        LinearLayout container = (LinearLayout) row.getChildAt(0);
        View content = container.getChildAt(0);
        setContentView(content, position, row);
        setTime((TextView) content.findViewById(R.id.tv_time), position, content);
        setActionView(container.getChildAt(1), position, row);
        return row;
    }

    /** Binds the row's content; the base wires its taps to the listener. */
    public void setContentView(View contentView, final int position, HorizontalScrollView hSView) {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCliclListener != null) {
                    itemCliclListener.onItemClick(v, items.get(position), position);
                }
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemCliclListener != null) {
                    itemCliclListener.onItemLongClick(v, items.get(position), position);
                }
                return true;
            }
        });
    }

    /** Shows or hides the row's time label. */
    protected void setTime(TextView time, int position, View contentView) {
    }

    /** Binds the row's actions. */
    protected void setActionView(View actionView, int position, HorizontalScrollView hSView) {
    }

    /** Binds a row of view type 1. */
    protected void setWorkreportTipsItem(View contentView, int position, HorizontalScrollView hSView) {
    }
}

package com.elvania.crm.widget.swipeLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list adapter whose row taps and long taps go to an ItemClickListener with the row's item.
 * Built with layouts, each row is a content view as wide as the row width followed by an action
 * view, inside a HorizontalScrollView: a swipe to the left uncovers the actions.
 */
public abstract class SwipeLayoutAdapter<T> extends BaseAdapter {

    public interface ItemClickListener<T> {
        void onItemClick(View contentView, T data, int position);

        void onItemLongClick(View contentView, T data, int position);
    }

    protected Context mContext;
    protected List<T> items = new ArrayList<T>();
    /** Raw, so a subclass may hand in a listener of its own row type. */
    @SuppressWarnings("rawtypes")
    protected ItemClickListener itemCliclListener;
    private int contentLayout;
    private int actionLayout;
    private int rowWidth;
    private final Set<Integer> checkedPositions = new HashSet<Integer>();

    public SwipeLayoutAdapter(List<T> items, ItemClickListener<T> itemClickListener) {
        this.itemCliclListener = itemClickListener;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public SwipeLayoutAdapter(Context context, int contentLayout, int actionLayout, int rowWidth) {
        this.mContext = context;
        this.contentLayout = contentLayout;
        this.actionLayout = actionLayout;
        this.rowWidth = rowWidth;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HorizontalScrollView row = (HorizontalScrollView) convertView;
        if (row == null) {
            row = new HorizontalScrollView(mContext);
            row.setHorizontalScrollBarEnabled(false);
            LinearLayout line = new LinearLayout(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View content = inflater.inflate(contentLayout, line, false);
            content.getLayoutParams().width = rowWidth;
            line.addView(content);
            line.addView(inflater.inflate(actionLayout, line, false));
            row.addView(line);
        }
        row.scrollTo(0, 0);
        LinearLayout line = (LinearLayout) row.getChildAt(0);
        setContentView(line.getChildAt(0), position, row);
        setActionView(line.getChildAt(1), position, row);
        return row;
    }

    /** Binds the row's content; the base wires its taps and shows its checked state. */
    public void setContentView(View contentView, int position, HorizontalScrollView parent) {
        contentView.setSelected(isChecked(position));
        bindClick(contentView, position);
    }

    /** Binds the row's actions. */
    public void setActionView(View actionView, int position, HorizontalScrollView parent) {
    }

    public boolean isChecked(int position) {
        return checkedPositions.contains(position);
    }

    public void setItemChecked(int position, boolean checked) {
        if (checked) {
            checkedPositions.add(position);
        } else {
            checkedPositions.remove(position);
        }
        notifyDataSetChanged();
    }

    public int getCheckedItemCount() {
        return checkedPositions.size();
    }

    /** Wires the row's taps to the listener. */
    @SuppressWarnings("unchecked")
    protected void bindClick(View row, final int position) {
        if (itemCliclListener == null) {
            return;
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCliclListener.onItemClick(v, getItem(position), position);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemCliclListener.onItemLongClick(v, getItem(position), position);
                return true;
            }
        });
    }
}

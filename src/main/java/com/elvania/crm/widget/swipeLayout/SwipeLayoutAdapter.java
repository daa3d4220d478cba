package com.elvania.crm.widget.swipeLayout;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose row taps and long taps go to an ItemClickListener with the row's item.
 */
public abstract class SwipeLayoutAdapter<T> extends BaseAdapter {

    public interface ItemClickListener<T> {
        void onItemClick(View contentView, T data, int position);

        void onItemLongClick(View contentView, T data, int position);
    }

    protected List<T> items = new ArrayList<T>();
    private final ItemClickListener<T> itemClickListener;

    public SwipeLayoutAdapter(List<T> items, ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
        setItems(items);
    }

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Wires the row's taps to the listener. */
    protected void bindClick(View row, final int position) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, getItem(position), position);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onItemLongClick(v, getItem(position), position);
                return true;
            }
        });
    }
}

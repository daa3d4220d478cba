package com.elvania.crm.widget.swipeLayout;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose row taps and long taps go to an ItemClickListener with the row's item.
 * Built with a content and an action layout, each row is a sideways scroll of the content (as wide
 * as given) followed by its actions, shown by swiping the row; rows can be checked for batch work,
 * and while any row is checked a tap checks or unchecks the row.
 */
public abstract class SwipeLayoutAdapter<T> extends BaseAdapter {

    public interface ItemClickListener<T> {
        void onItemClick(View contentView, T data, int position);

        void onItemLongClick(View contentView, T data, int position);
    }

    protected List<T> items = new ArrayList<T>();
    protected Context mContext;
    /** Raw, so a subclass may hand in a listener of its own row type. */
    @SuppressWarnings("rawtypes")
    protected ItemClickListener itemCliclListener;
    private int contentLayout;
    private int actionLayout;
    private int contentWidth;
    private final SparseBooleanArray checkedItems = new SparseBooleanArray();

    public SwipeLayoutAdapter(List<T> items, ItemClickListener<T> itemClickListener) {
        this.itemCliclListener = itemClickListener;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public SwipeLayoutAdapter(Context context, int contentLayout, int actionLayout, int contentWidth) {
        this.mContext = context;
        this.contentLayout = contentLayout;
        this.actionLayout = actionLayout;
        this.contentWidth = contentWidth;
    }

    public void setItemCliclListener(ItemClickListener itemClickListener) {
        this.itemCliclListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** Object, so an adapter may give its rows as another type. */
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
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = new HorizontalScrollView(mContext);
            row.setHorizontalScrollBarEnabled(false);
            LinearLayout line = new LinearLayout(mContext);
            View content = inflater.inflate(contentLayout, line, false);
            content.getLayoutParams().width = contentWidth;
            line.addView(content);
            line.addView(inflater.inflate(actionLayout, line, false));
            row.addView(line);
        }
        ViewGroup line = (ViewGroup) row.getChildAt(0);
        row.scrollTo(0, 0);
        setContentView(line.getChildAt(0), position, row);
        setActionView(line.getChildAt(1), position, row);
        return row;
    }

    /** Wires the row's taps: they check the row while any row is checked, else go to the listener. */
    @SuppressWarnings("unchecked")
    public void setContentView(View contentView, final int position, final HorizontalScrollView parent) {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCheckedItemCount() > 0) {
                    setItemChecked(position, !isChecked(position));
                } else if (itemCliclListener != null) {
                    itemCliclListener.onItemClick(v, getItem(position), position);
                }
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemCliclListener != null) {
                    itemCliclListener.onItemLongClick(v, getItem(position), position);
                }
                return true;
            }
        });
    }

    /** Fills and wires the row's actions. */
    public void setActionView(View actionView, int position, HorizontalScrollView parent) {
    }

    public boolean isChecked(int position) {
        return checkedItems.get(position);
    }

    public int getCheckedItemCount() {
        int count = 0;
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public void setItemChecked(int position, boolean checked) {
        checkedItems.put(position, checked);
        notifyDataSetChanged();
    }

    /** Puts an 11 dp bottom margin under each view (whose parent is a LinearLayout). */
    protected void setMarginBottom(View... views) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        for (View v : views) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.bottomMargin = (int) (11 * scale + 0.5f);
            v.setLayoutParams(params);
        }
    }

    /** Wires the row's taps to the listener. */
    @SuppressWarnings("unchecked")
    protected void bindClick(View row, final int position) {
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

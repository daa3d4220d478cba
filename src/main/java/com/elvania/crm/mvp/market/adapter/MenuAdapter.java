/*
 * Feeds a list of custom items into a swipe-menu RecyclerView. Items flagged with a swipe menu get
 * their own view type, and each row shows either a label with an optional touch handle or an
 * add-more link. On each bind the adapter hands its edit flag and both listeners to the holder.
 * The holder forwards touches on the handle with the row's current adapter position, and clicks on
 * the add-more link with no position.
 */
package com.elvania.crm.mvp.market.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.callback.OnItemClickListener;
import com.elvania.crm.mvp.market.callback.OnItemTouchListener;
import com.elvania.crm.widget.swipe.SwipeMenuAdapter;

import java.util.List;

public class MenuAdapter extends SwipeMenuAdapter<MenuAdapter.DefaultViewHolder> {
    public static final int VIEW_TYPE_MENU_NONE = 1;
    public static final int VIEW_TYPE_MENU_SINGLE = 2;
    private OnItemTouchListener mOnItemTouchListener;
    private OnItemClickListener mOnClickListener;
    private List<CustomItem> items;
    /**
     * When false, no row shows the handle icon.
     */
    private boolean isEdit;

    public MenuAdapter(List<CustomItem> titles, boolean isEdit) {
        this.items = titles;
        this.isEdit = isEdit;
    }


    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        mOnItemTouchListener = onItemTouchListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The per-item flag picks the type: swipe-menu items return 2, all others return 1.
        if (items.get(position).isHasSwipeMenu()) {
            return VIEW_TYPE_MENU_SINGLE;
        }
        return VIEW_TYPE_MENU_NONE;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflated against parent so layout params apply, but not attached to it.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.swap_recyleview_layout_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // The edit flag must be set before setData, which reads it. Listeners are reassigned on
        // every bind, so a recycled holder always uses the adapter's current ones.
        holder.setIsEdit(isEdit);
        holder.setOnItemTouchListener(mOnItemTouchListener);
        holder.setOnClickListener(mOnClickListener);
        holder.setData(items.get(position));
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener {
        TextView tvTitle;
        ImageView imageView;
        TextView tvContent;
        TextView tvAddMore;
        OnItemTouchListener mOnItemTouchListener;
        OnItemClickListener onClickListener;
        boolean isEdit;

        DefaultViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            imageView = itemView.findViewById(R.id.iv_icon);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvAddMore = itemView.findViewById(R.id.market_sign_add_more);
            // The holder registers itself as listener once; which callbacks it forwards to is
            // swapped on each bind.
            imageView.setOnTouchListener(this);
            tvAddMore.setOnClickListener(this);
        }

        void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
            this.mOnItemTouchListener = onItemTouchListener;
        }

        void setIsEdit(boolean flag) {
            isEdit = flag;
        }

        public void setOnClickListener(OnItemClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void setData(CustomItem info) {
            tvTitle.setText(info.getLable());
            // An id above 0 marks a normal row: the title shows, and the handle shows only if the
            // item has a swipe menu and edit mode is on. An id of 0 or less turns the row into the
            // add-more entry, with title and handle hidden.
            if (info.getId() > 0) {
                tvTitle.setVisibility(View.VISIBLE);
                if (info.isHasSwipeMenu() && isEdit) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                tvAddMore.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                tvAddMore.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch on the handle, even when no listener is set.
            if (mOnItemTouchListener != null) mOnItemTouchListener.onItemTouch(getAdapterPosition(), event);
            return true;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The callback receives no position, so it cannot tell which row's add-more link was
            // tapped.
            if (onClickListener != null)
                onClickListener.onItemClick();
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}

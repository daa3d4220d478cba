/*
 * Lists FilterItemValues in a RecyclerView as chips that are always selected, using the same cell
 * layout as the grid. A tap reports the chip's current adapter position to OnItemClick, and what
 * follows, such as removal, is left to the listener. setItems swaps the list and redraws.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvania.crm.data.model.customer.FilterItemValue;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked values of a filter group as a row of chips; a tap on a chip is handed to OnItemClick.
 */
public class FilterItemRecyclerAdapter extends RecyclerView.Adapter<FilterItemRecyclerAdapter.Holder> {

    public interface OnItemClick {
        void onItemClick(int position);
    }

    private final Context context;
    private final OnItemClick onItemClick;
    private List<FilterItemValue> items = new ArrayList<FilterItemValue>();

    public FilterItemRecyclerAdapter(Context context, OnItemClick onItemClick) {
        this.context = context;
        this.onItemClick = onItemClick;
    }

    public void setItems(List<FilterItemValue> items) {
        this.items = items == null ? new ArrayList<FilterItemValue>() : items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.filter_value_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getLabel());
        // Always selected; isChecked is not read here.
        holder.itemView.setSelected(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the tap happens, not taken from the bind, so it
                // still points at the right item after inserts or removals. While a change is
                // pending it can be RecyclerView.NO_POSITION (-1), which the listener receives as
                // it is.
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}

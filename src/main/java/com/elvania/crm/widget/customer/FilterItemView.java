/*
 * Renders one filter group as a collapsible header, a grid of all its values and a horizontal
 * strip of the chosen ones. Grid taps toggle the FilterItemValue objects from FilterItem.getItems
 * and add or remove them in selectedItems, the list given to the strip adapter; strip taps remove
 * by strip position. After each change refreshAndCheckDatas sets the group's itemChecked flag
 * (true when any grid value is checked) and redraws both adapters. The group's own checked flag
 * records whether the content is expanded, and opening it notifies the open listener.
 */
package com.elvania.crm.widget.customer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.adapter.customer.FilterItemGridAdapter;
import com.elvania.crm.adapter.customer.FilterItemRecyclerAdapter;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;

import java.util.ArrayList;
import java.util.List;

public class FilterItemView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        FilterItemRecyclerAdapter.OnItemClick
{
    private GridView gridView;
    
    private FilterItem item;
    
    private FilterItemGridAdapter mAdapter;
    
    private FilterItemRecyclerAdapter recyclerAdapter;
    
    /**
     * Values shown in the strip, in the order they were added; strip taps index into it by
     * position, so it must stay in step with what the strip shows.
     */
    private List<FilterItemValue> selectedItems = new ArrayList<FilterItemValue>();
    
    private TextView tvName;
    
    private View content;
    
    private RecyclerView rView;
    
    private ImageView ivTag;

    /**
     * Saved values that replace the collected selection when this is task group 0.
     */
    private List<FilterItemValue> progressItems;

    /**
     * Saved values that replace the collected selection when this is task group 1.
     */
    private List<FilterItemValue> priorityItems;

    /**
     * Position of this group in the panel, set by readSaveFilter.
     */
    private int groupIndex;

    private boolean isTask;    
    
    public FilterItemView(Context context)
    {
        super(context);
        init();
    }
    
    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.filter_item, this);
        gridView = (GridView)findViewById(R.id.filter_item_gridview);
        tvName = (TextView)findViewById(R.id.filter_item_name);
        content = findViewById(R.id.filter_item_content);
        ivTag = (ImageView)findViewById(R.id.filter_item_tag);
        rView = (RecyclerView)findViewById(R.id.filter_item_recyclerView);
        // The strip of chosen values scrolls sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rView.setLayoutManager(layoutManager);
        
        // The header toggles the group open or closed.
        findViewById(R.id.filter_item_head).setOnClickListener(this);
        
        mAdapter = new FilterItemGridAdapter(getContext());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        
        recyclerAdapter = new FilterItemRecyclerAdapter(getContext(), this);
        rView.setAdapter(recyclerAdapter);
    }
    
    /**
     * For task filters, readSaveFilter must run first, because setSelectedItems reads isTask and
     * groupIndex.
     */
    public void setValue(FilterItem item)
    {
        this.item = item;
        mAdapter.setItems(item.getItems());
        tvName.setText(item.getLabel());
        // Expands or collapses from the group's checked flag, which FilterView.setData sets to
        // true, so rows built there start open.
        showOrHideContent(item.isChecked());
        setSelectedItems();
    }

    /**
     * groupIndex is this group's position in the panel. For tasks, position 0 shows
     * progressItems, position 1 shows priorityItems, and later positions keep their checked
     * values.
     */
    public void readSaveFilter(List<FilterItemValue> progressItems,
            List<FilterItemValue> priorityItems, boolean isTask, int groupIndex)
    {
        this.progressItems = progressItems;
        this.priorityItems = priorityItems;
        this.isTask = isTask;
        this.groupIndex = groupIndex;
    }
    
    private void setSelectedItems()
    {
        // Without an item or value list the strip is left as it was.
        if (item == null || item.getItems() == null)
        {
            return;
        }
        
        if (selectedItems != null)
        {
            // Cleared so a repeated setValue does not add the same values twice.
            selectedItems.clear();
        }
        
        // Collects checked values in grid order.
        for (int i = 0; i < item.getItems().size(); i++)
        {
            if (item.getItems().get(i).isChecked())
            {
                selectedItems.add(item.getItems().get(i));
            }
        }
        
        recyclerAdapter.setItems(selectedItems);

        // Groups 0 and 1 of a task filter swap in the saved progress or priority values;
        // groupIndex 2 or more keeps the checked values collected above.
        if (isTask)
        {
            if (groupIndex == 0)
            {
                // 进度
                selectedItems.clear();
                for (FilterItemValue fiv : progressItems) {
                    selectedItems.add(fiv);
                }
            }
            else if (groupIndex == 1)
            {
                // 优先级
                selectedItems.clear();
                for (FilterItemValue fiv : priorityItems) {
                    selectedItems.add(fiv);
                }
            }
            // The saved lists only fill the strip and do not change the grid values' flags, so
            // itemChecked is still computed from the grid.
            refreshAndCheckDatas();
        }
    }
    
    /**
     * Expands the group, unchecks every value and empties the strip, leaving itemChecked false.
     */
    public void reset()
    {
        if (item == null)
        {
            return;
        }
        
        // Opening fires the open listener, so resetting the last group of a FilterView also
        // scrolls the panel to the bottom.
        showOrHideContent(true);
        
        List<FilterItemValue> items = item.getItems();
        
        if (items != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                items.get(i).setChecked(false);
            }
        }
        
        if (selectedItems != null)
        {
            selectedItems.clear();
        }
        
        refreshAndCheckDatas();
    }
    
    /**
     * Needs setValue to have run, since item is read without a null check. Example: values A
     * unchecked and B checked give itemChecked true; after reset all are unchecked and it becomes
     * false.
     */
    private void refreshAndCheckDatas()
    {
        if (item.getItems() == null)
        {
            return;
        }
        
        boolean isItemChecked = false;
        for (int i = 0; i < item.getItems().size(); i++)
        {
            if (item.getItems().get(i).isChecked())
            {
                isItemChecked = true;
            }
        }
        
        item.setItemChecked(isItemChecked);
        mAdapter.notifyDataSetChanged();
        recyclerAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onClick(View v)
    {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId())
        {
            case R.id.filter_item_head:
                showOrHideContent();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    /**
     * Keeps the group's checked flag, content visibility and arrow icon in step; only opening
     * notifies the listener.
     */
    private void showOrHideContent(boolean show)
    {
        item.setChecked(show);
        if (show)
        {
            content.setVisibility(View.VISIBLE);
            ivTag.setImageResource(R.mipmap.filter_up);
            if (listener != null) 
            {
                listener.onOpen();
            }
        }
        else
        {
            content.setVisibility(View.GONE);
            ivTag.setImageResource(R.mipmap.filter_down);
        }
    }
    
    /**
     * Flips between open and closed using the group's checked flag.
     */
    private void showOrHideContent()
    {
        if (item.isChecked())
        {
            item.setChecked(false);
            showOrHideContent(false);
        }
        else
        {
            item.setChecked(true);
            showOrHideContent(true);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        if (item != null)
        {
            // The grid adapter was filled from item.getItems() in setValue, so position picks the
            // tapped grid cell.
            List<FilterItemValue> items = mAdapter.getItems();
            if (items != null)
            {
                FilterItemValue value = items.get(position);
                // Toggle: a checked value leaves the strip, an unchecked one joins its end.
                if (value.isChecked())
                {
                    selectedItems.remove(value);
                    value.setChecked(false);
                }
                else
                {
                    selectedItems.add(value);
                    value.setChecked(true);
                }
                // Radio groups keep only the tapped value: with B checked, tapping C checks C and
                // unchecks and removes B; tapping the checked value leaves none checked.
                if (item.isRadio())
                {
                    for (int i = 0; i < items.size(); i++)
                    {
                        if (i != position)
                        {
                            items.get(i).setChecked(false);
                            selectedItems.remove(items.get(i));
                        }
                    }
                }
            }
            refreshAndCheckDatas();
        }
        NBSEventTraceEngine.onItemClickExit();
    }
    
    @Override
    public void onItemClick(int position)
    {
        // A strip tap unchecks the value at that strip position, removes it, then redraws both
        // lists so the grid reflects the change.
        if (selectedItems != null)
        {
            selectedItems.get(position).setChecked(false);
            selectedItems.remove(position);
            refreshAndCheckDatas();
        }
    }
    
    /**
     * FilterView sets this only on its last group, to scroll the panel to the bottom when that
     * group opens.
     */
    private OnOpenListener listener;

    public interface OnOpenListener 
    {
        void onOpen();
    }
    
    public void setOnOpenListener(OnOpenListener listener) 
    {
        this.listener = listener;
    }
}

/*
 * Builds the filter panel body: a scrolling column with one FilterItemView per FilterItem, plus
 * reset and confirm buttons. readSaveFilter stores saved task choices, which setData passes to
 * each new row together with the row's index. setData also marks every group expanded and
 * precomputes whether any of its values is checked before appending the row. Reset clears every
 * row, while confirm only notifies the OnSureClickListener.
 */
package com.elvania.crm.widget.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout implements View.OnClickListener
{
    private List<FilterItem> items;
    
    private LinearLayout contentLayout;
    
    private TextView tvReset, tvSure;
    
    /**
     * Rows built by setData, in group order; reset walks this list.
     */
    private List<FilterItemView> views;
    
    private OnSureClickListener listener;
    
    /**
     * Saved task values passed to every row; only the row at index 0 uses them.
     */
    private List<FilterItemValue> progressItems;

    /**
     * Saved task values passed to every row; only the row at index 1 uses them.
     */
    private List<FilterItemValue> priorityItems;
    
    private boolean isTask;

    private Context mContext;
    
    public FilterView(Context context)
    {
        super(context);
        init(context, null);
    }
    
    public FilterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }
    
    private ScrollView scrollView;
    
    private void init(Context context, AttributeSet attrs)
    {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.customer_list_filter, this);
        tvReset = (TextView)findViewById(R.id.filter_reset);
        tvSure = (TextView)findViewById(R.id.filter_sure);
        tvReset.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        contentLayout = (LinearLayout)findViewById(R.id.filter_content);
        // Looked up with an id from a different R class than the other views in this layout.
        scrollView = (ScrollView)findViewById(im.quar.autolayout.R.id.scrollView);
        views = new ArrayList<FilterItemView>();
    }
    
    public void setListener(OnSureClickListener listener)
    {
        this.listener = listener;
    }
    
    public void readSaveFilter(List<FilterItemValue> proValues, List<FilterItemValue> priValues,
            boolean isTask)
    {
        this.progressItems = proValues;
        this.priorityItems = priValues;
        this.isTask = isTask;
    }
    
    public void setData(List<FilterItem> items)
    {
        // Null or empty input leaves the current rows and items untouched.
        if (items == null || items.size() == 0)
        {
            return;
        }
        
        this.items = items;
        
        for (int i = 0; i < items.size(); i++)
        {
            FilterItem item = items.get(i);
            // Every group starts expanded, since FilterItemView uses this flag for its content
            // visibility.
            item.setChecked(true);
            List<FilterItemValue> itemValues = item.getItems();
            boolean isItemChecked = false;
            // Same any-value-checked rule as FilterItemView.refreshAndCheckDatas, computed here
            // before the row exists.
            for (int j = 0; j < itemValues.size(); j++)
            {
                if (itemValues.get(j).isChecked())
                {
                    isItemChecked = true;
                }
            }
            
            item.setItemChecked(isItemChecked);
            
            FilterItemView v = new FilterItemView(getContext());
            views.add(v);
            // The index becomes the group's groupIndex. For task filters, group 0 shows progress
            // and group 1 shows priority.
            v.readSaveFilter(progressItems, priorityItems, isTask, i);
            v.setValue(item);
            // Rows are appended after any already in contentLayout; only updateData removes old
            // ones first.
            contentLayout.addView(v);
            
            // 展开最后一项时滚动到底部
            if (i == items.size() - 1)
            {
                // Only the last row gets the listener. The scroll is posted so it runs after the
                // expanded content has been laid out and fullScroll sees the new height.
                v.setOnOpenListener(new FilterItemView.OnOpenListener()
                {
                    @Override
                    public void onOpen()
                    {
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }
        }
    }
    
    public void updateData(List<FilterItem> items)
    {
        // Clears both the on-screen rows and the views list so reset only reaches the new rows.
        // With a null or empty list the panel ends up with no rows while items keeps the previous
        // list.
        contentLayout.removeAllViews();
        if (views == null)
        {
            views = new ArrayList<FilterItemView>();
        }
        else
        {
            views.clear();
        }
        setData(items);
    }
    
    @Override
    public void onClick(View v)
    {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId())
        {
            case R.id.filter_reset:
                reset();
                break;
            case R.id.filter_sure:
                sure();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    /**
     * Each row expands, unchecks its values and clears its strip; nothing is reported until
     * confirm.
     */
    private void reset()
    {
        if (views != null)
        {
            for (FilterItemView v : views)
            {
                v.reset();
            }
        }
    }
    
    public void sure()
    {
        // Requires a listener; FilterAndSortView registers itself in its init.
        listener.onSureClick(this);
    }
    
    public interface OnSureClickListener
    {
        void onSureClick(FilterView filterView);
    }
    
}

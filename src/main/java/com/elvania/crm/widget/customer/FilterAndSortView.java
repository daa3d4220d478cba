/*
 * Hosts a drop-down popup that holds a sort list and a filter panel over a shade, and the show
 * methods keep at most one panel open at a time. Callers fill it with setData (and readSaveFilter
 * for saved task choices first), then open panels with showOrDismissSortList or
 * showOrDismissFilterView. A shade tap, a sort pick or a filter confirm all end in dismissContent,
 * which hides the visible panel and reports it to the dismiss listener with index 1 for the sort
 * list and 0 for the filter panel. Sort picks and confirmed filters go out through the choose
 * listener; the filter result is the FilterItem list from setData, whose values the panel marks
 * checked in place.
 */
package com.elvania.crm.widget.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.adapter.customer.SortListAdapter;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.SortItem;

import java.util.List;

public class FilterAndSortView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        FilterView.OnSureClickListener
{
    /**
     * Sort rows shared with the adapter; their checked flags mark the current sort, and each new
     * pick leaves exactly the picked row checked.
     */
    private List<SortItem> sortItems;
    
    /**
     * Filter groups from setData, reported as they are on confirm, with the values' checked flags
     * as the panel rows left them.
     */
    private List<FilterItem> filterItems;
    
    private Context mContext;
    
    /**
     * Dimming layer shown behind whichever panel is open; a tap on it closes that panel.
     */
    private View shadeView;
    
    private ListView sortListView;
    
    private FilterView filterView;
    
    private SortListAdapter mAdapter;
    
    private OnDismissListener onDismissListener;
    
    private OnChooseListener onChooseListener;
    
    private ViewGroup filterContent;
    
    public FilterAndSortView(Context context)
    {
        super(context);
        mContext = context;
        init();
    }
    
    public FilterAndSortView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        init();
    }
    
    private void init()
    {
        // Inflates the popup layout into this view itself, so the findViewById calls below search
        // that inflated tree.
        LayoutInflater.from(mContext).inflate(R.layout.layout_filter_popup, this);
        sortListView = (ListView)findViewById(R.id.filter_popupu_list);
        filterView = (FilterView)findViewById(R.id.filter_popupu_filter);
        shadeView = findViewById(R.id.filter_popupu_shade);
        shadeView.setOnClickListener(this);
        sortListView.setOnItemClickListener(this);
        mAdapter = new SortListAdapter(mContext);
        sortListView.setAdapter(mAdapter);
        // Makes this view receive the filter panel's confirm click, handled in onSureClick.
        filterView.setListener(this);
        filterContent = (ViewGroup)findViewById(R.id.filter_content);
    }
    
    public void readSaveFilter(List<FilterItemValue> proValues, List<FilterItemValue> priValues,
            boolean isTask)
    {
        // Only forwards the saved task choices; FilterView applies them when it builds group rows
        // in setData, so call this before setData or updateData.
        filterView.readSaveFilter(proValues, priValues, isTask);
    }
    
    public void setData(List<SortItem> sortItems, List<FilterItem> filterItems)
    {
        this.filterItems = filterItems;
        this.sortItems = sortItems;
        // FilterView.setData appends group rows without clearing earlier ones; updateData is the
        // path that clears first.
        filterView.setData(this.filterItems);
        mAdapter.setItems(this.sortItems);
        mAdapter.notifyDataSetChanged();
    }
    
    public void updateData(List<FilterItem> filterItems)
    {
        // Only the panel's rows are rebuilt; the filterItems field keeps the list from setData,
        // and that field is what onSureClick reports.
        filterView.updateData(filterItems);
    }
    
    public void setOnDismissListener(OnDismissListener onDismissListener)
    {
        this.onDismissListener = onDismissListener;
    }
    
    public void setOnChooseListener(OnChooseListener onChooseListener)
    {
        this.onChooseListener = onChooseListener;
    }
    
    @Override
    public void onClick(View v)
    {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId())
        {
            case R.id.filter_popupu_shade:
                dismissContent();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    /**
     * sortitems的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Tapping the row that is already checked only closes the list and does not notify the
        // choose listener.
        if (sortItems.get(position).isChecked())
        {
            dismissContent();
        }
        else
        {
            // Unchecks every other row: with rows 0 to 2 and row 0 checked, tapping row 2 leaves
            // only row 2 checked.
            for (int i = 0; i < sortItems.size(); i++)
            {
                if (position == i)
                {
                    sortItems.get(i).setChecked(true);
                }
                else
                {
                    sortItems.get(i).setChecked(false);
                }
            }
            sortItems.get(position).setChecked(true);
            // Redraws the list so the new checkmark shows, then reports position and row to the
            // choose listener, which must be set by then.
            mAdapter.notifyDataSetChanged();
            onChooseListener.onItemClickListener(position, sortItems.get(position));
            dismissContent();
        }
        NBSEventTraceEngine.onItemClickExit();
    }
    
    /**
     * 关闭弹出界面
     */
    public void dismissContent()
    {
        // The shade hides even when neither panel is visible; in that case no dismiss callback
        // fires.
        shadeView.setVisibility(View.GONE);
        // Exactly one branch runs, so one close reports one index; this requires a dismiss
        // listener to be set.
        if (sortListView.getVisibility() == View.VISIBLE)
        {
            sortListView.setVisibility(View.GONE);
            onDismissListener.onDismiss(this, 1);
        }
        else if (filterView.getVisibility() == View.VISIBLE)
        {
            filterView.setVisibility(View.GONE);
            onDismissListener.onDismiss(this, 0);
        }
    }
    
    /**
     * 显示或隐藏排序界面
     * 
     * @return boolean
     */
    public boolean showOrDismissSortList()
    {
        // Returns true only when this call opened the list; false means it was open and is now
        // closed.
        boolean isShow = false;
        if (sortListView.getVisibility() == View.VISIBLE)
        {
            dismissContent();
        }
        else
        {
            // Closes the filter panel directly instead of through dismissContent so the shade
            // stays up, while still reporting index 0 to the dismiss listener.
            if (filterView.getVisibility() == View.VISIBLE)
            {
                filterView.setVisibility(View.GONE);
                onDismissListener.onDismiss(this, 0);
            }
            shadeView.setVisibility(View.VISIBLE);
            show(sortListView);
            sortListView.setVisibility(View.VISIBLE);
            isShow = true;
        }
        return isShow;
    }
    
    /**
     * 显示或隐藏筛选界面
     * 
     * @return boolean
     */
    public boolean showOrDismissFilterView()
    {
        // Same pattern as showOrDismissSortList with the panels swapped: an open sort list is
        // closed with index 1 before the filter panel opens.
        boolean isShow = false;
        if (filterView.getVisibility() == View.VISIBLE)
        {
            dismissContent();
        }
        else
        {
            if (sortListView.getVisibility() == View.VISIBLE)
            {
                sortListView.setVisibility(View.GONE);
                onDismissListener.onDismiss(this, 1);
            }
            shadeView.setVisibility(View.VISIBLE);
            show(filterView);
            filterView.setVisibility(View.VISIBLE);
            isShow = true;
        }
        return isShow;
    }
    
    private void show(View v)
    {
        // Loads a fresh push-in animation on each call and plays it on the panel being opened.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_top_in);
        v.startAnimation(animation);
    }
    
    /**
     * index tells which panel closed: 1 for the sort list, 0 for the filter panel.
     */
    public interface OnDismissListener
    {
        void onDismiss(FilterAndSortView parent, int index);
    }
    
    public interface OnChooseListener
    {
        void onItemClickListener(int position, SortItem sortItem);
        
        /**
         * Receives the filter groups with their values' checked flags as the panel left them.
         */
        void onFilterClickListener(List<FilterItem> filterItems);
    }
    
    class AnimationL implements Animation.AnimationListener
    {
        View v;
        
        int flag;
        
        public AnimationL(View v, int flag)
        {
            this.v = v;
            this.flag = flag;
        }
        
        @Override
        public void onAnimationStart(Animation animation)
        {
        }
        
        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (flag == 1)
            {
                v.setVisibility(View.GONE);
            }
        }
        
    }
    
    // 筛选点击事件
    @Override
    public void onSureClick(FilterView filterView)
    {
        // Closing first means the dismiss callback with index 0 runs before the filter choice is
        // reported.
        dismissContent();
        if (onChooseListener != null)
        {
            onChooseListener.onFilterClickListener(filterItems);
        }
    }
    
}

/*
 * Shows employees as a grid of avatar cells in a RecyclerView and passes taps on to one item-click
 * listener. The adapter keeps its own copy of the list. Each bound cell carries its employee in
 * the view tag, and the single click handler registered on every cell reads that tag and hands it
 * on.
 */
package com.elvania.crm.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;

import im.quar.autolayout.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Filled only by copying from callers; getItems hands out this same instance.
     */
    private ArrayList<Employee> items = new ArrayList<Employee>();
    private Activity activity;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public ContactsRecyclerAdapter(Activity activity, ArrayList<Employee> dataList) {
        this.activity = activity;

        this.items.clear();
        if (dataList != null) {
            this.items.addAll(dataList);
        }
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        /**
         * Receives the tapped cell and the employee stored in its tag.
         */
        void onItemClick(View view, Employee data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Replaces the contents with a copy of dataList (null empties it) and redraws the whole grid.
     */
    public void setItems(ArrayList<Employee> dataList) {
        this.items.clear();
        if (dataList != null) {
            this.items.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public List<Employee> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        //将数据保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(items.get(position));

        Employee emp = items.get(position);

        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.icon);
        TextView header = (TextView) holder.itemView.findViewById(com.isales.saas.crm.R.id.header);

        // The icon is loaded only with a non-null id and a non-empty display name; otherwise the
        // icon and header views keep whatever they last showed.
        if (emp.getId() != null && StringUtils.hasLength(emp.getDisplayName())) {
            UserIconUtil.getUserIcon(emp.getId(), emp.getDisplayName(), icon, header);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View v = LayoutInflater.from(activity).inflate(com.isales.saas.crm.R.layout.contacts_gridview_item, null);
        MyViewHolder vh = new MyViewHolder(v);

        //将创建的View注册点击事件
        v.setOnClickListener(this);

        return vh;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            default:
                // With no listener set, taps are ignored.
                if (mOnItemClickListener != null) {
                    //注意这里使用getTag方法获取数据
                    mOnItemClickListener.onItemClick(v, (Employee) v.getTag());
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

}

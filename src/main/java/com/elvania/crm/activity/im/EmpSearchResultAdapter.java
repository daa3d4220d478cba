/*
 * Lists employees found by an IM search and colours the search keyword inside each name. In ALL
 * mode at most three rows are shown, while any other mode shows every item. setItems and
 * setKeyword only replace the fields, so the caller must call notifyDataSetChanged to redraw. Rows
 * reuse the recent-conversation layout with its content area hidden.
 */
package com.elvania.crm.activity.im;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.util.UserIconUtil;

import java.util.List;
import java.util.Locale;

public class EmpSearchResultAdapter extends BaseAdapter {

    private List<Employee> items;
    private Context context;
    private IMSearchActivity.SearchMode mode;
    private String keyword;

    public void setItems(List<Employee> items) {
        this.items = items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public EmpSearchResultAdapter(Context context, List<Employee> items, IMSearchActivity.SearchMode mode, String keyword) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (items != null) {
           // For example, 10 items in ALL mode give 3 rows, 2 items give 2, and 10 items in
           // another mode give 10. Null items give 0.
           size = (mode == IMSearchActivity.SearchMode.ALL && items.size() > 3) ? 3 : items.size();
        }
        return size;
    }

    @Override
    public Employee getItem(int position) {
        // There is no bounds check, so the position must be below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Recycles row views and keeps their looked-up children in a ViewHolder tag, so
        // findViewById runs once per row view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.im_recent_conversation_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Employee employee = getItem(position);
        UserIconUtil.displayUserIcon(employee.getId(), viewHolder.icon, true);
        // The keyword is found case aside; keyword must not be null here.
        String name = employee.getDisplayName();
        // Matching ignores case, but the span is applied to the original name. For example, "Anna
        // Lee" with keyword "lee" gives index 5 and colours characters 5 to 8.
        int index = name.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()));
        SpannableString sp = new SpannableString(name);
        // 关键字不在名字中时不高亮
        if (index >= 0) {
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_blue)), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.name.setText(sp);

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        LinearLayout contentArea;

        ViewHolder(View convertView) {
            icon = (ImageView)convertView.findViewById(R.id.conversation_image);
            name = (TextView)convertView.findViewById(R.id.conversation_name);
            contentArea = (LinearLayout)convertView.findViewById(R.id.ll_content_area);
            // Hidden so that the shared row layout shows only the icon and the name.
            contentArea.setVisibility(View.GONE);
        }
    }
}

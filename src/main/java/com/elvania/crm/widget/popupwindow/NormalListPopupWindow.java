/*
 * Builds a popup list from PopModel rows. The popup's content is common_pop_list inflated without
 * a parent, and its ListView gets an adapter that reads models by position. The constructor is
 * package-private, so popups are made through PopupWindowFactory in the same package. setCurrent
 * switches the list to single choice before checking a row.
 */
package com.elvania.crm.widget.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.crm.data.model.PopModel;
import com.isales.saas.crm.R;

import java.util.List;

/**
 * A popup list of PopModel rows; each row view carries its PopModel under the tag
 * R.id.ll_common_pop.
 */
public class NormalListPopupWindow extends PopupWindow {

    private final ListView listView;

    /**
     * The popup wraps its content in both directions and is focusable (the last argument).
     */
    NormalListPopupWindow(Context context, final List<PopModel> models) {
        super(LayoutInflater.from(context).inflate(R.layout.common_pop_list, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView = (ListView) getContentView().findViewById(R.id.common_pop_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The list is read directly, so its current size is the row count.
                return models.size();
            }

            @Override
            public PopModel getItem(int position) {
                return models.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled; title, icon and tag are set on every call, so a reused row
                // keeps nothing from its previous model.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pop_item, parent, false);
                }
                PopModel model = getItem(position);
                TextView title = (TextView) convertView.findViewById(R.id.common_pop_title);
                title.setText(model.getTitle());
                // Puts the icon on the left; an iconRes of 0 shows no icon.
                title.setCompoundDrawablesWithIntrinsicBounds(model.getIconRes(), 0, 0, 0);
                // A click listener can read the row's model back from the clicked view with this
                // key.
                convertView.setTag(R.id.ll_common_pop, model);
                return convertView;
            }
        });
    }

    /** Marks the row of the current choice. */
    void setCurrent(int position) {
        // setItemChecked has no effect under the default CHOICE_MODE_NONE, so the mode is set
        // first.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(position, true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}

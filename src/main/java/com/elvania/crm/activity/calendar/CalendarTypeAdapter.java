/*
 * Binds a list of calendar tags to swipeable rows and keeps a working selection of them, in one of
 * three modes chosen at construction. In set mode a row tap or the swiped edit action opens the
 * tag editor, and the delete action asks for confirmation before a server call. In select mode a
 * row tap toggles the tag in selectedTags. The three-tag cap applies except in the CUSTOMER and
 * TRAIL modules. A successful delete removes the tag from every list the adapter holds, redraws
 * the rows, and tells the hosting activity through a field and a local broadcast.
 */
package com.elvania.crm.activity.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.activity.BaseActivity;
import com.elvania.crm.activity.tag.TagCreateActivity;
import com.elvania.crm.activity.tag.TagManagerActivity;
import com.elvania.crm.data.constant.Common.Module;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class CalendarTypeAdapter extends SwipeLayoutAdapter
{
    /**
     * Mode values for type: SET wires the edit and delete actions, SELECT shows a check icon that
     * toggles selection, and PREVIEW only displays the tag.
     */
    public static final int TYPE_TAG_SET = 1;
    public static final int TYPE_TAG_SELECT = 2;
    public static final int TYPE_TAG_PREVIEW = 3;

    private FragmentActivity activity;
    private int type;
    private Module module;
    /**
     * allTags alone drives getCount and getItem. tags is the caller's list, and this adapter
     * changes it only when a delete succeeds.
     */
    private ArrayList<CalendarType> allTags;
    private ArrayList<CalendarType> tags;

    /**
     * getSelectedTags hands out this live list, so later toggles show through to whoever holds it.
     */
    private ArrayList<CalendarType> selectedTags;

    public CalendarTypeAdapter(FragmentActivity activity, int type, Module module, ArrayList<CalendarType> allTags, ArrayList<CalendarType> tags)
    {
        // Only set mode gets the layout that holds the edit and delete buttons. The other modes
        // get a plain frame layout. The window width is passed as the last argument.
        super(activity, R.layout.tag_item, type == TYPE_TAG_SET ? R.layout.tag_action : R.layout.frame_layout, DisplayUtil.getWindowWidth());
        this.activity = activity;
        this.type = type;
        this.module = module;
        this.allTags = allTags;
        this.tags = tags;
        // selectedTags starts as a shallow copy of tags, so toggling leaves the caller's list
        // alone. When tags is null, selectedTags starts empty.
        selectedTags = tags != null ? (ArrayList<CalendarType>) tags.clone() : new ArrayList<CalendarType>();
    }

    /**
     * Rows are not redrawn here; the caller must call notifyDataSetChanged.
     */
    public void setAllTags(ArrayList<CalendarType> allTags)
    {
        this.allTags = allTags;
    }

    /**
     * Each tag is added in turn until one is refused. For example, with two already selected in a
     * capped module and three passed in, the first is added, the second is refused with a toast,
     * and the third is never tried.
     */
    public void selectTag(ArrayList<CalendarType> tags)
    {
        if (tags != null)
        {
            // stops at the first tag that could not be selected
            for (CalendarType tag : tags)
            {
                if (!selectTag(tag))
                {
                    return;
                }
            }
        }
    }

    /**
     * Returns true only when the tag was appended. A null tag returns false with no toast.
     * contains is not checked, so a tag already selected is added a second time.
     */
    public boolean selectTag(CalendarType tag)
    {
        boolean isSelect = false;
        if (tag != null)
        {
            if (isTagCountUnlimited())
            {
                selectedTags.add(tag);
                isSelect = true;
            }
            else if (selectedTags.size() < 3)
            {
                selectedTags.add(tag);
                isSelect = true;
            }
            else
            {
                Utils.showToast("最多只能选择三个标签");
            }
        }
        return isSelect;
    }

    public ArrayList<CalendarType> getSelectedTags()
    {
        return selectedTags;
    }

    @Override
    public int getCount()
    {
        // A null allTags shows as zero rows, so getItem is not reached for it through the list.
        return allTags != null ? allTags.size() : 0;
    }

    @Override
    public CalendarType getItem(int position)
    {
        return allTags.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are positions, so they shift when a tag is deleted.
        return position;
    }

    @Override
    public void setContentView(View contentView, final int position, HorizontalScrollView parent)
    {
        CalendarType tag = getItem(position);
        if (tag != null)
        {

            ImageView ivColor = (ImageView) contentView.findViewById(R.id.iv_color);
            // A missing colour or one that is not six characters long is written back onto the tag
            // model itself as white.
            if (tag.getColor() == null || tag.getColor().length() != 6)
            {
                tag.setColor("ffffff");
            }
            GradientDrawable myGrad = (GradientDrawable) ivColor.getBackground();
            // The stored six hex digits get a leading hash, so "ff0000" is parsed as "#ff0000".
            myGrad.setColor(Color.parseColor("#" + tag.getColor()));
            myGrad.setCornerRadius(DisplayUtil.dip2px(2));

            TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
            tvName.setText(tag.getName());

            ImageView ivSelect = (ImageView) contentView.findViewById(R.id.iv_select);
            switch (type)
            {
            case TYPE_TAG_SET:
                ivSelect.setVisibility(View.GONE);
                contentView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        toEditTag(position);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                break;
            case TYPE_TAG_SELECT:
                ivSelect.setVisibility(View.VISIBLE);
                // The icon is recomputed from selectedTags on each bind, matching tags by equals.
                if (selectedTags.contains(tag))
                {
                    ivSelect.setImageResource(R.mipmap.checked);
                }
                else
                {
                    ivSelect.setImageResource(R.mipmap.unchecked);
                }
                // A new listener per bind holds this row's own icon and tag, so a reused view
                // never toggles a previous tag.
                contentView.setOnClickListener(new OnSelcetListener(ivSelect, tag));
                break;
            case TYPE_TAG_PREVIEW:
                ivSelect.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Handles select-mode taps. It updates selectedTags and the icon it was given directly,
     * without redrawing the list.
     */
    private class OnSelcetListener implements View.OnClickListener
    {
        private ImageView ivSelect;
        private CalendarType tag;

        public OnSelcetListener(ImageView ivSelect, CalendarType tag)
        {
            this.ivSelect = ivSelect;
            this.tag = tag;
        }

        @Override
        public void onClick(View v)
        {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // A selected tag is removed unconditionally. An unselected one is added only under the
            // same cap that selectTag applies.
            if (selectedTags.contains(tag))
            {
                selectedTags.remove(tag);
                ivSelect.setImageResource(R.mipmap.unchecked);
            }
            else
            {
                if (isTagCountUnlimited())
                {
                    selectedTags.add(tag);
                    ivSelect.setImageResource(R.mipmap.checked);
                }
                else if (selectedTags.size() < 3)
                {
                    selectedTags.add(tag);
                    ivSelect.setImageResource(R.mipmap.checked);
                }
                else
                {
                    Utils.showToast("最多只能选择三个标签");
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Shows a confirmation dialog and deletes only when the confirm button is pressed. The result
     * is always true.
     */
    private boolean showDeleteDialog(final int position)
    {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessageText(activity.getString(R.string.task_tag_delete));
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(activity.getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The tag is looked up by position when confirm is pressed, not when the row was
                // bound.
                deleteTag(getItem(position));
                confirmDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        confirmDialog.show();
        return true;
    }

    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView parent)
    {
        if (actionView != null)
        {
            View edit = actionView.findViewById(R.id.tv_edit);
            View delete = actionView.findViewById(R.id.tv_delete);
            if (edit != null && delete != null)
            {
                edit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        toEditTag(position);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        showDeleteDialog(position);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Passes the module and the tag at this position to TagCreateActivity. The reply goes to the
     * activity's onActivityResult under request code 1, not to this adapter.
     */
    private void toEditTag(final int position)
    {
        final Intent intent = new Intent(activity, TagCreateActivity.class);
        intent.putExtra("requestCode", 1);
        intent.putExtra("module", module);
        intent.putExtra("tag", getItem(position));
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Sends the tag id as a string and shows a progress dialog until the callback arrives. Each
     * callback path dismisses it.
     */
    private void deleteTag(final CalendarType tag)
    {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", String.valueOf(tag.getId()));

        Utils.showDialog(activity);
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_tag_delete, paramsMap, new SubRequestCallback<Result>()
        {
            @Override
            public void success(Result t)
            {
                // The tag is removed from all three lists before the redraw, so the rows, the
                // caller's list and the selection stay consistent.
                allTags.remove(tag);
                if (tags != null) tags.remove(tag);
                selectedTags.remove(tag);
                notifyDataSetChanged();
                Utils.dismissDialog();
                Utils.showToast("删除成功");

                // Sets a field on TagManagerActivity when that is the host.
                if (activity instanceof TagManagerActivity)
                {
                    ((TagManagerActivity) activity).hasTagChange = true;
                }

                if (activity instanceof BaseActivity)
                {
                    // Listeners receive the module and the deleted tag in the broadcast bundle.
                    Bundle data = new Bundle();
                    data.putSerializable("module", module);
                    data.putSerializable("tag", tag);
                    ((BaseActivity) activity).sendBroadcastLocal("com.action.customer_tag_delete", data);
                }
            }

            @Override
            public void responseError(int resultCode, String message)
            {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error)
            {
                Utils.dismissDialog();
            }
        }, false);
    }

    /**
     * CUSTOMER and TRAIL have no cap. Every other module, including a null one, is limited to
     * three selected tags.
     */
    private boolean isTagCountUnlimited()
    {
        return Module.CUSTOMER.equals(module) || Module.TRAIL.equals(module);
    }
}

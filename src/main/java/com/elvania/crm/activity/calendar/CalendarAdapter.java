/*
 * Feeds a swipeable list of schedule entries, each row showing a start time and title. Tapping a
 * row opens its detail screen. Swiping reveals edit and delete actions: edit opens the update
 * screen, and delete asks for confirmation before sending a delete request. When the server
 * confirms, the entry is removed from the shared list, the list is redrawn, and the owning
 * activity is asked to reload schedule counts for that entry's month. Every action first scrolls
 * the row back to closed.
 */
package com.elvania.crm.activity.calendar;

import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.calendar.bizs.calendars.DPCManager;
import com.calendar.entities.DPInfo;
import com.google.gson.Gson;
import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class CalendarAdapter extends SwipeLayoutAdapter<String> {
    /**
     * items is the only data source; getCount treats a null list as empty.
     */
    private CalendarActivity activity;
    private List<Schedlue> items;

    /**
     * Replaces the list reference without refreshing the view; rows change only after
     * notifyDataSetChanged is called.
     */
    public void setItems(List<Schedlue> items) {
        this.items = items;
    }

    public CalendarAdapter(CalendarActivity activity, List<Schedlue> items) {
        // Passes the row layout, the swipe action layout and the window width to the base adapter.
        super(activity, R.layout.calendar_item, R.layout.customer_list_action, DisplayUtil.getWindowWidth());
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Schedlue getItem(int position) {
        // Positions come from getCount, so they lie in the range 0 to size minus 1 of the current
        // list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so they shift when an earlier row is deleted.
        return position;
    }

    @Override
    public void setContentView(View contentView, final int position, final HorizontalScrollView parent) {
        // A new holder is created on every call, repeating both findViewById lookups.
        ViewHolder holder = new ViewHolder(contentView);
        final Schedlue item = getItem(position);
        if (item != null) {
            // getStartTime is read as epoch milliseconds and shown in 24-hour form, for example
            // 14:05.
            holder.tvTime.setText(DateUtils.getDateString(new Date(item.getStartTime()), "HH:mm"));
            holder.tvContent.setText(item.getTitle());
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Scrolling the row back to offset 0 hides the swiped actions before the
                    // detail screen opens for this item and the activity's current id and name.
                    parent.smoothScrollTo(0, 0);
                    CalendarDetailActivity.create(activity, 0, item, activity.getItemId(), activity.getItemName());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void setActionView(View actionView, final int position, final HorizontalScrollView parent) {
        final Schedlue item = getItem(position);
        // 编辑
        TextView tvEdit = (TextView) actionView.findViewById(R.id.action_0);
        // action_0 becomes the edit button and opens the update screen with the same item, id and
        // name as the detail screen.
        tvEdit.setText("编辑");
        tvEdit.setBackgroundColor(Color.parseColor("#0092db"));
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                parent.smoothScrollTo(0, 0);
                CalendarUpdateActivity.update(activity, 0, item, activity.getItemId(), activity.getItemName());
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // 删除
        TextView tvDelete = (TextView) actionView.findViewById(R.id.action_1);
        tvDelete.setText("删除");
        tvDelete.setBackgroundColor(Color.parseColor("#ff5353"));
        // action_1 is looked up again here, which is the same view as tvDelete; the click opens a
        // confirmation instead of deleting at once.
        actionView.findViewById(R.id.action_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                parent.smoothScrollTo(0, 0);
                deleteDialog(item);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }


    private void deleteDialog(final Schedlue item) {
        // Shows a centred dialog naming the schedule's title. Only the confirm click is wired
        // here: it dismisses the dialog first, then sends the delete.
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessageText("确认删除日程：" + item.getTitle() + "?");
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(activity.getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                confirmDialog.dismiss();
                delete(item);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        confirmDialog.show();
    }

    private void delete(final Schedlue item) {
        // The body is a Prarams with action "delete" and the schedule id under "calendar.id". It
        // is serialized to JSON through the instrumented Gson and sent as the single "data" field.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("calendar.id", item.getId());
        Prarams params = new Prarams("delete", data);
        Map<String, Object> paramsMap = new HashMap<>();
        Gson gson = new Gson();
        paramsMap.put("data", NBSGsonInstrumentation.toJson(gson, params));
        HttpRequestProxy.getInstance().request(Schedlue.class, R.string.action_calendar_executedto, paramsMap, new SubRequestCallback<Schedlue>() {

            // A transport failure shows a generic error text and a server-reported error shows the
            // server's message; neither path touches the list.
            @Override
            public void serverFailure(RetrofitError error) {
                Utils.showToast(R.string.request_error);
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                Utils.showToast(errorMessage);
            }

            @Override
            public void success(Schedlue t) {
                // Removes the same Schedlue instance the row was bound to, then redraws the list
                // so the row disappears.
                items.remove(item);
                notifyDataSetChanged();
                Utils.showToast("删除成功");
                // Counts are reloaded for the month of the deleted entry's start. Calendar.MONTH
                // is zero-based, so a March start reads 2 and is passed as 3. The grid's [0][0]
                // and [5][6] cells give the first and last dates of the range.
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTime(new Date(item.getStartTime()));
                DPInfo[][] calendarDates = DPCManager.getInstance().obtainDPInfo(calendarStart.get(Calendar.YEAR),
                        calendarStart.get(Calendar.MONTH) + 1);
                activity.getScheduleCount(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH) + 1,
                        calendarDates[0][0], calendarDates[5][6]);
            }
        }, true);
    }

    /**
     * Holds the time and content text views of one content row.
     */
    class ViewHolder {
        private TextView tvTime;
        private TextView tvContent;

        public ViewHolder(View contentView) {
            this.tvTime = (TextView) contentView.findViewById(R.id.tv_time);
            this.tvContent = (TextView) contentView.findViewById(R.id.tv_content);
        }
    }
}

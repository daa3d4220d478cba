/*
 * Loads the activity's detail and shows its name in a text field. Its custom fields go in a
 * RecyclerView, followed by one blank CustomItem that serves as the add row. A new field goes to
 * the server first and is inserted above the add row only from the reply, so each added field
 * comes from the server. Drags start only from a row's handle touch and swap fields within the
 * list. Saving sends the name with the ids in their current order and then returns RESULT_OK.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.mvp.market.adapter.MenuAdapter;
import com.elvania.crm.mvp.market.callback.OnItemClickListener;
import com.elvania.crm.mvp.market.callback.OnItemTouchListener;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Edits a marketing activity (extra "id"): its name and the custom fields of its sign-up form,
 * which can be added (the last row) and, where movable, dragged by their handle into another
 * order. Saving sends the name and the order.
 */
public class MarketActEditActivity extends CommonActivity {

    private EditText name;
    private EditText newItem;
    private RecyclerView recyclerView;
    /**
     * Ends with the blank add row once the detail has loaded; move and addItem rely on that last
     * slot.
     */
    private final List<CustomItem> items = new ArrayList<CustomItem>();
    private MenuAdapter adapter;
    private ItemTouchHelper touchHelper;
    private long id;

    /** The server's reply for the activity being edited. */
    static class Detail {
        String name;
        List<CustomItem> customItems;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.market_act_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing, and that 0 is then sent as the id.
        id = getIntent().getLongExtra("id", 0);
        getTopbarTitle().setText(R.string.market_edit);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.save);
        adapter = new MenuAdapter(items, true);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick() {
                addItem();
            }
        });
        adapter.setOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public void onItemTouch(int position, MotionEvent event) {
                // A drag starts on the press alone, and only for a non-negative position.
                if (event.getAction() == MotionEvent.ACTION_DOWN && position >= 0) {
                    touchHelper.startDrag(recyclerView.findViewHolderForAdapterPosition(position));
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Up and down drags only, with no swipe directions, so onSwiped never fires for this list.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                return move(from.getAdapterPosition(), to.getAdapterPosition());
            }

            // Long-press dragging is off, so a drag begins only through the handle touch listener.
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        request(Detail.class, R.string.action_market_act_detail, params, new Callback<Detail>() {
            @Override
            public void success(Detail detail) {
                name.setText(detail.name);
                items.clear();
                items.addAll(detail.customItems);
                // Appends the blank add row after the server's fields.
                items.add(new CustomItem());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void findView() {
        super.findView();
        name = (EditText) findViewById(R.id.market_edit_name);
        newItem = (EditText) findViewById(R.id.market_edit_item);
        recyclerView = (RecyclerView) findViewById(R.id.market_edit_items);
    }

    /** Moves a field; the "add more" row stays last. */
    boolean move(int from, int to) {
        // Rejects any move from or onto the last slot, which is the add row. For example, with 3
        // fields plus the add row (size 4), positions 0 to 2 may swap and position 3 may not.
        if (to < 0 || to >= items.size() - 1 || from < 0 || from >= items.size() - 1) {
            return false;
        }
        // ItemTouchHelper reports each hop, so swapping neighbours step by step carries a dragged
        // field to its target.
        Collections.swap(items, from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    private void addItem() {
        // The text is trimmed, so blanks alone count as empty.
        String lable = newItem.getText().toString().trim();
        if (!StringUtils.hasLength(lable)) {
            Utils.showToast(R.string.market_item_empty);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("activityId", String.valueOf(id));
        params.put("lable", lable);
        request(CustomItem.class, R.string.action_market_act_item_add, params, new Callback<CustomItem>() {
            @Override
            public void success(CustomItem item) {
                // Inserted before the add row so that row stays last. The input is cleared only
                // after the server has accepted the label.
                items.add(items.size() - 1, item);
                adapter.notifyDataSetChanged();
                newItem.setText("");
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        StringBuilder order = new StringBuilder();
        for (CustomItem item : items) {
            // Keeps only ids above 0, so rows without a positive server id are not sent; fields
            // with ids 7 and then 3 give "7,3".
            if (item.getId() > 0) {
                order.append(order.length() == 0 ? "" : ",").append(item.getId());
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("name", name.getText().toString());
        params.put("itemIds", order.toString());
        request(Detail.class, R.string.action_market_act_update, params, new Callback<Detail>() {
            @Override
            public void success(Detail detail) {
                // Tells the starting screen that the save went through.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private <T> void request(Class<T> type, int action, Map<String, String> params, Callback<T> callback) {
        HttpRequestProxy.getInstance().request(type, action, params, callback, true);
    }

    /**
     * Errors only show a toast; the screen stays open so the user can try again.
     */
    private abstract static class Callback<T> implements SubRequestCallback<T> {
        @Override
        public void responseError(int resultCode, String errorMessage) {
            Utils.showToast(errorMessage);
        }

        @Override
        public void serverFailure(RetrofitError error) {
            Utils.showToast(R.string.network_error);
        }
    }
}

/*
 * Shows a module's tags and, in select mode, lets the user check tags for one record and save
 * them. onCreate reads the module, the record id and the record's current tags, then takes allTags
 * from the intent or loads them from the server. The adapter draws allTags and marks those also
 * found in tags. A tap toggles a tag's membership in tags, or opens TagCreateActivity for editing
 * when isSelectable is overridden to return false. The manage button hands both lists to
 * TagManagerActivity and takes both back in onActivityResult, and the sure button posts the
 * checked ids and returns the tags.
 */
package com.elvania.crm.activity.tag;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.crm.activity.BaseActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * The tags of a module. In select mode (extras module, id, tags) a tap checks or unchecks a tag
 * and "确定" saves the record's tags; "管理" opens the manage mode (TagManagerActivity), where a
 * tap edits a tag and "+" creates one.
 */
public class TagActivity extends BaseActivity {

    /**
     * Request code for TagManagerActivity. It differs from the 0 and 1 used for TagCreateActivity,
     * and only this code is handled in onActivityResult.
     */
    private static final int REQUEST_MANAGE = 2;

    /**
     * Every tag of the module, in display order; adapter rows and tap positions index into it.
     */
    ArrayList<Tag> allTags = new ArrayList<Tag>();
    /**
     * The record's checked tags. They are compared with allTags by tagid, not by object, because
     * the two lists come from different sources.
     */
    ArrayList<Tag> tags = new ArrayList<Tag>();
    Common.Module module;
    PullToRefreshListView listView;
    BaseAdapter adapter;
    private long id;

    /**
     * Returns true here, so this class runs in select mode; the manage-mode branches run only
     * where this method is overridden.
     */
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tag_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        module = (Common.Module) intent.getSerializableExtra("module");
        id = intent.getLongExtra("id", 0);
        // Round-tripping through Gson turns whatever list arrived into an ArrayList of Tag.
        // Without the extra, tags stays the empty list from its field.
        if (intent.getSerializableExtra("tags") != null) {
            // the lists hand on a record's tags as they were parsed, maps or Tags alike
            Gson gson = new Gson();
            tags = gson.fromJson(gson.toJson(intent.getSerializableExtra("tags")), new TypeToken<ArrayList<Tag>>() {}.getType());
        }
        setTvLeft(R.string.back, 0);
        showButton();
        adapter = new TagAdapter();
        // listView must already have been set by findView at this point, or setAdapter throws.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                onTagClick(allTags.get(position));
            }
        });
        // A caller that already holds the module's tags passes them, and no list request is made.
        if (intent.getSerializableExtra("allTags") != null) {
            allTags = (ArrayList<Tag>) intent.getSerializableExtra("allTags");
            showData(false);
        } else {
            loadTags();
        }
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.tag_list);
    }

    /** Select mode: "确定" on the right, "管理" beside it. */
    protected void showButton() {
        getTopbarTitle().setText(R.string.tag_select);
        setTvRightNextText(R.string.sure);
        setTvRightLastText(R.string.tag_manager);
    }

    /** Shows allTags; scrolls to the top if asked. */
    protected void showData(boolean scrollTop) {
        adapter.notifyDataSetChanged();
        if (scrollTop) {
            listView.getRefreshableView().setSelection(0);
        }
    }

    private void onTagClick(Tag tag) {
        if (isSelectable()) {
            // Looked up by tagid, so a checked tag from the intent matches its allTags entry even
            // when they are different objects. A tap on a checked tag removes the stored copy;
            // otherwise the allTags object is added.
            Tag selected = find(tags, tag.getTagid());
            if (selected != null) {
                tags.remove(selected);
            } else {
                tags.add(tag);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Edit path for a subclass whose isSelectable returns false. requestCode 1 and the tag
            // itself make TagCreateActivity update this tag instead of creating one.
            Intent intent = new Intent(this, TagCreateActivity.class);
            intent.putExtra("requestCode", 1);
            intent.putExtra("module", module);
            intent.putExtra("tag", tag);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Linear search by tagid. Entries with a null tagid never match, and if ids repeat the first
     * match wins. Returns null when nothing matches.
     */
    private static Tag find(List<Tag> list, Long tagid) {
        for (Tag t : list) {
            if (t.getTagid() != null && t.getTagid().equals(tagid)) {
                return t;
            }
        }
        return null;
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightLastClick() {
        // Both lists go to the manager screen; on RESULT_OK, onActivityResult replaces them
        // wholesale.
        TagManagerActivity.toMe(this, allTags, tags, module, REQUEST_MANAGE);
    }

    /** Select mode saves the checked tags of the record; manage mode creates a tag. */
    @Override
    protected void onTvRightNextClick() {
        if (!isSelectable()) {
            Intent intent = new Intent(this, TagCreateActivity.class);
            intent.putExtra("requestCode", 0);
            intent.putExtra("module", module);
            startActivityForResult(intent, 0);
            return;
        }
        // Joins ids with commas and no spaces: tags 3, 7 and 12 give "3,7,12", and no checked tags
        // give an empty string.
        StringBuilder ids = new StringBuilder();
        for (Tag t : tags) {
            ids.append(ids.length() == 0 ? "" : ",").append(t.getTagid());
        }
        Map<String, String> params = new HashMap<String, String>();
        // module comes from the intent and must be present, or getName throws here.
        params.put("module", module.getName());
        params.put("id", String.valueOf(id));
        params.put("tagids", ids.toString());
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_tag_set, params, new TagCallback<Result>() {
            @Override
            public void success(Result result) {
                Intent data = new Intent();
                // The caller receives tags as the record's new list of tags.
                data.putExtra("tags", tags);
                setResult(RESULT_OK, data);
                finish();
            }
        }, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or missing data leaves both lists as they were.
        if (requestCode == REQUEST_MANAGE && resultCode == RESULT_OK && data != null) {
            // The adapter reads allTags and tags through the outer fields, so reassigning them and
            // notifying is enough to redraw.
            allTags = (ArrayList<Tag>) data.getSerializableExtra("allTags");
            tags = (ArrayList<Tag>) data.getSerializableExtra("tags");
            showData(false);
        }
    }

    private void loadTags() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", module.getName());
        HttpRequestProxy.getInstance().request(new TypeToken<Result<ArrayList<Tag>>>() {}.getType(),
                R.string.action_tag_list, params, new TagCallback<ArrayList<Tag>>() {
                    @Override
                    public void success(ArrayList<Tag> result) {
                        // The list is cleared and refilled in place, so the adapter sees the
                        // server's list.
                        allTags.clear();
                        allTags.addAll(result);
                        showData(false);
                    }
                }, false);
    }

    /**
     * Shared failure handling: a toast with the server's message or a generic network error.
     * Subclasses supply only success.
     */
    private abstract static class TagCallback<T> implements SubRequestCallback<T> {
        @Override
        public void responseError(int resultCode, String errorMessage) {
            Utils.showToast(errorMessage);
        }

        @Override
        public void serverFailure(RetrofitError error) {
            Utils.showToast(R.string.network_error);
        }
    }

    /**
     * Reads allTags and tags through the outer instance on every call, so replacing either field
     * needs only notifyDataSetChanged.
     */
    private class TagAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allTags.size();
        }

        @Override
        public Tag getItem(int position) {
            return allTags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_select_item, parent, false);
            }
            Tag tag = getItem(position);
            TextView name = (TextView) convertView.findViewById(R.id.tag_item_name);
            name.setText(tag.getTagname());
            // Color.parseColor throws on text it cannot parse, and any RuntimeException here falls
            // back to black.
            try {
                name.setTextColor(Color.parseColor(tag.getTagcolor()));
            } catch (RuntimeException e) {
                name.setTextColor(Color.BLACK);
            }
            // INVISIBLE rather than GONE keeps every row's layout the same whether checked or not.
            // Outside select mode the check mark is never shown.
            convertView.findViewById(R.id.tag_item_check).setVisibility(
                    isSelectable() && find(tags, tag.getTagid()) != null ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}

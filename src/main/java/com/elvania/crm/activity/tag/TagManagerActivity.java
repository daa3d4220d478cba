/*
 * Runs the TagActivity tag list in management mode, where items are not selectable and the top bar
 * shows an add button and the tag manager title. Results from child screens are merged into the
 * lists: request code 0 puts a new tag at the front of allTags and in createdTags, and code 1
 * overwrites matching tags in allTags and tags. On leaving through the left top-bar button, any
 * change is returned to the caller and also sent as a local broadcast before the activity
 * finishes. The lifecycle overrides report start, stop, post-create and post-resume events to the
 * NBS tracing agent.
 */
package com.elvania.crm.activity.tag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.Tag;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TagManagerActivity extends TagActivity implements TraceFieldInterface {
    /**
     * Tags created during this visit, returned to the caller under the key createdTags.
     */
    private ArrayList<Tag> createdTags = new ArrayList<Tag>();

    /**
     * Set by either result branch; while false, leaving returns no result and sends no broadcast.
     */
    public boolean hasTagChange;

    @Override
    protected boolean isSelectable() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Both request codes read the tag from the extra keyed tag, and a result without one
            // is ignored.
            Tag tag = (Tag) data.getSerializableExtra("tag");
            if (tag == null) {
                return;
            }
            switch (requestCode) {
            case 0:
                hasTagChange = true;
                createdTags.add(tag);
                // The new tag is inserted at index 0 and the list is scrolled to position 0, so it
                // appears at the top.
                allTags.add(0, tag);
                showData(false);
                listView.getRefreshableView().setSelection(0);
                break;

            case 1:
                hasTagChange = true;
                // Both lists are patched in place by id and then the adapter redraws; a list that
                // holds no tag with this id is left unchanged.
                updateTag(tag, allTags);
                updateTag(tag, tags);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    private void updateTag(Tag tag, List<Tag> list) {
        if (tag == null || list == null) {
            return;
        }
        for (Tag t : list) {
            // A tag with a null id never matches, so it updates nothing. Every entry with the same
            // id is overwritten, not only the first one.
            if (tag.getTagid() != null && tag.getTagid().equals(t.getTagid())) {
                t.setTagid(tag.getTagid());
                t.setTagname(tag.getTagname());
                t.setTagcolor(tag.getTagcolor());
            }
        }
    }

    @Override
    protected void showButton() {
        setTvRightNextDraw(R.mipmap.common_add);
        getTopbarTitle().setText(R.string.tag_manager);
    }

    @Override
    protected void onTvLeftClick() {
        if (hasTagChange) {
            Intent data = new Intent();
            data.putExtra("allTags", allTags);
            data.putExtra("tags", tags);
            data.putExtra("createdTags", createdTags);
            setResult(RESULT_OK, data);

            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            bundle.putSerializable("allTags", allTags);
            // Listeners of this action receive the module and the full tag list, and not the
            // selected tags.
            sendBroadcastLocal("com.action.customer_tag_refresh", bundle);
        }
        finish();
    }

    public static void toMe(FragmentActivity from, ArrayList<Tag> allTags, ArrayList<Tag> tags,
            Common.Module module, Integer... requestCode) {
        Intent intent = new Intent(from, TagManagerActivity.class);
        intent.putExtra("allTags", allTags);
        intent.putExtra("tags", tags);
        intent.putExtra("module", module);
        // The varargs request code is optional and only its first value is used. With no value the
        // activity is started plainly, so the caller gets no result back.
        if (requestCode != null && requestCode.length > 0) {
            from.startActivityForResult(intent, requestCode[0]);
        } else {
            from.startActivity(intent);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(TagManagerActivity.this.getClass().getSimpleName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(TagManagerActivity.this.getClass().getSimpleName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(
                TagManagerActivity.this.getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                TagManagerActivity.this.getClass().getSimpleName());
        super.onStop();
    }
}

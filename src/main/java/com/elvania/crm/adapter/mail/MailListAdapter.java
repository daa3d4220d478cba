/*
 * Fills one mail_list_item row per MailItem and ties its more and delete buttons to the
 * MailListFragment; each button first passes the row's item through addItem. Row selection is kept
 * in a position-keyed SparseBooleanArray driven by setSelected, selectedAll and selectedNull, and
 * the check boxes show only while isCheckedState is on. The folder id decides whose name heads the
 * row, and the search flag and string decide whether sender and subject are highlighted. None of
 * these setters redraws, so they take effect on the next draw.
 */
package com.elvania.crm.adapter.mail;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvania.crm.data.constant.MailConstant.MailFolder;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.fragment.MailListFragment;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the mail list: who (the receivers in drafts, outbox and sent, else the sender),
 * subject, the start of the text, time, unread and flag marks, the search's matches in colour, the
 * check box while rows are selected, and a row menu (more, delete) that acts on the row alone.
 */
public class MailListAdapter extends SwipeLayoutAdapter<MailItem> {

    private final MailListFragment fragment;
    /**
     * Keyed by row position, not by item, so a mark stays with its position when setItems replaces
     * the list; only selectedNull clears all of them.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();
    private long currentFolderId;
    private boolean isSearchResult;
    private String searchStr;
    private boolean isCheckedState;

    public MailListAdapter(MailListFragment fragment, List<MailItem> items, ItemClickListener<MailItem> listener,
                           boolean isSearchResult, String searchStr) {
        super(items, listener);
        this.fragment = fragment;
        this.isSearchResult = isSearchResult;
        this.searchStr = searchStr;
    }

    public void setCurrentFolderId(long currentFolderId) {
        this.currentFolderId = currentFolderId;
    }

    public void setIsSeachResult(boolean isSearchResult) {
        this.isSearchResult = isSearchResult;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public ArrayList<MailItem> getItems() {
        // A cast, not a copy: the list handed to the constructor or to setItems must be an
        // ArrayList.
        return (ArrayList<MailItem>) items;
    }

    public boolean getSelected(int position) {
        // Positions that were never set read false.
        return selected.get(position);
    }

    public void setSelected(int position, boolean checked) {
        selected.put(position, checked);
    }

    public void setIsCheckedState(boolean isCheckedState) {
        this.isCheckedState = isCheckedState;
    }

    public boolean isCheckedState() {
        return isCheckedState;
    }

    public void selectedAll() {
        // Marks positions 0 to size-1 of the current list; no redraw follows.
        for (int i = 0; i < items.size(); i++) {
            selected.put(i, true);
        }
    }

    public void selectedNull() {
        selected.clear();
    }

    public void setItems(List<MailItem> items) {
        this.items = items == null ? new ArrayList<MailItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_list_item, parent, false);
        final MailItem item = (MailItem) getItem(position);
        // Until setCurrentFolderId is called the id is 0.
        boolean outgoing = currentFolderId == MailFolder.DRAFTS.getValue() || currentFolderId == MailFolder.OUTBOX.getValue()
                || currentFolderId == MailFolder.SENTBOX.getValue();
        String who = outgoing ? item.getReceiverName()
                : item.getSenderName() != null ? item.getSenderName() : item.getAddress();
        ((TextView) row.findViewById(R.id.mail_item_sender)).setText(mark(who));
        ((TextView) row.findViewById(R.id.mail_item_subject)).setText(mark(item.getSubject()));
        ((TextView) row.findViewById(R.id.mail_item_content)).setText(item.getContent());
        ((TextView) row.findViewById(R.id.mail_item_time)).setText(
                item.getSentDateTime() == 0 ? "" : DateFormat.format("MM-dd HH:mm", item.getSentDateTime()));
        // INVISIBLE keeps the unread mark's space for read mail so the row does not shift; the
        // flag uses GONE and frees its space.
        row.findViewById(R.id.mail_item_unread).setVisibility(item.isRead() ? View.INVISIBLE : View.VISIBLE);
        row.findViewById(R.id.mail_item_flag).setVisibility(item.getFlag() == 1 ? View.VISIBLE : View.GONE);
        CheckBox check = (CheckBox) row.findViewById(R.id.mail_item_check);
        check.setVisibility(isCheckedState ? View.VISIBLE : View.GONE);
        // Read from the selection on each bind, so a recycled row takes this position's state.
        check.setChecked(getSelected(position));
        row.findViewById(R.id.mail_item_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final item captured here is this row's mail, so the fragment's action gets
                // this row's item.
                fragment.addItem(item);
                fragment.moreAction();
            }
        });
        row.findViewById(R.id.mail_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.addItem(item);
                fragment.delete();
            }
        });
        bindClick(row, position);
        return row;
    }

    /** The text with each case-blind match of the search in the highlight colour. */
    private CharSequence mark(String text) {
        // An empty search string would match at i with length 0 and never advance the loop, so
        // this guard returns the text unmarked instead.
        if (!isSearchResult || searchStr == null || searchStr.isEmpty() || text == null) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ENGLISH);
        // Looked up once per call and shared by every span.
        int color = fragment.getResources().getColor(R.color.mail_search_highlight);
        // Each search resumes at the end of the previous match, so matches never overlap:
        // searching "aa" in "aaaa" marks 0–2 and 2–4, and the next search from 4 returns -1 and
        // ends the loop.
        for (int i = lower.indexOf(searchStr); i >= 0; i = lower.indexOf(searchStr, i + searchStr.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + searchStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}

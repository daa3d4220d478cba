/*
 * Wraps each item in a SortModel tagged with the upper-cased first character of its name, or "#"
 * when that character is not A to Z or the name is null or empty. The rows are then sorted by tag,
 * then by name. setItems replaces the whole list and notifies the view. getPositionForSection and
 * shouldIndexShow read the sorted rows so that a list row shows its letter heading only at the
 * first row of each section. Subclasses supply getView and may override getName.
 */
package com.elvania.crm.widget.sortlist;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Files the items under the first letter of their name (A-Z, else "#") and keeps them sorted by
 * letter, then name.
 */
public abstract class SortAdapter<T> extends BaseAdapter {

    /**
     * Kept in the order setItems leaves it; the positions the other methods take are indexes into
     * this list.
     */
    protected List<SortModel<T>> modelItems = new ArrayList<SortModel<T>>();

    /** The name an item is sorted by; by default its toString. */
    protected String getName(T item) {
        return String.valueOf(item);
    }

    public void setItems(List<T> items) {
        // Replaces the list rather than clearing it. A null argument leaves the adapter empty.
        modelItems = new ArrayList<SortModel<T>>();
        if (items != null) {
            for (T item : items) {
                modelItems.add(new SortModel<T>(item, letterOf(getName(item))));
            }
        }
        Collections.sort(modelItems, new Comparator<SortModel<T>>() {
            @Override
            public int compare(SortModel<T> a, SortModel<T> b) {
                if (!a.getSortLetters().equals(b.getSortLetters())) {
                    // Different tags: "#" sorts after every letter, and letters sort
                    // alphabetically, so "Z" comes before "#".
                    return "#".equals(a.getSortLetters()) ? 1 : "#".equals(b.getSortLetters()) ? -1
                            : a.getSortLetters().compareTo(b.getSortLetters());
                }
                // Same tag: full names in String.compareTo order, which is case-sensitive, so
                // "Zed" sorts before "zack".
                return getName(a.getData()).compareTo(getName(b.getData()));
            }
        });
        notifyDataSetChanged();
    }

    private static String letterOf(String name) {
        // Only the first char counts. For example, "émile" upper-cases to "É", which fails [A-Z]
        // and also lands in "#".
        String first = name == null || name.length() == 0 ? "#" : name.substring(0, 1).toUpperCase(Locale.ROOT);
        return first.matches("[A-Z]") ? first : "#";
    }

    @Override
    public int getCount() {
        return modelItems.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < modelItems.size() ? modelItems.get(position).getData() : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first row filed under the letter, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < modelItems.size(); i++) {
            // Compares the tag's char with section as an int, so callers pass a char code such as
            // 'B' (66). The scan runs over the sorted rows, so the first match is the section's
            // first row.
            if (modelItems.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the letter above the first row of its section only. */
    public void shouldIndexShow(TextView index, int position, ImageView line) {
        String letters = modelItems.get(position).getSortLetters();
        // A row is first of its section when the search for its own letter lands on it. For
        // example, rows 3 to 5 tagged "C" each find 3, so only row 3 shows the letter and the
        // line.
        boolean first = position == getPositionForSection(letters.charAt(0));
        index.setText(letters);
        index.setVisibility(first ? View.VISIBLE : View.GONE);
        if (line != null) {
            line.setVisibility(first ? View.VISIBLE : View.GONE);
        }
    }
}

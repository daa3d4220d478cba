/*
 * Pager adapter over an array of page titles, one centered TextView per page. swap exchanges two
 * titles in the array and asks the pager to rebuild.
 */
package com.elvania.crm.activity.login;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * PreLoginActivity's pages, one title each.
 */
class PreLoginPagerAdapter extends PagerAdapter {
    private final String[] pages;

    PreLoginPagerAdapter(String[] pages) {
        this.pages = pages;
    }

    /**
     * Swaps in place in the array given to the constructor; an index outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    void swap(int from, int to) {
        String page = pages[from];
        pages[from] = pages[to];
        pages[to] = page;
        // On its own this would not redraw existing pages; getItemPosition's POSITION_NONE makes
        // the pager rebuild them.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        page.setGravity(Gravity.CENTER);
        page.setText(pages[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so after a swap each visible page is
        // destroyed and recreated with its new title.
        return POSITION_NONE;
    }
}

/*
 * Fills one page of the emotion grid with up to 20 emotion images and a trailing delete cell. Type
 * 0 pages walk EmojiUtils.INDEX, whose values are positions in the stored emotion list, while
 * other types walk that list directly. The page number passed in sets the offset, page times 20.
 */
package com.elvania.crm.adapter.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.isales.saas.crm.R;
import com.netease.notification.Emotion;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.EmojiUtils;

import java.util.ArrayList;

/**
 * 
 * @description 表情列表数据适配器
 * 
 */
public class EmotionAdapter extends BaseAdapter {
    /**
     * The stored emotion list. Every type draws its images from it; type 0 only changes which
     * positions are used.
     */
    private ArrayList<Emotion> items;
    private int mPage = 0;
    private int mType = -1;
    private final int COLUMNS = 7;
    /**
     * Emotions per page. Every page except the last shows this many cells plus one for delete.
     */
    private final int PAGE_COUNT = 20;

    public EmotionAdapter(int page, int type) {
        this.items = (ArrayList<Emotion>) MainApplication.getInstance().getPreferces().getEmotionsList();
        this.mType = type;
        this.mPage = page;
    }

    @Override
    public int getCount() {
        int pageCount = 0;
        switch (mType) {
            case 0:
                pageCount = EmojiUtils.INDEX.size() / PAGE_COUNT;// 取得sumPage页
                if ((pageCount * PAGE_COUNT) < EmojiUtils.INDEX.size()) {
                    pageCount = pageCount + 1;
                }
                // Only the last page, where mPage exceeds pageCount minus 2, is short. With 45
                // emotions pageCount is 3: pages 0 and 1 show 21 cells, and page 2 shows 45 - 40 +
                // 1 = 6. With no emotions, page 0 still has one cell, the delete button.
                if (mPage > (pageCount - 2)) {
                    return EmojiUtils.INDEX.size() - mPage * PAGE_COUNT + 1;
                }
                break;
            case 1:
                pageCount = items.size() / PAGE_COUNT;// 取得sumPage页
                if ((pageCount * PAGE_COUNT) < items.size()) {
                    pageCount = pageCount + 1;
                }
                if (mPage > (pageCount - 2)) {
                    return items.size() - mPage * PAGE_COUNT + 1;
                }
                break;
            default:
                pageCount = items.size() / PAGE_COUNT;// 取得sumPage页
                if ((pageCount * PAGE_COUNT) < items.size()) {
                    pageCount = pageCount + 1;
                }
                if (mPage > (pageCount - 2)) {
                    return items.size() - mPage * PAGE_COUNT + 1;
                }
                break;
        }
        return PAGE_COUNT + 1;
    }

    @Override
    public Object getItem(int position) {
        // Items are identified only by their position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        // New cells are square image views sized to emotion_size_large. Recycled cells are reused
        // as they are.
        if (convertView == null) {
            Context context = MainApplication.getInstance().getContext();
            imageView = new ImageView(context);
            float size = context.getResources().getDimension(R.dimen.emotion_size_large);
            int cellSize = (int) size;
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        } else {
            imageView = (ImageView) convertView;
        }

        // The last cell shows delete, matching the +1 in getCount.
        if (position == getCount() - 1) {
            imageView.setImageResource(R.mipmap.smiley_delete);
        } else {
            // index counts across pages, so position 3 on page 2 is 43. For type 0 it is mapped
            // through INDEX before the emotion list is read.
            int index = mPage * PAGE_COUNT + position;
            switch (mType) {
                case 0:
                    imageView.setImageResource(items.get(EmojiUtils.INDEX.get(index)).getDrawableId());
                    break;
                case 1:
                    imageView.setImageResource(items.get(index).getDrawableId());
                    break;
                default:
                    imageView.setImageResource(items.get(index).getDrawableId());
                    break;
            }
        }
        return imageView;
    }
}

/*
 * Pages the emotion picker: each page is a seven-column GridView backed by an EmotionAdapter for
 * that page, and tapping a cell edits the given EditText. A tapped emotion is inserted as its
 * phrase text, shown as an image span, while the last cell sends a delete key. Emotions picked on
 * types other than 0 are added to the static EmojiUtils.INDEX list and saved as a comma-separated
 * list in the UploadRecord preferences. The constructor reads that list back into INDEX for type
 * 0, which is what type 0 pages show.
 */
package com.elvania.crm.adapter.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.isales.saas.crm.R;
import com.netease.notification.Emotion;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmojiUtils;

import java.util.List;

/**
 * 
 * @description 表情页数据适配器
 * 
 */
@SuppressLint("ViewHolder")
public class EmotionPageAdapter extends BaseAdapter {
    private List<Emotion> items;
    private EditText editText;
    private int mType = -1;
    private Context context;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private final int COLUMNS = 7;
    private final int PAGE_COUNT = 20;
    private int emotionSize;
    /**
     * One delete key-down event is built once and replayed for every tap on a delete cell.
     */
    final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

    public EmotionPageAdapter(EditText editText, int type, int emotionSize) {
        this.items = MainApplication.getInstance().getPreferces().getEmotionsList();
        this.emotionSize = emotionSize;
        this.mType = type;
        context = MainApplication.getInstance().getContext();
        sp = context.getSharedPreferences("UploadRecord", Context.MODE_PRIVATE);
        // Only type 0 reloads the saved indices, adding each one not already in the static INDEX
        // in stored order, so building the adapter again adds no duplicates. The text 3,7, gives 3
        // and 7, because split drops the trailing empty piece. A piece that is not a number makes
        // parseInt throw out of the constructor.
        if (type == 0) {
            String stored = sp.getString("EmotionIndex", "");
            if (!TextUtils.isEmpty(stored)) {
                String[] pieces = stored.split(",");
                if (pieces != null && pieces.length > 0) {
                    for (int i = 0; i < pieces.length; i++) {
                        if (!TextUtils.isEmpty(pieces[i])) {
                            if (!EmojiUtils.INDEX.contains(Integer.parseInt(pieces[i]))) {
                                EmojiUtils.INDEX.add(Integer.parseInt(pieces[i]));
                            }
                        }
                    }
                }
            }
        }
        this.editText = editText;
    }

    @Override
    public int getCount() {
        // The page count is the emotion total divided by 20, rounded up: 45 gives 3 pages and 40
        // gives 2. Type 0 counts INDEX, other types count the emotion list, and an empty source
        // gives 0 pages.
        int pageCount = 0;
        switch (mType) {
            case 0:
                pageCount = EmojiUtils.INDEX.size() / PAGE_COUNT;// 取得sumPage页
                if ((pageCount * PAGE_COUNT) < EmojiUtils.INDEX.size()) {
                    pageCount = pageCount + 1;
                }
                break;
            case 1:
                pageCount = items.size() / PAGE_COUNT;// 取得sumPage页
                if ((pageCount * PAGE_COUNT) < items.size()) {
                    pageCount = pageCount + 1;
                }
                break;
            default:
                pageCount = items.size() / PAGE_COUNT;// 取得sumPage页
                if ((pageCount * PAGE_COUNT) < items.size()) {
                    pageCount = pageCount + 1;
                }
                break;
        }
        return pageCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int page, View convertView, ViewGroup parent) {
        // A new grid is built on every call and convertView is not used, so no page view is
        // reused.
        GridView gridview = new GridView(context);
        gridview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(180)));
        gridview.setNumColumns(COLUMNS);
        gridview.setGravity(Gravity.CENTER);
        gridview.setVerticalSpacing(DisplayUtil.dip2px(18));
        gridview.setSelector(R.color.white);
        // The page's grid adapter decides the cells, and the click handler asks it for its count
        // to find the delete cell.
        final EmotionAdapter emotionAdapter = new EmotionAdapter(page, mType);
        gridview.setAdapter(emotionAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if (position == emotionAdapter.getCount() - 1) {
                    // Deletes as a backspace press in the field would.
                    editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                } else {
                    // This is the same index EmotionAdapter.getView uses, so the emotion inserted
                    // is the one shown in the tapped cell.
                    int index = page * PAGE_COUNT + position;
                    if (mType == 0) {
                        index = EmojiUtils.INDEX.get(index);
                    }
                    // The span covers the whole phrase, so the field's text holds the phrase while
                    // it displays the image.
                    SpannableString spannableString = new SpannableString(items.get(index).getPhrase());
                    Drawable drawable = context.getResources().getDrawable(items.get(index).getDrawableId());
                    // A size of 0 falls back to emotion_size_large, and the field keeps that value
                    // for later taps.
                    if (emotionSize == 0) {
                        emotionSize = (int) context.getResources().getDimension(R.dimen.emotion_size_large);
                    }
                    drawable.setBounds(0, 0, emotionSize, emotionSize);
                    // 用ImageSpan处理
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A tap is ignored when the cursor position plus the phrase length reaches
                    // 5000. For example, cursor 4995 with a 6-character phrase gives 5001, so
                    // nothing is inserted.
                    if (editText.getSelectionStart() + spannableString.length() < 5000) {
                        editText.getText().insert(editText.getSelectionStart(), spannableString);
                        if (!EmojiUtils.INDEX.contains(index)) {
                            // Only types other than 0 add to INDEX. On type 0 the index was read
                            // from INDEX, so it is already there.
                            if (mType != 0) {
                                EmojiUtils.INDEX.add(index);
                                if (editor == null) {
                                    editor = sp.edit();
                                }
                                // The whole INDEX is rewritten on each save, with a comma after
                                // every value, so [3, 7] becomes 3,7, which the constructor parses
                                // back. commit writes the value before returning.
                                StringBuffer sBuffer = new StringBuffer();
                                for (int i : EmojiUtils.INDEX) {
                                    sBuffer.append(i);
                                    sBuffer.append(",");
                                }
                                editor.putString("EmotionIndex", sBuffer.toString());
                                editor.commit();
                            }
                        }
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        return gridview;
    }
}

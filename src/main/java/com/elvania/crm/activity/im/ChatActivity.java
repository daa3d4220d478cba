/*
 * findView reads the three extras and sets up the title. Team sessions get a members button, which
 * opens GroupMembersActivity with the contact id as team id. setListener sends the send,
 * emoji-toggle and two emoji-tab buttons to onClick, which calls showEmotions with 0 or 1.
 * showEmotions wraps a fresh EmotionPageAdapter in a PagerAdapter for the pager, and both adapters
 * hold the input field.
 */
package com.elvania.crm.activity.im;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.im.EmotionPageAdapter;
import com.elvania.crm.util.StringUtils;
import com.isales.saas.crm.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * A conversation with a colleague (P2P) or a team: the input with the emoji picker (recently used
 * or all), sending, and for a team its members.
 */
public class ChatActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Callers must put their values under these keys. EXTRA_TYPE carries a serializable
     * SessionTypeEnum, which findView casts back.
     */
    public static final String EXTRA_ID = "contactId";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TYPE = "sessionType";

    private String contactId;
    private SessionTypeEnum sessionType;
    private EditText input;
    private ViewPager emotionPager;

    @Override
    protected int getLayoutResID() {
        return R.layout.im_chat;
    }

    @Override
    protected void findView() {
        super.findView();
        contactId = getIntent().getStringExtra(EXTRA_ID);
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_TYPE);
        topbarTitle.setText(getIntent().getStringExtra(EXTRA_NAME));
        setTvLeft(R.string.back, 0);
        // Only team sessions get the right-hand action. Any other session shows no members button.
        if (sessionType == SessionTypeEnum.Team) {
            setTvRightNextText(R.string.im_team_members);
        }
        input = (EditText) findViewById(R.id.chat_input);
        emotionPager = (ViewPager) findViewById(R.id.chat_emotion_pager);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.chat_send).setOnClickListener(this);
        findViewById(R.id.chat_emotion).setOnClickListener(this);
        findViewById(R.id.chat_emotion_recent).setOnClickListener(this);
        findViewById(R.id.chat_emotion_all).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send:
                // The text is taken as typed, not trimmed.
                String text = input.getText().toString();
                if (StringUtils.hasLength(text)) {
                    // The message is saved through the NIM message service under this contact and
                    // session type, with the current time and status success.
                    NIMClient.getService(MsgService.class).saveSentMessage(contactId, sessionType, text,
                            System.currentTimeMillis(), MsgStatusEnum.success);
                    // The input is cleared only after a message was saved, so text rejected by the
                    // length check stays.
                    input.setText(null);
                }
                break;
            case R.id.chat_emotion:
                View panel = findViewById(R.id.chat_emotion_panel);
                // The panel toggles: a visible panel becomes gone, and a gone or invisible one
                // becomes visible.
                boolean show = panel.getVisibility() != View.VISIBLE;
                panel.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    // Opening the panel always starts on all emoji (type 1). Closing it leaves the
                    // pager as it was.
                    showEmotions(1);
                }
                break;
            case R.id.chat_emotion_recent:
                showEmotions(0);
                break;
            case R.id.chat_emotion_all:
                showEmotions(1);
                break;
            default:
                break;
        }
    }

    /** type 0: the recently used emoji; 1: all of them. */
    private void showEmotions(int type) {
        // Each call builds new adapters, so switching tabs rebuilds every page. getDimension gives
        // float pixels and the cast cuts the fraction, for example 31.5 to 31.
        final EmotionPageAdapter pages = new EmotionPageAdapter(input, type,
                (int) getResources().getDimension(R.dimen.emotion_size_small));
        emotionPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so a simple identity
                // check matches page and key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // No view is recycled: each page is built new here and removed in destroyItem.
                View page = pages.getView(position, null, container);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        Intent intent = new Intent(this, GroupMembersActivity.class);
        intent.putExtra(GroupMembersActivity.EXTRA_TID, contactId);
        startActivity(intent);
    }
}

/*
 * Lists the teams that matched an IM search, one row per key of a map whose value holds that
 * team's matching member names. Each row colours the keyword dark blue, first in the team name and
 * then in a "包含：" line that joins the member names with commas. In ALL search mode the list is cut
 * to three rows. The caller swaps data with setItems and setKeyword, and must refresh the list
 * itself, since neither setter notifies the adapter.
 */
package com.elvania.crm.activity.im;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.netease.nimlib.sdk.team.model.Team;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeamSearchResultAdapter extends BaseAdapter{

    /**
     * Row order follows this map's key iteration order, and getItem relies on that order staying
     * the same between getCount and getView.
     */
    private Map<Team, List<String>> items;
    private Context context;
    /**
     * Set once in the constructor with no setter; only ALL limits the row count.
     */
    private IMSearchActivity.SearchMode mode;
    /**
     * Must be non-null whenever rows are drawn, because getView calls indexOf and length on it.
     */
    private String keyword;
    
    public void setItems(Map<Team, List<String>> items) {
        this.items = items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public TeamSearchResultAdapter(Context context, Map<Team, List<String>> items, IMSearchActivity.SearchMode mode, String keyword) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.items != null) {
            // Example: five matching teams in ALL mode give three rows, while any other mode shows
            // all five.
            if (mode == IMSearchActivity.SearchMode.ALL && this.items.size() > 3) {
                count = 3;
            } else {
                count = this.items.size();
            }
        }
        return count;
    }

    @Override
    public Team getItem(int position) {
        // Copies the keys into a fresh array on every call, so each lookup by position costs time
        // linear in the map size.
        Team[] keys = this.items.keySet().toArray(new Team[0]);
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run once per
        // inflated row.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.im_recent_conversation_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Team item = getItem(position);
        ImageUtil.loadImage("drawable://" + R.mipmap.icon_im_group, holder.icon, 12, R.mipmap.icon_im_group, R.mipmap.icon_im_group, R.mipmap.icon_im_group, null);
        String teamName = item.getName();
        int keywordStart = teamName.indexOf(keyword);
        int keywordLength = keyword.length();
        // Without a match the name is shown plain; setText also replaces any highlighted text left
        // on a recycled row.
        if (keywordStart < 0 || (keywordStart + keywordLength) > teamName.length()) {
            holder.name.setText(teamName);
        } else {
            SpannableString ss = new SpannableString(teamName);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_blue)), keywordStart, keywordStart + keywordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.name.setText(ss);
        }
        
        List<String> members = this.items.get(item);
        // An empty member list hides the whole content area, so no bare prefix line is shown.
        if (members.size() > 0) {
            holder.contentArea.setVisibility(View.VISIBLE);
            String contentText = "包含：";
            List<ColorIndex> indexes = new ArrayList<ColorIndex>();
            for(int i = 0; i < members.size(); i++) {
                String member = members.get(i);
                ColorIndex index = new ColorIndex();
                // Offsets are measured against the text built so far, before this member is
                // appended. Example: with keyword "li" and members "Alice" and "Bli", the prefix
                // is 3 chars, so "Alice" gets 4 to 6. After "Alice," the text is 9 chars, so "Bli"
                // gets 10 to 12.
                index.start = contentText.length() + member.indexOf(keyword);
                index.end = index.start + keyword.length();
                indexes.add(index);
                contentText = contentText.concat(member);
                if (i < members.size() - 1) {
                    contentText = contentText.concat(",");
                }
            }
            // Spans are applied only once the full string exists, because a SpannableString's text
            // cannot grow.
            SpannableString ss = new SpannableString(contentText);
            for(ColorIndex index : indexes) {
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_blue)), index.start, index.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.content.setText(ss);
        } else {
            holder.contentArea.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView content;
        LinearLayout contentArea;
        ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.conversation_image);
            name = (TextView) convertView.findViewById(R.id.conversation_name);
            content = (TextView) convertView.findViewById(R.id.conversation_signature);
            contentArea = (LinearLayout) convertView.findViewById(R.id.ll_content_area);
        }
    }
    
    /**
     * Start and end offsets of one keyword highlight within the joined member text.
     */
    class ColorIndex {
        public int start;
        public int end;
    }
}

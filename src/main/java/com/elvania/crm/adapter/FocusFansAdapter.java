/*
 * Renders a list of followed users or followers; each row shows an avatar, a name and a follow
 * button whose image tells whether the current user follows that person. Row views are taken from
 * the holder by the IDs listed in getFindViewByIDs. The avatar is reset to a default and then
 * loaded asynchronously by user ID, with the view tag guarding against late results.
 */
package com.elvania.crm.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.FocusFans;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.widget.RoundCircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注和粉丝列表适配器
 */
public class FocusFansAdapter extends DataAdapter<FocusFans> {

    private Activity activity;

    public FocusFansAdapter(Activity activity, List<FocusFans> dataList) {
        super(activity, dataList);
        this.activity = activity;
    }

    @Override
    public int[] getFindViewByIDs() {
        // Every ID the row layout needs; renderData fetches each one from the holder with
        // vh.getView.
        return new int[]{R.id.focus_fans_iamgeview, R.id.focus_fans_name, R.id.focus_fans_dept,
                R.id.focus_fans_position, R.id.btn_focus, R.id.btn_msg};
    }

    @Override
    public View getLayout(int position, DataViewHolder vh) {
        return getResourceView(R.layout.focus_fans_item);
    }

    @Override
    public void renderData(int position, DataViewHolder vh, View convertView) {

        final RoundCircleImageView roundCircleImageView = vh.getView(RoundCircleImageView.class, R.id.focus_fans_iamgeview);
        final TextView focusFansName = vh.getView(TextView.class, R.id.focus_fans_name);
        TextView focusFansDept = vh.getView(TextView.class, R.id.focus_fans_dept);
        TextView focusFansPosition = vh.getView(TextView.class, R.id.focus_fans_position);
        final ImageView btnFocus = vh.getView(ImageView.class, R.id.btn_focus);
        ImageView btnMsg = vh.getView(ImageView.class, R.id.btn_msg);


        // getItemT may return null; then only the default icon is set and the rest of the row
        // keeps its earlier content.
        final FocusFans focusFans = getItemT(position);

        // The default icon is set before any load, so a recycled row never shows the previous
        // person's avatar while the new one loads, and keeps the default if no bitmap arrives.
        roundCircleImageView.setImageResource(R.mipmap.icon_user_default);
        if (focusFans != null) {//获取数据
            final Long userId = focusFans.getUserId();
            // The view is tagged with the row's item, so a load that ends after the row was reused
            // for another item leaves the newer row alone.
            roundCircleImageView.setTag(focusFans);
            UserIconUtil.loadUserIcon(userId, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Compares by identity: the bitmap is applied only if the view still carries
                    // the same FocusFans object that started this load.
                    if (roundCircleImageView.getTag() == focusFans) {
                        roundCircleImageView.setImageBitmap(loadedImage);
                    }
                }
            });

            focusFansName.setText(focusFans.getRealName());

            //关注按钮状态
            if (focusFans.isSelfAttention()) {
                btnFocus.setBackgroundResource(R.mipmap.btn_focused);
            } else {
                btnFocus.setBackgroundResource(R.mipmap.btn_focus);
            }

            btnMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Employee employee = null;
                    if (userId != null) {
                        employee = DataUtils.getEmployee(userId);
                    }
                    if (employee != null) {
                        ArrayList<Employee> employeeArrayList = new ArrayList<Employee>();
                        employeeArrayList.add(employee);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
}

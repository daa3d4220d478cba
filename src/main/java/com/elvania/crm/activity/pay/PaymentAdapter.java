/*
 * Binds a list of PaymentMode items to rows inflated from the payment mode item layout, showing
 * each mode's logo, its name, and a check mark only when the mode is checked. Rows are recycled
 * through a ViewHolder stored as the row's tag, so findViewById runs only when a new row is
 * inflated.
 */
package com.elvania.crm.activity.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.elvania.crm.adapter.base.AbstractAdapter;

import java.util.List;

/**
 * <>支付模式列表适配器</>
 */
public class PaymentAdapter extends AbstractAdapter<PaymentMode> {

    public PaymentAdapter(Context context) {
        super(context);
    }

    public PaymentAdapter(Context context, List<PaymentMode> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle; otherwise the holder saved in the
        // recycled row's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_payment_mode_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.payment_name);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.payment_logo);
            viewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.payment_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PaymentMode model = getItem(position);
        viewHolder.ivLogo.setImageResource(model.getLogoSrc());
        viewHolder.tvName.setText(model.getModeName());
        // The visibility is set in both cases because a recycled row may still show the previous
        // item's check mark; GONE also frees the check mark's space.
        viewHolder.ivChecked.setVisibility(model.isChecked() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        ImageView ivLogo;
        ImageView ivChecked;
    }
}

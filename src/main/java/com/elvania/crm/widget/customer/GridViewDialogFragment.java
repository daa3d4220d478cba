/*
 * Shows a dialog with a cancel button and a grid filled by an adapter the caller supplies,
 * stretched to full width with its window offset by half the screen height. The adapter, item
 * listener and optional row limit must be set before the dialog is created, because onCreateDialog
 * reads them once. If the adapter needs more rows than the limit, the grid's height is fixed at
 * 210 dp; otherwise the layout height stays.
 */
package com.elvania.crm.widget.customer;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elvania.crm.util.DisplayUtil;

/**
 * 基于GridView的自定义Dialog
 */
@NBSInstrumented
public class GridViewDialogFragment extends DialogFragment implements View.OnClickListener
{
    
    /**
     * Fallback row limit, used when setMaxLine was never called or was given 0 or less.
     */
    private final int DEFAULT_DIALOG_MAX_LINE = 4;
    
    /**
     * Zero until setMaxLine is called; setListHeight swaps values of 0 or less for the default.
     */
    private int mMaxLine;
    
    private ListAdapter mAdapter;
    
    private AdapterView.OnItemClickListener mOnItemClickListener;
    
    /**
     * Height in dp the grid is fixed to once it has more rows than the limit.
     */
    private final int DIALOG_MAX_HEIGHT = 210;
    
    public static final GridViewDialogFragment newInstance()
    {
        return new GridViewDialogFragment();
    }
    
    public void setMaxLine(int max)
    {
        mMaxLine = max;
    }
    
    public void setAdapter(ListAdapter listAdapter)
    {
        mAdapter = listAdapter;
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        mOnItemClickListener = onItemClickListener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Uses the app's customDialog style; touching outside cancels the dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.customDialog);
        dialog.setContentView(R.layout.customer_gridview_dialog);
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        setDialogLocation(dialog);
        setDialogAdapter(dialog);
        return dialog;
    }
    
    private void setDialogAdapter(Dialog dialog)
    {
        // Without an adapter the grid stays empty and no click listener is attached.
        final GridView gridView = (GridView)dialog.findViewById(R.id.dialog_gv);
        if (mAdapter != null)
        {
            // The grid knows its column count only once it is laid out.
            gridView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setListHeight(gridView, getNumColumns(gridView));
                }
            });
            gridView.setAdapter(mAdapter);
            // A transparent cache color hint keeps scrolling rows from drawing a solid background.
            gridView.setCacheColorHint(0);
            if (mOnItemClickListener != null)
            {
                gridView.setOnItemClickListener(mOnItemClickListener);
            }
        }
    }
    
    /**
     * Compares the adapter's row count with the limit. With the default limit of 4 and 3 columns,
     * 12 items keep the layout height and 13 items are fixed at 210 dp.
     */
    private void setListHeight(GridView gridView, int numColumn)
    {
        if (mMaxLine <= 0)
        {
            mMaxLine = DEFAULT_DIALOG_MAX_LINE;
        }
        // Ceiling division of items by columns: 13 items over 3 columns gives (13 + 2) / 3 = 5
        // rows.
        if ((mAdapter.getCount() + numColumn - 1) / numColumn > mMaxLine)
        {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // The dp value goes through DisplayUtil.dip2px before becoming the grid's height.
            params.height = DisplayUtil.dip2px(DIALOG_MAX_HEIGHT);
            gridView.setLayoutParams(params);
        }
    }
    
    private void setDialogLocation(Dialog dialog)
    {
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Offsets the window by half the display height from where its gravity places it, with x
        // left at 0.
        lp.x = 0; // 新位置X坐标
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        lp.y = height / 2; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        dialog.getWindow().setAttributes(lp);
    }
    
    @Override
    public void onClick(View v)
    {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Any click dismisses the dialog, and the cancel button is the only view wired here;
        // dismissAllowingStateLoss also works after the host has saved its state.
        dismissAllowingStateLoss();
        switch (v.getId())
        {
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    private int getNumColumns(GridView gridView)
    {
        // Below Honeycomb GridView.getNumColumns is unavailable, so 3 columns are assumed; newer
        // versions use the laid-out count.
        int numColumns = 3;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            numColumns = gridView.getNumColumns();
        }
        return numColumns;
    }
}

/*
 * Shows a borderless, centered dialog with a fixed tip line and a grid of SDK entries built from
 * the list given to newInstance. The list lives in a plain field, not in fragment arguments, so
 * the dialog must be created through newInstance before its view is built. Grid taps reach the
 * caller's OnItemClickListener along with the grid adapter. Dismissals reach the optional dismiss
 * listener after the fragment's own handling. The window is sized in onActivityCreated to four
 * fifths of the screen width and one third of its height.
 */
package com.elvania.crm.widget.lbs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.elvania.crm.adapter.lbs.LBSAppGridAdapter;
import com.elvania.crm.data.holder.LBSSdkInfoHolder;

import java.util.List;

public class LBSSwitchSDKDialog extends DialogFragment implements AdapterView.OnItemClickListener{

    private TextView tipsTv;
    private GridView sdkGridView;
    private LBSAppGridAdapter lbsAppGridAdapter;
    DialogInterface.OnDismissListener dismissListener;
    private OnItemClickListener onItemClickListener;

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private List<LBSSdkInfoHolder> lbsSdkInfoHolders;

    /**
     * Newly created instances get their list only here, so a plain constructor call leaves the
     * grid without data.
     */
    public static LBSSwitchSDKDialog newInstance(List<LBSSdkInfoHolder> lbsSdkInfoHolders){
        LBSSwitchSDKDialog lbsSwitchSDKDialog = new LBSSwitchSDKDialog();
        lbsSwitchSDKDialog.lbsSdkInfoHolders = lbsSdkInfoHolders;
        return lbsSwitchSDKDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout params are not applied; the window
        // size set in onActivityCreated decides the dialog's extent.
        View view = inflater.inflate(R.layout.lbs_dialog_app_grid ,null , false);

        tipsTv = view.findViewById(R.id.tv_navi_bottom);
        tipsTv.setText(R.string.lbs_grid_dialog_tips);

        sdkGridView = view.findViewById(R.id.gridv_navi_list);
        // The adapter wraps the same list handed to newInstance, and each cell is built from
        // lbs_grid_item.
        lbsAppGridAdapter = new LBSAppGridAdapter(lbsSdkInfoHolders, R.layout.lbs_grid_item);
        sdkGridView.setAdapter(lbsAppGridAdapter);
        sdkGridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Restored by the system, e.g. after a rotation, the fragment has lost its list and
        // listeners, so it closes instead of showing an empty grid.
        if (lbsSdkInfoHolders == null) {
            dismiss();
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Window mWindow = getDialog().getWindow();
        // Integer division truncates before the multiply: a 1080 x 1920 display gives 1080 / 5 * 4
        // = 864 wide and 1920 / 3 = 640 high.
        mWindow.setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4,
                getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3);
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The enter and exit trace calls bracket the handler, so the caller's callback runs inside
        // the traced span.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        if (onItemClickListener != null){
            // The adapter is passed along with the position, so the listener can reach the list
            // behind the tapped cell.
            onItemClickListener.onItemClick(parent, view, position, id, lbsAppGridAdapter);
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Super runs first, so the fragment finishes its own dismissal handling before the
        // external listener is told.
        super.onDismiss(dialog);
        if (dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Mirrors AdapterView.OnItemClickListener, with the grid adapter as an extra fifth argument.
     */
    public interface OnItemClickListener{
        void onItemClick(AdapterView<?> parent, View view, int position, long id, LBSAppGridAdapter lbsAppGridAdapter);
    }
}

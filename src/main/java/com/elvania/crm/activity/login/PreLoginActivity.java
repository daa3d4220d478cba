package com.elvania.crm.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.isales.saas.crm.R;

import java.util.Stack;

/**
 * The login pages: a pager over the app's pages, and under it the login panel. Started with
 * "operation" 1, it goes to the login page (PreLoginTask).
 */
public class PreLoginActivity extends CommonNoTopBarActivity implements View.OnClickListener, View.OnTouchListener {

    ViewPager viewPager;
    private View bottomLayout;
    private PreLoginPagerAdapter pagerAdapter;
    private final Stack<Integer> pagerIndexStack = new Stack<Integer>();
    private int operatItem;
    private Bundle operatExtras;
    private boolean mLoginPagerAction = true;

    @Override
    protected int getLayoutResID() {
        return R.layout.pre_login;
    }

    @Override
    protected void findView() {
        viewPager = (ViewPager) findViewById(R.id.vp_pre_login);
        bottomLayout = findViewById(R.id.layout_pre_login_bottom);
        pagerAdapter = new PreLoginPagerAdapter(getResources().getStringArray(R.array.pre_login_pages));
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void setListener() {
        viewPager.setOnTouchListener(this);
        findViewById(R.id.btn_pre_login_login).setOnClickListener(this);
        if (getIntent().getIntExtra("operation", 0) == 1) {
            viewPager.post(new PreLoginTask(this, getIntent()));
        }
    }

    /** The page the login panel belongs to, and the extras the login screen gets. */
    void setOperatItem(int item, Bundle extras) {
        operatItem = item;
        operatExtras = extras;
    }

    /** False: the pager stays on its page, swipes do nothing. */
    void setmLoginPagerAction(boolean loginPagerAction) {
        mLoginPagerAction = loginPagerAction;
    }

    /** Shares the height between the pager and the login panel, and shows or hides the panel. */
    void setViewPagerDIFHeight(float pagerWeight, float bottomWeight, boolean showBottom) {
        ((LinearLayout.LayoutParams) viewPager.getLayoutParams()).weight = pagerWeight;
        ((LinearLayout.LayoutParams) bottomLayout.getLayoutParams()).weight = bottomWeight;
        bottomLayout.setVisibility(showBottom ? View.VISIBLE : View.GONE);
        viewPager.requestLayout();
    }

    /** Swaps the pages at the two indexes. */
    void swpFragmentIndex(int from, int to) {
        pagerAdapter.swap(from, to);
    }

    Stack<Integer> getPagerIndexStack() {
        return pagerIndexStack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return !mLoginPagerAction;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (operatExtras != null) {
            intent.putExtras(operatExtras);
        }
        startActivity(intent);
        finish();
    }

    /** Back goes to the page shown before, as the index stack keeps them. */
    @Override
    public void onBackPressed() {
        if (!pagerIndexStack.isEmpty()) {
            pagerIndexStack.pop();
        }
        if (pagerIndexStack.isEmpty()) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(pagerIndexStack.peek());
        }
    }
}

/*
 * Fragments extend this class and supply a layout id and init. onCreateView inflates and binds the
 * view, builds a TitleBar on its toolbar and then calls init, so the title settings made in init
 * override the defaults. Login checks and the loading dialog are borrowed from the host, so the
 * host must be a BaseActivity.
 */
package com.mideno.jiaoyu.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mideno.jiaoyu.R;

import sing.ButterKnife;

/**
 * Base of every page fragment: inflates the layout, binds its views, finds the title bar (a tab
 * page hides its back arrow), then calls init with the inflated view.
 */
public abstract class BaseFragment extends Fragment {
    protected View toolbar;
    protected Activity mActivity;
    private TitleBar titleBar;

    protected abstract int getViewLayout();

    protected abstract void init(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach so the back arrow and the host lookups below work once the fragment
        // is attached.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view.
        View view = inflater.inflate(getViewLayout(), container, false);
        ButterKnife.bind(this, view);
        toolbar = view.findViewById(R.id.toolbar);
        titleBar = new TitleBar(toolbar);
        // The back arrow finishes the whole host screen, not just this fragment.
        titleBar.click(R.id.iv_back, v -> mActivity.finish());
        init(view);
        return view;
    }

    public void _setTitle(String title) {
        titleBar.title(title);
    }

    /**
     * Hides the arrow entirely, for pages that have no way back.
     */
    public void _setHindBack() {
        titleBar.visibility(R.id.iv_back, View.GONE);
    }

    public void _setTitleIcon(int visibility) {
        titleBar.visibility(R.id.iv_title, visibility);
    }

    public void _setTitleListener(View.OnClickListener l) {
        titleBar.click(R.id.top, l);
    }

    public void _setRight(String text, View.OnClickListener l) {
        titleBar.rightText(text);
        titleBar.click(R.id.tv_right, l);
    }

    public void _setRight(int res, View.OnClickListener l) {
        titleBar.rightIcon(res, l);
    }

    public void setStatue(View noData, View content) {
        titleBar.statue(noData, content);
    }

    public boolean setHaveData(boolean haveData) {
        return titleBar.haveData(haveData);
    }

    /** The login gate of the host screen. */
    public boolean check() {
        // Casts to BaseActivity, so any other host throws ClassCastException.
        return ((BaseActivity) mActivity).check();
    }

    /** The host screen's loading dialog. */
    public void show() {
        ((BaseActivity) mActivity).show();
    }

    public void dismiss() {
        ((BaseActivity) mActivity).dismiss();
    }
}

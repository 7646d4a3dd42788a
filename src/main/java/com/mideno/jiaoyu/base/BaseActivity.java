/*
 * Screens extend this class and supply a layout id and init. onCreate registers the screen with
 * ContextHandler, binds the views and hands the toolbar to a TitleBar. Only then does it call
 * init, so a subclass's setup can override the default back action. The _set methods and the
 * no-data switch all forward to that TitleBar.
 */
package com.mideno.jiaoyu.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.common.LoadingDialog;
import com.mideno.jiaoyu.common.LoginDialog;

import sing.ButterKnife;

/**
 * Base of every screen: sets the layout, binds its views, wires the title bar (the back arrow
 * closes the screen), then calls init. Also the no-data switch, the login gate and the loading
 * dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    protected View toolbar;
    private TitleBar titleBar;
    private LoadingDialog loadingDialog;

    protected abstract int getViewLayout();

    protected abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so ContextHandler.currentActivity and toActivity can find this screen.
        ContextHandler.addActivity(this);
        setContentView(getViewLayout());
        ButterKnife.bind(this);
        // This is null when the layout has no toolbar, and TitleBar then ignores every call.
        toolbar = findViewById(R.id.toolbar);
        titleBar = new TitleBar(toolbar);
        titleBar.click(R.id.iv_back, v -> finish());
        init(savedInstanceState);
    }

    public void _setTitle(String title) {
        titleBar.title(title);
    }

    public void _setBack(View.OnClickListener l) {
        // Through TitleBar.click, a null listener also makes the back arrow unclickable.
        titleBar.click(R.id.iv_back, l);
    }

    public void _setHintBack(int visibility) {
        titleBar.visibility(R.id.iv_back, visibility);
    }

    public void _setTvBackStatu(int visibility) {
        titleBar.visibility(R.id.tv_back, visibility);
    }

    public void _setHintTvListener(View.OnClickListener l) {
        titleBar.click(R.id.tv_back, l);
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

    public void _setRight(String text) {
        titleBar.rightText(text);
    }

    public void _setRight(View.OnClickListener l) {
        titleBar.click(R.id.tv_right, l);
    }

    public void _setRight(int res, View.OnClickListener l) {
        titleBar.rightIcon(res, l);
    }

    public String _getRight() {
        return titleBar.rightText();
    }

    /** 初始化数据状态: the no-data view and the content it stands in for. */
    public void setStatue(View noData, View content) {
        // Only stores the pair. setHaveData shows one and hides the other, and it touches neither
        // view until this has been called.
        titleBar.statue(noData, content);
    }

    public boolean setHaveData(boolean haveData) {
        // Returns its argument, so a caller can test and switch in one step, e.g. if
        // (setHaveData(list.size() > 0)).
        return titleBar.haveData(haveData);
    }

    /** The login gate: a guest is asked to log in or register. */
    public boolean check() {
        // Passing null reads the login state without changing it.
        if (MyApplication.getInstance().isLogin(null)) {
            return true;
        }
        new LoginDialog(this).show();
        return false;
    }

    public void show() {
        // The dialog is built on the first show and reused after that; dismiss before any show
        // does nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}

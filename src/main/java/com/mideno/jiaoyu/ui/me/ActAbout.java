/*
 * Shows the installed version name and, when the check button is tapped, asks the server for the
 * latest version and compares the two dotted strings. If the server's version is newer it opens an
 * update dialog, which is forced when the response's "fouce" value is 1. Otherwise it shows a
 * toast saying the app is already current. Accepting the dialog hands the download URL and the new
 * version to the download screen and closes this one. Control runs checkVersion, then doResult,
 * then isUpdate, then showDialog, then update.
 */
package com.mideno.jiaoyu.ui.me;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.UpdateDialog;
import com.mideno.jiaoyu.ui.login.ActDownload;
import com.mideno.jiaoyu.util.Utils;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.AppUtil;
import sing.util.ToastUtil;

public class ActAbout extends BaseActivity {

	@BindView(R.id.tv_version)
	TextView tvVersion;

	@Override
	protected int getViewLayout() {
		return R.layout.act_about;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		_setTitle("关于");
		// The same version name is read again in doResult, where it is the old side of the
		// comparison.
		tvVersion.setText(AppUtil.getVersionName(this));
	}

	@OnClick(R.id.tv_check_version)
	public void checkVersion() {
		// Sends "sys"=1 and handles only the success callback, so a failed request leaves the
		// screen unchanged.
		new RequestUtils(this, null).tag(TAG).parms(new ParmsBean("sys", 1))
				.url("https://api.example/?service=Home.GetVersion")
				.setCallBack(false, new RequestCallBack() {
					@Override
					public void onSuccess(JSONObject result) {
						doResult(result);
					}
				});
	}

	private void doResult(JSONObject result) {
		String version = result.getString("ver");
		int isforce = result.getInteger("fouce");
		String url = result.getString("url");

		// The dot is escaped because split takes a regex, in which a bare dot matches any
		// character.
		String[] newVersionStrings = version.split("\\.");
		String[] oldVersionStrings = AppUtil.getVersionName(this).split("\\.");
		// Only three-part versions are compared; any other shape returns quietly, with no toast
		// and no dialog.
		if (newVersionStrings.length != 3 || oldVersionStrings.length != 3) {
			return;
		}

		if (isUpdate(newVersionStrings, oldVersionStrings)) {
			// Only 1 makes the dialog forced; every other value gives an optional update.
			if (isforce == 1) {
				showDialog(true, version, url);
			} else {
				showDialog(false, version, url);
			}
		} else {
			ToastUtil.showShort("已是最新版本");
		}
	}

	private void showDialog(boolean isforce, String version, String url) {
		new UpdateDialog(this,
				"1、更新了版本\n" + "2、更新了版本\n" + "3、更新了版本\n" + "4、更新了版本\n"
						+ "5、更新了版本", isforce, (position, dialog, type) -> {
					// Only type 0 starts the download; every type dismisses the dialog.
					if (type == 0) {
						update(url, version);
					}
					((Dialog) dialog).dismiss();
				});
	}

	private void update(String url, String newVersion) {
		Bundle bundle = new Bundle();
		bundle.putString("intent_value_a", url);
		bundle.putString("intent_value_b", newVersion);
		ContextHandler.toActivity(ActDownload.class, -1, bundle, true);
		// This screen closes after handing over to the download screen.
		finish();
	}

	/**
	 * Compares part by part as integers, and the first part that differs decides the result. For
	 * example, new 1.10.0 against old 1.9.5 gives 1=1, then 10>9, so it returns true; comparing
	 * the parts as strings would rank "10" below "9". Equal versions run through the loop and
	 * return false.
	 */
	private boolean isUpdate(String[] newVersionStrings,
			String[] oldVersionStrings) {
		for (int i = 0; i < newVersionStrings.length; i++) {
			int newVal = Utils.parseInt(newVersionStrings[i]);
			int oldVal = Utils.parseInt(oldVersionStrings[i]);
			if (oldVal > newVal) {
				return false;
			}
			if (newVal > oldVal) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Acts as a hub for one of three exam categories, chosen by intent_value_a and defaulting to
 * self-study. The type sets the title and where the two buttons lead. Self-study and certificate
 * open their own exam and library screens, while any other type opens an empty screen with a title
 * and a "no data" message. The type constants are also used elsewhere, for example when opening
 * the grades screen for certificates.
 */
package com.mideno.jiaoyu.ui.me;

import android.os.Bundle;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.ui.ActEmpty;
import com.mideno.jiaoyu.ui.library.ActCertExamLibrary;
import com.mideno.jiaoyu.ui.library.ActSelfExamLibrary;

import sing.butterknife.OnClick;

public class ActMyExam extends BaseActivity {

	public static final int TYPE_SELF = 1;
	public static final int TYPE_GRADUATE = 2;
	public static final int TYPE_CERTIFICATE = 3;
	private int type = TYPE_SELF;

	@Override
	protected int getViewLayout() {
		return R.layout.act_my_exam;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Falls back to TYPE_SELF when the key is absent.
		type = getIntent().getExtras().getInt("intent_value_a", TYPE_SELF);

		if (type == TYPE_SELF) {
			_setTitle("我的自考");
		} else if (type == TYPE_GRADUATE) {
			_setTitle("我的考研");
		} else if (type == TYPE_CERTIFICATE) {
			_setTitle("我的资格证");
		}
	}

	@OnClick(R.id.tv_my_examination)
	public void myExamination() {
		if (type == TYPE_SELF) {
			ContextHandler.toActivity(ActSelfExam.class);
		} else if (type == TYPE_CERTIFICATE) {
			ContextHandler.toActivity(ActCertExam.class);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("intent_value_a", "我的模拟考试");
			bundle.putString("intent_value_b", "暂无数据");
			ContextHandler.toActivity(ActEmpty.class, bundle);
		}
	}

	@OnClick(R.id.tv_my_library)
	public void myLibrary() {
		if (type == TYPE_SELF) {
			ContextHandler.toActivity(ActSelfExamLibrary.class);
		} else if (type == TYPE_CERTIFICATE) {
			ContextHandler.toActivity(ActCertExamLibrary.class);
		} else {
			// Same fallback as above, with the library title.
			Bundle bundle = new Bundle();
			bundle.putString("intent_value_a", "我的题库");
			bundle.putString("intent_value_b", "暂无数据");
			ContextHandler.toActivity(ActEmpty.class, bundle);
		}
	}

}

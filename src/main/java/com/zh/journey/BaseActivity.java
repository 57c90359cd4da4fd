/*
 * Base for the app's screens. onCreate calls the subclass's initView right after the platform
 * onCreate, so subclasses set their layout and listeners there rather than overriding onCreate. It
 * also gives them shared helpers: starting screens with extras, closing with a slide-back
 * animation, short toasts and a single lazily created progress dialog.
 */
package com.zh.journey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ymhx.journey.R;

/**
 * 所有页面的基类：初始化、跳转、返回、提示和进度框
 */
public abstract class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/** 加载布局和控件 */
	protected abstract void initView();

	/** 跳转页面，带一个空的Bundle */
	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, new Bundle());
	}

	/** 跳转页面，带参数 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/** 返回上一页 */
	protected void backActivity() {
		finish();
		// Called right after finish so that the slide-back animation is used for this close.
		overridePendingTransition(R.anim.in_from_left2, R.anim.out_to_right2);
	}

	/** 提示信息 */
	protected void disPlay(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/** 显示进度框 */
	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载...");
		}
		// A dialog shown for a finishing activity would have no live window, so show is skipped
		// then.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	/** 关闭进度框 */
	protected void dissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}

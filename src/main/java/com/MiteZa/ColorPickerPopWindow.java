/*
 * Shows a popup of seven color buttons and a swatch over a parent view, and passes the chosen
 * color to the drawing library. The constructor inflates the layout and wires one shared click
 * handler. Each click stores a color in mCurColor and calls selectColor. selectColor passes the
 * color to mdrawSetObjectLong when mdrawGetObjectCount returns nonzero, and otherwise to the
 * default settings and the swatch, then redraws. show and hide toggle the inner layout's
 * visibility.
 */
package com.MiteZa;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;
import com.TalleRio.Lib.MdrawView;

public class ColorPickerPopWindow {
	private PopupWindow mPopWindow = null;
	private View mPopView;
	private LinearLayout mLayout;
	private TextView mCurColorView;
	private Button mRedBtn;
	private Button mBlueBtn;
	private Button mGreenBtn;
	private Button mLightBlueBtn;
	private Button mPinkBtn;
	private Button mWhiteBtn;
	private Button mYellowBtn;
	private int mCurColor = 0;
	private Context mContext;
	private View mParent;

	public ColorPickerPopWindow(Context context, View parent) {
		mContext = context;
		mParent = parent;
		// Must run before setBtnClick, which sets listeners on the buttons this call looks up.
		getCtrlId();
		setBtnClick();
	}

	/* 显示 */
	public void show() {
		// The PopupWindow is made anew only when none is showing, e.g. after an outside touch
		// dismissed it. Otherwise calls only move it and unhide the layout, and hide() leaves it
		// attached.
		if (mPopWindow == null || !mPopWindow.isShowing()) {
			mPopWindow = new PopupWindow(mPopView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setTouchable(true);
			mPopWindow.showAtLocation(mParent, Gravity.TOP, 0, 0);
			mPopWindow.update();
		}
		// In PopupWindow.update, -1 for width and height keeps the current size, so only the
		// position changes. Landscape shifts it 35 px left.
		if (MyDrawActivity.m_Orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			mPopWindow.update(0, 0, -1, -1);
		} else {
			// 横屏
			mPopWindow.update(-35, 0, -1, -1);
		}
		mLayout.setVisibility(View.VISIBLE);
	}

	/* 隐藏 */
	public void hide() {
		mLayout.setVisibility(View.GONE);
	}
	
	/* 显示还是隐藏 */
	public boolean isShow(){
		// True only when show has displayed the window and no hide has run since.
		return mLayout.getVisibility() == View.VISIBLE && mPopWindow.isShowing();
	}

	/* 将矢量图的色彩值转换成java里面色彩格式 */
	private int get_java_color(int cur_clolor) {
		// Keeps the green byte, swaps the low and third bytes and forces full alpha. For example,
		// 0xff0000ff becomes 0xffff0000.
		int mycolor = 0xff000000 | (cur_clolor & 0xff00)
				| ((cur_clolor & 0xff0000) >> 16) | (cur_clolor & 0xff) << 16;

		return mycolor;
	}

	/* 设置当前选择的颜色：有选中对象时修改其颜色，否则设置默认颜色 */
	private void selectColor() {
		int count = MdrawLib.mdrawGetObjectCount(-2, 0);
		if (count != 0) {
			MdrawLib.mdrawSetObjectLong(-2, -200, 0, mCurColor);
		} else {
			MdrawLib.mdrawSetDefaultLong(62, 0);
			MdrawLib.mdrawSetDefaultLong(1, mCurColor);
			// The swatch is refreshed only in this branch, not when the color goes to
			// mdrawSetObjectLong.
			mCurColorView.setBackgroundColor(get_java_color(mCurColor));
		}
		MdrawView.redrawAll();
	}

	/* 设置按钮事件 */
	private void setBtnClick() {
		MyClick mc = new MyClick();
		mRedBtn.setOnClickListener(mc);
		mBlueBtn.setOnClickListener(mc);
		mGreenBtn.setOnClickListener(mc);
		mLightBlueBtn.setOnClickListener(mc);
		mPinkBtn.setOnClickListener(mc);
		mWhiteBtn.setOnClickListener(mc);
		mYellowBtn.setOnClickListener(mc);
	}

	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_color_white:
				mCurColor = 0xffffffff;
				break;

			case R.id.select_color_yellow:
				mCurColor = 0xff00ffff;
				break;
			case R.id.select_color_red:
				mCurColor = 0xff0000ff;
				break;
			case R.id.select_color_pink:
				mCurColor = 0xffff00ff;
				break;
			case R.id.select_color_blue:
				mCurColor = 0xffff0000;
				break;
			case R.id.select_color_lightBlue:
				mCurColor = 0xffffff00;
				break;
			case R.id.select_color_green:
				mCurColor = 0xff00ff00;
				break;
			// An unknown id keeps the previous mCurColor, but selectColor still applies it again.
			default:
				break;
			}
			selectColor();
		}
	}

	/* 获取前景控件ID */
	private void getCtrlId() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.color_picker, null);
		mLayout = (LinearLayout) mPopView.findViewById(R.id.colorLayout);
		mCurColorView = (TextView) mPopView.findViewById(R.id.colorBackgroud);
		mRedBtn = (Button) mPopView.findViewById(R.id.select_color_red);
		mBlueBtn = (Button) mPopView.findViewById(R.id.select_color_blue);
		mGreenBtn = (Button) mPopView.findViewById(R.id.select_color_green);
		mLightBlueBtn = (Button) mPopView
				.findViewById(R.id.select_color_lightBlue);
		mPinkBtn = (Button) mPopView.findViewById(R.id.select_color_pink);
		mWhiteBtn = (Button) mPopView.findViewById(R.id.select_color_white);
		mYellowBtn = (Button) mPopView.findViewById(R.id.select_color_yellow);
	}

}

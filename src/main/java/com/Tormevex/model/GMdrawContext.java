/*
 * Holds, in static fields, the objects that separate screens share: the main Context, the
 * on-screen keyboard, the Bluetooth drawing object, the preferences, the two message TextViews,
 * the drawing view and a few display settings. Most setters store a value only when the field is
 * still null, so the first call wins. setKey must run before setDraw, since BTDrawN is built from
 * the stored Context, and showMsg and getMsg need setTextView to have been called.
 */
package com.Tormevex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.Tormevex.VKey.VisualKeyb;
import com.Tormevex.bluetooth.BTDrawN;
import com.TalleRio.Lib.MdrawView;

public class GMdrawContext {

	/**
	 * 用来保存当前的全局变量类
	 */
	public static boolean g_bluetooth = false;
	private static BTDrawN g_btDraw = null;
	private static VisualKeyb g_keyb = null;
	private static TextView[] g_msg = null;
	private static SharedPreferences g_Shared = null;
	private static Context g_MainContext = null;
	private static MdrawView g_MainView = null;
	
	public static int g_eye_scale = 1;
	public static int g_KeybAlpha = 220;   //键盘透明度
	public static int g_KeybSize = 0; //键盘大小
	
	/**
	 * 设置键盘
	 */
	public static void setKey(Context context,VisualKeyb key){
		// The Context is replaced on every call, while the keyboard is kept from the first call.
		g_MainContext = context;
		if(null == g_keyb)
			g_keyb = key;
	}
	
	/**
	 * 设置蓝牙设备
	 */
	public static void setDraw(){
		if(null == g_btDraw){
			// Built from g_MainContext, so a Context must already have been stored through setKey.
			g_btDraw = new BTDrawN(g_MainContext);
		}
	}
	
	
	/**
	 * 初始化SharedPreferences
	 */
	public static void InitSharedPreferences(Context context){
		if(null == g_Shared)
			g_Shared = context.getSharedPreferences("GDATA", Context.MODE_PRIVATE);
	}
	
	/**
	 * 获得sharedPreferenced
	 */
	public static SharedPreferences getShared(){
		return g_Shared;
	}
	
	/**
	 * 设置textView
	 */
	public static void setTextView(TextView vb,TextView vp){
		if(null == g_msg){
			// Slot 0 is the bottom text that setBtmText replaces; showMsg writes the same text to
			// both slots.
			g_msg = new TextView[2];
			g_msg[0] = vb;
			g_msg[1] = vp;
		}
	}
	
	/**
	 * 底部textview的设置
	 * @param vb
	 */
	public static void setBtmText(TextView vb){
		if(g_msg != null){
			// Has no effect until setTextView has created the array.
			g_msg[0] = vb;
		}
	}
	
	/**
	 * 设置view
	 */
	public static void setView(MdrawView view){
		g_MainView = view;
	}
	
	/**
	 * 获得maincontext
	 */
	public static Context getMainContext(){
		return  g_MainContext;
	}
	
	/**
	 * 显示信息
	 */
	public static void showMsg(String txt){
		g_msg[0].setText(txt);
		g_msg[1].setText(txt);
	}
	
	public static String getMsg(){
		return g_msg[0].getText().toString();
	}
	
	/**
	 * 判断键盘是否获得了焦点
	 */
	public static boolean isKeyFocus(){
		// Unlike isKeyShow this does not test g_keyb for null, so it relies on setKey having
		// stored a keyboard.
		return (g_keyb.m_popKey!=null && g_keyb.m_popKey.isTouchable());
	}
	
	/**
	 * 判断键盘是否显示
	 */
	public static boolean isKeyShow(){
		return (g_keyb != null && g_keyb.m_popKey!=null);
	}
	
	/**
	 * 获取到draw
	 */
	public static BTDrawN getDraw(){
    return g_btDraw;		
	}
	
	/**
	 * 返回key键盘
	 */
	public static VisualKeyb getKeyb(){
		return g_keyb;
	}
    
	/**
	 * 获得view
	 */
	public static MdrawView getView(){
		return g_MainView;
	}

}

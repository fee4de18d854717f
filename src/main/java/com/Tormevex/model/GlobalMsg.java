/*
 * Builds status-line prompts from the drawing tool's state in MdrawLib and shows them with
 * GMdrawContext.showMsg. The prompt strings are read from resources in static initializers through
 * GMdrawContext's main Context, so this class must first be used after that Context has been
 * stored. downMsg picks a prompt from the tool ID and the number of points picked so far. moveMsg
 * converts the screen position to drawing coordinates and shows either the cursor point or a live
 * measurement from the first picked point.
 */
package com.Tormevex.model;

import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;

public class GlobalMsg {

	/**
	 * The static initializers run on first use and need GMdrawContext.getMainContext() to be
	 * non-null by then.
	 */
	private static String[] StrThreePoint = GMdrawContext.getMainContext().getResources().getStringArray(R.array.strThreePoint);
	private static String StrLength = GMdrawContext.getMainContext().getString(R.string.cur_Length);
	private static String StrRadio = GMdrawContext.getMainContext().getString(R.string.cur_Radio);
	private static String StrDiamete = GMdrawContext.getMainContext().getString(R.string.cur_Diamete);
	private static String StrPoing = GMdrawContext.getMainContext().getString(R.string.input_Poing);
	private static String[] StrLine = GMdrawContext.getMainContext().getResources().getStringArray(R.array.strLine);
	private static String StrCurPoing =  GMdrawContext.getMainContext().getString(R.string.cur_Poing);  
    private static String[] StrSearchPt = GMdrawContext.getMainContext().getResources().getStringArray(R.array.strSearchPt);
	
	/**
	 * 鼠标按下时的消息
	 */
	public static void downMsg() {
		int size = MdrawLib.mdrawGetToolPtlistSize();
		int id = MdrawLib.mdrawGetToolID();
		String tmp = "";

		switch (id) {
		case -201:
			tmp = StrPoing;
			break;
		case -202:
		case -233:
			// Alternates between two prompts: no points picked gives index 0, one point gives
			// index 1.
			tmp = StrLine[size % 2];
			break;
		case -502:
		case -100:
			// These IDs leave the current message untouched; an ID not listed here shows an empty
			// message.
			return;
		case -204: 
		case -205:
		case -206:
		case -207:  
		case -208:  
		case -209:   
		case -210:  
		case -213:  
			// One prompt per point still needed; with three or more points tmp stays "" and the
			// message is cleared.
			if (size < 3){
				tmp = StrThreePoint[size];
			}
			break;     
        case -503:
        	if(size == 2)
        		tmp = StrSearchPt[1];
        	else
        		tmp = StrSearchPt[0];
        	break;
		}
		GMdrawContext.showMsg(tmp);
	}
	
	
	/**
	 * 鼠标移动时的消息
	 */
	public static void moveMsg(int x, int y) {
		int size = MdrawLib.mdrawGetToolPtlistSize();
		int id = MdrawLib.mdrawGetToolID();
		String tmp = "";
		int ptX,ptY;
		
		double[] pt = MdrawLib.mdrawScreentoDrawing(x,y);
		// Drawing coordinates are truncated to int for display.
		ptX = (int)pt[0];
		ptY = (int)pt[1];
		
		switch (id) {
		case -502:
		case -100:
			return;
		//长、宽
		case -233:
			if(size == 0)
				tmp = StrCurPoing + ptX +" " + ptY;
			else{
			double[] ret = MdrawLib.mdrawGetToolPts();
			if(ret.length != 0){
				// Width and height are the absolute differences from the first picked point: first
				// (10,20) and cursor (40,60) give 30 and 40.
				tmp = GMdrawContext.getMainContext().getString(R.string.str_snap_len)+ (int)Math.abs(ret[0] - ptX)+"  " +
			    GMdrawContext.getMainContext().getString(R.string.str_snap_kuan)+(int)Math.abs(ret[1] - ptY);
			}
			}
			break;
		case -210:
			if(size == 0)
				tmp = StrCurPoing + ptX +" " + ptY;
			else{
				double[] ret = MdrawLib.mdrawGetToolPts();
				if (ret.length != 0) {
					// Straight-line distance from the first picked point: (10,20) to (40,60) gives
					// 50.
					tmp = StrDiamete
							+ (Double.valueOf(Math.sqrt(Math.pow(ret[0]
									- ptX, 2) + Math.pow(ret[1] - ptY, 2))))
									.intValue();
				}
			}
			break;
		case -209:
			// Shows the cursor point until two points are picked, then measures from the first
			// point.
			if(size == 0 || size == 1)
				tmp = StrCurPoing + ptX +" " + ptY;
			else{
				double[] ret = MdrawLib.mdrawGetToolPts();
				if (ret.length != 0) {
					tmp = StrDiamete
							+ (Double.valueOf(Math.sqrt(Math.pow(ret[0]
									- ptX, 2) + Math.pow(ret[1] - ptY, 2))))
									.intValue();
				}
			}
			break;
		case -208:
				if(size == 0)
					tmp = StrCurPoing + ptX +" " + ptY;
				else{
				double[] ret = MdrawLib.mdrawGetToolPts();
				if (ret.length != 0) {
					tmp = StrRadio
							+ (Double.valueOf(Math.sqrt(Math.pow(ret[0]
									- ptX, 2) + Math.pow(ret[1] - ptY, 2))))
									.intValue();
				}
			}
			break;
		case -207:
		case -206:  
		case -205:  
		case -204: 
			if(size == 0 || size == 1)
				tmp = StrCurPoing + ptX +" " + ptY;
			else{
				double[] ret = MdrawLib.mdrawGetToolPts();//先得到已选的点坐标，第三点为当前点
				// The first two picked points and the cursor define a circle; temp[2] is used as
				// its radius, and a zero leaves the message empty.
				double[] temp = MdrawLib.mdrawGetCircleBy3Pts(ret[0],ret[1],ret[2],ret[3],ptX,ptY);
				if (temp[2] != 0.0) {
					tmp = StrRadio + (Double.valueOf(temp[2])).intValue();
				}
			}
			break;
		case -202:
			if(size == 0)
				tmp = StrCurPoing + ptX +" " + ptY;
			else{
				double[] ret = MdrawLib.mdrawGetToolPts();
				if (ret.length != 0) {
					tmp = StrLength
							+ (Double.valueOf(Math.sqrt(Math.pow(ret[0]
									- ptX, 2) + Math.pow(ret[1] - ptY, 2))))
									.intValue();
				}
			}
			break;
		case -201:
			tmp = StrCurPoing + ptX +" " + ptY;
			break;
		}
		GMdrawContext.showMsg(tmp);
	}
	
	
	
}

/*
 * Turns messages from a Bluetooth measuring device into drawing steps: deal_from_laika reads
 * space-separated text through analysis, and deal_from_cem reads 50-character hex frames. Both
 * update the shared angle, last length and custom-angle mode, then call StartDraw, ChangeAngle,
 * DiyAngle or CloseLines. These keep m_data in step, send MdrawLib events, pan to the new point
 * and speak through m_speak. After reset, the first length anchors the figure at the view's arrow
 * point.
 */
package com.Tormevex.bluetooth;

import android.content.Context;
import android.graphics.PointF;
import android.view.Display;

import com.Tormevex.model.GMdrawContext;
import com.MiteZa.MyDrawActivity;
import com.TalleRio.Lib.MdrawLib;
import com.TalleRio.Lib.MdrawView;

public class BTDrawN{
	private static final int TOP = 2;

	private static final int BOTTOM = 1;

	private static final int LEFT = 3;

	private static final int RIGHT = 6;

	private static final int LT = 4;

	private static final int RT = 8;

	private static final int LB = 10;

	private static final int RB = 15;

	private static final int DRAW_LINE_FLAG = 16;

	private static final int CHANGLE_ANGLE_FLAG = 17;

	private static final int CLOSE_LINES_FLAG = 18;

	private static final int PRE_POINT_FLAG = 19;

	private static final int DIY_ANGLE = 20;
	/**
	 * 0 outside a custom angle; modes 1 and 2 are entered by the LB and RB keys or the 0003 and
	 * 0005 codes, with a turn of +45 or -45.
	 */
	private int m_diyAngleFlat = 0;
	/**
	 * Triangle sides; m_diyAngleCount is reset on reaching 3, so the index stays in 0..2.
	 */
	private double[] m_diyAngleLen = new double[3];
	private int m_diyAngleCount = 0;
	private float m_angle = 0;
	private boolean m_firstMeasure = true;

	private String m_strAng = "";

	private double m_CurX = 0, m_CurY = 0;
	
	public double tmp_value = 0;
	
	private BTSpeak m_speak;
	private double cen_x;
	private double cen_y;
	public int m_CemFlag = 0;
	/**
	 * context must be a MyDrawActivity; the screen centre in pixels uses integer halving, e.g.
	 * width 1081 gives 540.
	 */
	public BTDrawN(Context context){
		m_speak =  new BTSpeak(context);
		Display dis = ((MyDrawActivity)context).getWindowManager().getDefaultDisplay();
		cen_x = dis.getWidth()/2;
		cen_y = dis.getHeight()/2;
	}
	
	public BTData m_data = new BTData();
	
	public void reset(){
		m_firstMeasure = true;
		m_angle = 0;
		tmp_value = 0;
        m_diyAngleFlat = 0;
        m_CurY = 0;
        m_CurX = 0;
        m_diyAngleCount = 0;
        m_CemFlag = 0;
        m_data.init();
	}
	
	
	/**
	 * Tool ID -503 gets the length through mdrawDealUseMessage and a full redraw instead of
	 * StartDraw; the -1 from analysis only triggers the repaint.
	 */
	public void deal_from_laika(String data){
		 int flat = analysis(data);
		 switch (flat) {
			case DRAW_LINE_FLAG:
				int id = MdrawLib.mdrawGetToolID();
		    	switch (id) {
				case -503:
					MdrawLib.mdrawDealUseMessage(0, 0, 0, 1, tmp_value, 0);
					MdrawView.redrawAll(3);
					break;
				default:
					StartDraw(tmp_value);
					break;
				}
		    	MdrawLib.mdrawZoomall();
				break;
			case CHANGLE_ANGLE_FLAG:
			 	ChangeAngle(m_angle, false);
				break;
			case CLOSE_LINES_FLAG:
				CloseLines();
				break;
			case PRE_POINT_FLAG:
				Undo();
				break;
			case DIY_ANGLE:
				DiyAngle();
				break;
			default:
				break;
			}
			GMdrawContext.getView().postInvalidate();
	}
	
	// Messages are 50 hex chars; chars 8..16 hold the command, chars 40..48 the measured value
	public void deal_from_cem(String msg){
		if(msg.length() == 50){
			String strFlag = msg.substring(8, 16);
			if (strFlag.equals("00010201") || strFlag.equals("00010101")){
				String strNum = msg.substring(40, 48);
				// Eight-digit values of 80000000 and above, this one code among them, read as
				// negative and, like 0, are no length.
				if(!strNum.equalsIgnoreCase("effffffe")){
					// Read as long, then narrowed to int, e.g. "000001f4" gives 500; inside a
					// custom-angle mode it becomes a triangle side instead of a segment.
					int num = (int) Long.parseLong(strNum, 16);
					if(num > 0){
						tmp_value = num;
						if(m_diyAngleFlat != 0)
							DiyAngle();
						else
							StartDraw(num);
					}
				}
			}
			else if (strFlag.equals("00090201") || strFlag.equals("00090101")){
				m_angle += 90;
				m_strAng = "$0";
				ChangeAngle(m_angle, false);
			}else if (strFlag.equals("000a0201") || (strFlag.equals("000a0101"))){
				m_angle -= 90;
				m_strAng = "$1";
				ChangeAngle(m_angle, false);
			}else if(strFlag.equals("00030201") || strFlag.equals("00030101") ){
				// Trace from mode 0 with m_CemFlag 0: the first press enters mode 1 with +45 and
				// sets the count to 1; the second only raises it to 2; the third forces the mode-2
				// branch, which switches to mode 1 with +90 and sets the count back to 1.
				if (m_CemFlag == 1) {
					m_CemFlag = m_CemFlag+1;
				} else {
					if(m_CemFlag ==2 )
						m_diyAngleFlat = 2;
					m_strAng = "$4";
					if (m_diyAngleFlat == 1) {
						m_angle -= 45;
						m_diyAngleFlat = 0;
						m_diyAngleCount = 0;
						m_CemFlag = 0;
					} else if (m_diyAngleFlat == 2) {
						m_diyAngleFlat = 1;
						m_angle += 90;
						m_diyAngleCount = 0;
						m_CemFlag = 1;
					} else {
						m_diyAngleFlat = 1;
						m_angle += 45;
						m_CemFlag = m_CemFlag+1;
					}
					DiyAngle();
				}
			}else if(strFlag.equals("00050201") || strFlag.equals("00050101") ){
				// Mirror of the 0003 code: mode 2 is left with +45, mode 1 switches to mode 2 with
				// -90, and otherwise mode 2 is entered with -45.
				m_strAng = "$5";
				if (m_diyAngleFlat == 2) {
					m_angle += 45;
					m_diyAngleFlat = 0;
					m_diyAngleCount = 0;
				} else if (m_diyAngleFlat == 1) {
					m_angle -= 90;
					m_diyAngleFlat = 2;
					m_diyAngleCount = 0;
				} else {
					m_angle -= 45;
					m_diyAngleFlat = 2;
				}
				DiyAngle();
			}
		}
	}
	
	/**
	 * The length is stored first so getData sees it; only the first call after reset records the
	 * view's arrow point as the figure's start.
	 */
	public  void StartDraw(double _value) {
		m_data.addData(_value);
		if (m_firstMeasure){
			m_firstMeasure = false;
			m_CurX = GMdrawContext.getView().m_arrow_x;
			m_CurY = GMdrawContext.getView().m_arrow_y;
			m_data.addPoint((float)m_CurX, (float)m_CurY);
			setBlueTool();
			MdrawLib.mdrawDealEventEx(514, m_CurX, m_CurY);
		}
		if(begin_drawline(m_angle))
			m_speak.play(m_data.getValue());
	}	
	
	/**
	 * With flag true, angle is a turn added to m_angle and spoken as a number; otherwise it is
	 * absolute and m_strAng is spoken. Both clear m_data's carried length.
	 */
	public void ChangeAngle(float angle,boolean flag){
		if(flag){
			m_angle += angle;
			m_data.changeAngle(m_angle,true);
			m_speak.play(""+angle);
		}else{
			m_data.changeAngle(angle, true);
			m_speak.play(m_strAng);
		}
		m_strAng = "";
	}
	/**
	 * Needs at least one recorded point; draws back to the first base point and makes it the next
	 * start.
	 */
	public void CloseLines() {
		PointF pt = m_data.getFirstBase();
		double x = pt.x;
		double y = pt.y;
		setBlueTool();
		MdrawLib.mdrawDealEventEx(514, x, y);
		panView(x,y);
		MdrawView.redrawAll();
		m_data.closeLines((float)x,(float)y);
		m_CurX = x;
		m_CurY = y;
		m_speak.play("$2");
	}
	
	public void Undo() {
	}
	/**
	 * Does nothing until a length has arrived. In mode 0 it only applies the angle; in a mode, the
	 * last length becomes the next side, so the press entering a mode supplies side one and two
	 * more lengths complete it.
	 */
	public void DiyAngle() {
		if (tmp_value != 0) {
			if (m_diyAngleFlat == 0)
				m_data.changeAngle(m_angle,false);
			else {
				m_diyAngleLen[m_diyAngleCount] = tmp_value;
				m_diyAngleCount++;
				
				if(m_diyAngleCount == 1){
					m_data.changeAngle(m_angle, false);
					m_speak.play(m_strAng);
				}else if(m_diyAngleCount == 2){
					m_speak.play("$6");
				}
				if (m_diyAngleCount == 3) {
					// Law of cosines on the three measured lengths
					double angle = 180 - Math
							.acos((Math.pow(m_diyAngleLen[0], 2)
									+ Math.pow(m_diyAngleLen[1], 2) - Math
									.pow(m_diyAngleLen[2], 2))
									/ (2 * m_diyAngleLen[0] * m_diyAngleLen[1]))
							/ 2 / Math.PI * 360;
					// For example, lengths 3, 4, 5 give acos(0) = 90°, so angle is 90. Lengths 1,
					// 1, 1 give 60° and angle 120, spoken as "60". Lengths that cannot form a
					// triangle give NaN: the angle error is spoken and three lengths are taken again.
					if (Double.isNaN(angle)) {
						m_speak.play("" + angle);
						m_diyAngleCount = 0;
						return;
					}
					// Mode 1 trades its entry +45 for the measured angle, mode 2 its -45 for the
					// negative; 3, 4, 5 in mode 1 from angle 0 gives 45 - 45 + 90 = 90, spoken
					// "90".
					if (m_diyAngleFlat == 1) {
						m_angle = (float) (m_angle - 45 + angle);
						m_strAng = "" + (180-(int)angle);
					} else if (m_diyAngleFlat == 2) {
						m_angle = (float) (m_angle + 45 - angle);
						m_strAng = "-"+(180-(int)angle);
					}
					m_data.changeAngle(m_angle, true);
					
					begin_drawline(m_angle);

					m_speak.play(m_strAng);
					m_diyAngleCount = 0;
					m_diyAngleFlat = 0;
					m_strAng = "";
				}
			}
		}
	}
	
	/**
	 * An all -1 result means no length is stored yet. Setting 24 is saved, set to 0 for the event
	 * at the new end point, and then restored.
	 */
	boolean begin_drawline(float angle){
		double[] pt = m_data.getData(angle, m_speak);
		boolean drawn = false;
		if(pt[0] == pt[1] && pt[1]==pt[2]&&pt[2]==pt[3]&&pt[3] ==-1){
		}else{
			setBlueTool();
			int snap_tol = MdrawLib.mdrawGetDefaultLong(24);
        	MdrawLib.mdrawSetDefaultLong(24, 0);
        	MdrawLib.mdrawDealEventEx(514, pt[2], pt[3]);
        	MdrawLib.mdrawSetDefaultLong(24, snap_tol);

			panView(pt[2],pt[3]);
			MdrawView.redrawAll();
			m_data.setArrowBase((float)pt[2],(float)pt[3]);
			m_CurX = pt[2];
			m_CurY = pt[3];
			drawn =  true;
		}
		return drawn;
	}
	/**
	 * Passes the drawing point under the screen centre minus (x, y), e.g. centre (100, 50) and
	 * point (130, 40) give (-30, 10).
	 */
	private void panView(double x,double y){
		double[] cur = MdrawLib.mdrawScreentoDrawing(cen_x,cen_y);
		double delta_x = cur[0] - x;
		double delta_y = cur[1] - y;
        MdrawLib.mdrawPanView(delta_x,delta_y);
	}
	
	public void setBlueTool(){
		if(MdrawLib.mdrawGetToolID() != -502)
			MdrawLib.mdrawSettool(-502, "",-1);
		MdrawLib.mdrawDealEventEx(514, m_CurX, m_CurY);
	}
	
	// Segments start with "31" (length), "22" (angle) or "5" (key code), followed by a signed number
	public int analysis(String src){
		if(src.equals("31..00+00000000 ") || src.equals("E203"))
			return -1;
		int str_len = src.length();
		int cur = 0;
		int i = 0;
		int j = 0;
		int flat = 0;
		// Walks space-separated segments; when no signed segment is left it returns
		// DRAW_LINE_FLAG, so a length outside a custom-angle mode draws a line.
		while(true){
			j = src.indexOf('+',cur);
			int tmpj = src.indexOf('+',cur);
			int tmpi = src.indexOf('-',cur);
			if(tmpj == -1)
				j = tmpi;
			if(j==-1)
				return DRAW_LINE_FLAG;
			if(src.substring(cur, cur+2).equals("31"))
				flat = 0;
			else if(src.substring(cur, cur+2).equals("22"))
				flat = 1;
			else if(src.substring(cur, cur+1).equals("5"))
				flat = 2;
			// Skips the sign and leading zeros, so "31..00+00001234 " yields "1234".
			for(i = j+1;i < str_len;++i)
				if(src.charAt(i)!='0')
					break;
			int k = src.indexOf(' ',cur);
			if(flat == 0){
				String tmp = src.substring(i, k);
				tmp_value = Double.valueOf(tmp);
				GMdrawContext.showMsg(tmp);
				if(m_diyAngleFlat != 0)
					return DIY_ANGLE;
			}else{
				if(flat == 1){
					return CHANGLE_ANGLE_FLAG;
				}
				if(flat == 2){
					String tmp = src.substring(i);
					double flat1 = Double.valueOf(tmp);
					int angle_flat = (int)flat1;
					switch (angle_flat) {
					case TOP:
						m_angle = 0;
						break;
					case BOTTOM:
						return PRE_POINT_FLAG;
					case LEFT:
						m_angle+=90;
						m_strAng = "$0";
						break;
					case RIGHT:
						m_angle-=90;
						m_strAng = "$1";
						break;
					case LT:
						m_strAng = "";
						return CLOSE_LINES_FLAG;
					case LB:
						m_strAng = "$4";
						if(m_diyAngleFlat == 1){
							m_angle -= 45;
							m_diyAngleFlat = 0;
							m_diyAngleCount = 0;
						}else if(m_diyAngleFlat == 2){
							m_diyAngleFlat = 1;
							m_angle += 90;
							m_diyAngleCount = 0;
						}
						else{
							m_diyAngleFlat = 1;
							m_angle += 45;
						}
						return DIY_ANGLE;
					case RB:
						m_strAng = "$5";
						if(m_diyAngleFlat == 2){
							m_angle += 45;
							m_diyAngleFlat = 0;
							m_diyAngleCount = 0;
						}else if(m_diyAngleFlat == 1){
							m_angle -= 90;
							m_diyAngleFlat = 2;
							m_diyAngleCount = 0;
						}
						else{
							m_angle -= 45;
							m_diyAngleFlat = 2;
						}
						return DIY_ANGLE;
					// Unlisted codes, RT among them, wrap the angle and return a plain angle
					// change, as TOP, LEFT and RIGHT do.
					default:
						break;
					}
					deal_angle();
					return CHANGLE_ANGLE_FLAG;
				}
			}
			cur = k+1;
		}	
	}
	
	public void PlayBlueToothVoide(boolean flag){
		if(!flag)
			m_speak.play("$8");
		else
		    m_speak.play("$7");
	}
	
	
	/**
	 * Wraps by one turn only: 450 becomes 90 and -90 becomes 270, but 720 becomes 360.
	 */
	private void deal_angle(){
		if(m_angle >= 360)
			m_angle -= 360;
		else if(m_angle < 0)
			m_angle += 360;
	}
	
	public float getAngle(){
		deal_angle();
		return m_angle + 135;
	}
	
}

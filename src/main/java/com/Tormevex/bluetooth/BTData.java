/*
 * Keeps the measured lengths of a figure and one Measure per recorded point, and mirrors the
 * current base point, arrow point and angle into the shared view from GMdrawContext. getData turns
 * the latest length and an angle into a new end point and records it. changeAngle restarts both
 * base and arrow at the last end point, closeLines moves them to a given point, and
 * movePreArrowBase steps back one point. Stored angles carry a 135 offset, so a user angle of 0 is
 * kept as 135.
 */
package com.Tormevex.bluetooth;

import android.graphics.PointF;

import com.Tormevex.model.GMdrawContext;
import com.TalleRio.Lib.MdrawLib;
import com.TalleRio.Lib.MdrawView;

import java.util.ArrayList;
import java.util.List;

public class BTData {

	private float m_angle = 135;
	private int m_cur_index = 0;
	private double m_preValue = 0;
	public boolean m_cusAngleFlat = false;
	private double src_x = 0;
	private double src_y = 0;
	private double cur_x = 0;
	private double cur_y = 0;
	
	private List<Double>  m_strData= new ArrayList<Double>();
	/**
	 * One Measure per recorded point; index 0 is the figure's start, read by getFirstBase.
	 */
	private List<Measure> m_allPoint = new ArrayList<Measure>();

	
	/**
	 * Needs a view from GMdrawContext; sets the view angle to 135 (user angle 0) and both points
	 * to the origin.
	 */
	public void init() {
		MdrawView view = GMdrawContext.getView();
		view.m_angle = m_angle = 135;
		m_preValue = 0;
		m_allPoint.clear();
		m_strData.clear();
		cur_y = cur_x = src_y = src_x = 0;
		setBase(0.0f, 0.0f);
		setArrowBase(0.0f, 0.0f);
	}
	
	public void addData(double d){
		m_strData.add(d);
	}
	
	/**
	 * Pairs the given arrow point with the view's current base point and the offset angle.
	 */
	public void addPoint(float x,float y){
		m_allPoint.add(new Measure(new PointF(GMdrawContext.getView().m_base_x, GMdrawContext.getView().m_base_y), new PointF(x, y), m_angle));
	}
	

	public PointF getBasePoint(){
		return new PointF(GMdrawContext.getView().m_base_x,GMdrawContext.getView().m_base_y);
	}
	
	public void moveLastArrowBase(){
		m_cur_index = m_allPoint.size()-1;
		moveArrowBase();
	}
	
	/**
	 * With at least two measures, drops the last one and restores the view's base, arrow and angle
	 * from the one before; drops the last length, or all lengths once only the start point is
	 * left. Returns the restored angle without its offset, e.g. a stored 225 gives 90; with fewer
	 * than two measures nothing changes.
	 */
	public float movePreArrowBase(){
		int size = m_allPoint.size();
		if(size>=2){
			m_cur_index = size-2;
			m_allPoint.remove(size-1);
			Measure ms = getPoint(m_cur_index);
			PointF apt = ms.arrowbase;
			PointF pt = ms.base;
			float ag = ms.angle;
			setArrowBase(apt.x,apt.y);
			setBase(pt.x, pt.y);
			GMdrawContext.getView().m_angle = ag;
			
			int datasize = m_strData.size()-1;
			if(m_cur_index==0){
				m_strData.clear();
				m_preValue = 0;
			}
			else{
				m_strData.remove(datasize);
				if(datasize>=1)
					m_preValue = m_strData.get(datasize-1);
				else
					m_preValue = 0;
			}
			cur_x = apt.x;
			cur_y = apt.y;
		}
		return GMdrawContext.getView().m_angle-135;
	}
	
	
	public void setArrowBase(float x,float y){
		GMdrawContext.getView().m_arrow_x = x;
		GMdrawContext.getView().m_arrow_y = y;
	}
	
	public void setBase(float x,float y) {
		GMdrawContext.getView().m_base_x = x;
		GMdrawContext.getView().m_base_y = y;
	}
	
	public PointF getLastArrowPoint(){	
		return getPoint(m_allPoint.size()-1).arrowbase;
	}
	
	public PointF getFirstBase(){
		return getPoint(0).base;
	}
	
	public int getDataCount(){
		return m_allPoint.size();
	}
	
	/**
	 * Needs at least one measure: the clamp pulls m_cur_index into 0..size-1, which is -1 on an
	 * empty list, and List.get rejects that.
	 */
	public void moveArrowBase() {
		int size = m_allPoint.size();
		if (m_cur_index < 0)
			m_cur_index = 0;
		else if (m_cur_index >= size)
			m_cur_index = size - 1;
		PointF apt = getPoint(m_cur_index).arrowbase;
		setArrowBase(apt.x,apt.y);
	}
	
	public Measure getPoint(int index){
		return m_allPoint.get(index);
	}

	/**
	 * Adds the 135 offset and moves base and arrow to the last end point, so the next segment
	 * continues from there.
	 */
	public void changeAngle(float angle,boolean flat){
		if(flat)
			m_preValue = 0;
		angle+=135;
		GMdrawContext.getView().m_angle = angle;
		m_angle = angle;
		setArrowBase((float)cur_x,(float)cur_y);
		setBase((float)cur_x,(float)cur_y);
		GMdrawContext.getView().postInvalidate();
	}
	
	public double getValue(){
		int size = m_strData.size();
		if(size==0)
			return 0;
		return m_strData.get(m_strData.size()-1);
	}
	
	public Measure getMeasure(){
		int size = m_allPoint.size()-1;
		if(size>=0)
			return m_allPoint.get(size);
		return null;
	}
	
	public void closeLines(float x,float y){
		setBase(x,y);
		setArrowBase(x, y);
		addPoint(x,y);
		cur_x = x;
		cur_y = y;
		m_preValue = 0;
	}
	
	/**
	 * Requires one point once a length is stored. Returns {start x, start y, end x, end y}, or all
	 * -1 (nothing to draw) before the first length.
	 */
	public double[] getData(float angle,BTSpeak speak){
		if(m_strData.size() == 0)
			return new double[]{-1,-1,-1,-1};
		m_angle = angle;
		int size = m_strData.size();
		double value = m_strData.get(size-1);
		
		PointF lastPt  = getLastArrowPoint();
		PointF basePt = getBasePoint();
		src_x = basePt.x; 
		src_y = basePt.y; 
		// The four right angles step from the base point along one axis, e.g. 90 with base (10,
		// 20) and length 5 gives (5, 20).
		if(m_angle==0){
			cur_x = src_x;
			cur_y = src_y + value; 
		}
		else if(m_angle==90){
			cur_x = src_x-value;
			cur_y = src_y;
		}
		else if(m_angle==180){
			cur_x = src_x ;
			cur_y = src_y -value;
		}
		else if(m_angle==270){
			cur_x = src_x + value;
			cur_y = src_y;
		}
		else{
			// Other angles start from the last arrow point; the library gets the length and (angle
			// + 90) in radians, e.g. 45 gives 0.75π.
			value -= m_preValue;
			double[] newpt = MdrawLib.mdrawGetNewPtByLenAng(lastPt.x, lastPt.y, value, (angle+90)/180.0 * Math.PI);
			cur_x = newpt[0];
			cur_y = newpt[1];
		}
		m_preValue = 0;
		m_angle += 135;
		addPoint((float)cur_x, (float)cur_y);
		return new double[]{src_x,src_y,cur_x,cur_y};
	}
	
	
	public class Measure{
		public PointF base;
		public PointF arrowbase;
		public float angle;
		
		public Measure(PointF _base,PointF _arrow,float _angle){
			base = _base;
			arrowbase = _arrow;
			angle = _angle;
		}
	}
	
}

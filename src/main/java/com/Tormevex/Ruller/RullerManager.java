/*
 * Creates the top and left ruler views, adds them to the given layouts, and passes position
 * updates and show or hide toggles to both. initRuller must run before updateCurPos or autoVisity,
 * since those use the views and layouts it sets.
 */
package com.Tormevex.Ruller;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class RullerManager
{
	public static RullerTopView topView = null;
	
	public static RullerLeftView leftView = null;
	
	public LinearLayout topRuller = null;
	
	public LinearLayout leftRuller = null;
	
	public Context m_mainContext = null;
	
	private float m_scale = 1.0f;
	
	public RullerManager(Context context)
	{
		m_mainContext = context;
	}

	public void initRuller(LinearLayout top, LinearLayout left, boolean isShow)
	{
		topView = new RullerTopView(m_mainContext);
		leftView = new RullerLeftView(m_mainContext);
		topRuller = top;
		leftRuller = left;
		topRuller.addView(topView);
		leftRuller.addView(leftView);		
				
		if(!isShow)
		{
			topRuller.setVisibility(View.GONE);
			leftRuller.setVisibility(View.GONE);
		}
	}
	
	public void updateCurPos(int x, int y)
	{
		topView.setCurpos(x, y);
		leftView.setCurpos(x, y);
	}
	
	private void getScale()
	{
		
	}
	
	public void updateRuller()
	{
		getScale();
	}
	
	/**
	 * Both rulers follow the top one's state: if it is hidden both are shown, otherwise both are
	 * hidden.
	 */
	public void autoVisity()
	{
		if(topRuller.getVisibility() == View.GONE)
		{
			topRuller.setVisibility(View.VISIBLE);
			leftRuller.setVisibility(View.VISIBLE);
		}else
		{
			topRuller.setVisibility(View.GONE);
			leftRuller.setVisibility(View.GONE);
		}
	}
}

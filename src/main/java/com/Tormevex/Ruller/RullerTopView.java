/*
 * Draws a horizontal ruler from the left edge, with ticks every 5 pixels: 15 tall and labelled at
 * multiples of 50, 10 tall at multiples of 25, 7 tall otherwise, plus a red line at the current x.
 */
package com.Tormevex.Ruller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

public class RullerTopView extends View
{
	private int m_ScreenW = 0;
	private int m_ScreenH = 0;
	private int m_Curx = 50;
	private int m_Cury = 0;

	public RullerTopView(Context context)
	{
		super(context);
	}
	
	protected void onDraw(Canvas canvas)
	{
		m_ScreenW = getWidth();
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(8);
		paint.setTextAlign(Align.LEFT);//文字从X位置开始向右绘制
		
		for(int i=0; i<m_ScreenW; i+=5)
		{
			if(i % 50 == 0)
			{
				if(0==i)
				{
					canvas.drawText(""+i, i, 22, paint);
				}else
				{
					// Labels after zero start 5 pixels left of their tick, on a baseline 22 pixels
					// down.
					canvas.drawText(""+i, i-5, 22, paint);
				}
				canvas.drawLine(i, 0, i, 15, paint);
			}
			else if(i % 25 == 0)
			{
				canvas.drawLine(i, 0, i, 10, paint);
			}else
			{
				canvas.drawLine(i, 0, i, 7, paint);
			}
		}
					
		paint.setColor(Color.RED);
		canvas.drawLine(m_Curx, 0, m_Curx, 22, paint);
						
		super.onDraw(canvas);
	}

	/**
	 * Uses postInvalidate, so this can be called off the UI thread; the view redraws later with
	 * the new marker.
	 */
	public void setCurpos(int x, int y)
	{
		m_Curx = x;
		m_Cury = y;
		postInvalidate();				//重绘
	}
}

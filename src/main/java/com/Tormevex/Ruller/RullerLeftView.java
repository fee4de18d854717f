/*
 * Draws a vertical ruler that counts up from the bottom edge, with a red mark at the current y
 * position. Each 5 pixels gets a tick: 15 wide with a label turned a quarter turn at multiples of
 * 50, 10 wide at multiples of 25, and 7 wide otherwise.
 */
package com.Tormevex.Ruller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class RullerLeftView extends View
{
	private int m_ScreenW = 0;
	private int m_ScreenH = 0;
	private int m_Curx = 0;
	private int m_Cury = 50;

	public RullerLeftView(Context context)
	{
		super(context);
	}
	
	protected void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(8);
		
		m_ScreenH = getHeight();
		
		for(int i=0; i<m_ScreenH; i+=5)
		{
			if(i % 50 == 0)
			{
				if(0==i)
				{
					canvas.rotate(-90, 20, m_ScreenH-i);
					canvas.drawText(""+i, 20, m_ScreenH-i, paint);
					canvas.rotate(90, 20, m_ScreenH-i);
				}else
				{
					// Labels other than zero sit 5 pixels below their tick: with height 200, i=50
					// ticks at y=150 and labels at y=155. The rotation is undone around the same
					// point.
					canvas.rotate(-90, 20, m_ScreenH-i+5);						//长坐标区域坐标旋转90度
					canvas.drawText(""+i, 20, m_ScreenH-i+5, paint);
					canvas.rotate(90, 20, m_ScreenH-i+5);						//旋转完成后记得还原坐标
				}
				canvas.drawLine(0, m_ScreenH-i, 15, m_ScreenH-i, paint);// - 线
			}
			else if(i % 25 == 0)
			{
				canvas.drawLine(0, m_ScreenH-i, 10, m_ScreenH-i, paint);// - 线
			}else
			{
				canvas.drawLine(0, m_ScreenH-i, 7, m_ScreenH-i, paint);// - 线
			}
		}
					
		paint.setColor(Color.RED);
		canvas.drawLine(0, m_Cury, 20, m_Cury, paint);					// - 线
						
		super.onDraw(canvas);
	}

	public void setCurpos(int x, int y)
	{
		m_Curx = x;
		m_Cury = y;
		postInvalidate();				//重绘
	}
}

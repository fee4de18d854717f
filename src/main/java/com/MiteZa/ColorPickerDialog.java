/*
 * Shows a color chooser that draws everything itself: a 16 by 16 grid of the 256
 * MdrawDef.ACAD_COLOR entries, a top row that repeats the first seven, a preview box, and OK and
 * Cancel boxes. The outer dialog builds the inner view in onCreate. It passes the view a listener
 * that forwards the result and then dismisses the dialog. The view keeps one selected index,
 * m_cur_sel_index, which onDraw highlights, a press sets and the dialog title reports. A release
 * over OK or Cancel reports the color at that index with true or false.
 */
package com.MiteZa;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ScrollView;

import com.CymeLin.R;
import com.TalleRio.Lib.MdrawDef;

public class ColorPickerDialog extends Dialog {

    public static interface OnColorChangedListener {
        /**
         * isOk is true for a release over OK and false for Cancel. In both cases color is the
         * table value at the current index.
         */
        void colorChanged(int color,boolean isOk);
    }
    public Context mcontext;
    
    private OnColorChangedListener mListener;
    private int mInitialColor;

    /**
     * Lays out every box in fixed pixels in its constructor, and onMeasure reports the matching
     * fixed size.
     */
    private static class ColorPickerView extends ScrollView {
        private Paint mPaint;
        private Paint mCenterPaint;
        private final int[] mColors;
        private OnColorChangedListener mListener;
        
        private boolean mTrackingCenter;
        private boolean mHighlightCenter;
        private Button m_butok;
        /**
         * Grid cells in row-major order, so index i is row i/16, column i%16, and is also the
         * index into ACAD_COLOR.
         */
        private Rect[] m_rects;
        /**
         * Top-row boxes at y 0, standing for ACAD_COLOR indexes 0 to 6.
         */
        private Rect[] m_rects_7;
        private Rect m_rectcur;
        private Rect m_rectok;
        private Rect m_rectexit;
        /**
         * Shared by drawing, the title text and the reported color. It stays 0 when the initial
         * color is not found in the table.
         */
        private int m_cur_sel_index=0;
        ColorPickerView(Context c, OnColorChangedListener l, int color,Dialog parent) {
            super(c);
            mListener = l;
          
            mColors = new int[] {
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                    0xFFFFFF00, 0xFFFF0000
            };
            new SweepGradient(0, 0, mColors, null);
            
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(55);

            mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // getColor returns this initial color. The user's choice is tracked only by
            // m_cur_sel_index.
            mCenterPaint.setColor(color);
            mCenterPaint.setStrokeWidth(5);
            
            mHSVColors = new int[3];
            mHSVColors[0] = Color.BLACK;
            mHSVColors[1] = color;
            mHSVColors[2] = Color.WHITE;
            
            mHSVPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mHSVPaint.setStrokeWidth(10);

            mRedrawHSV = true;
            
            mypaint=new Paint();
            Typeface font= Typeface.create(getResources().getString(R.string.str_familyName), Typeface.NORMAL);
            mypaint.setTextAlign(Paint.Align.CENTER);
			mypaint.setTypeface(font);
			
			m_dlg=parent;
			int contentWidth=480;
			// Cell pitch is 480/16 = 30 px.
			contentWidth=contentWidth/16;
			
    		// lty 45 starts the grid below the 36-pixel top row, so grid cells never overlap
    		// top-row boxes.
    		int ltx=0,lty=45,wid=contentWidth,i=0;
    		
    		m_rects=new Rect[256];
    		for (int y=0;y<16;y++){
    			for (int x=0;x<16;x++){
    				if (m_rects[i]==null){
    					m_rects[i]=new Rect();
    				}
    				// Each cell is 25 px square with a 5 px gap. For example, i=17 is x=1, y=1,
    				// giving left 30, top 75, right 55, bottom 100.
    				m_rects[i].left=x*wid+ltx;
    				m_rects[i].top=y*wid+lty;
    				m_rects[i].bottom=m_rects[i].top+wid-5;
    				m_rects[i].right=m_rects[i].left+wid-5;
    				i++;
    			}
    		}
    	

    		lty=0;
    		ltx=0;
    		// Top-row pitch is 36, so each box is 31 px wide.
    		wid=36;
    		i=0;
    		m_rects_7=new Rect[7];    		
			for (int x=0;x<7;x++){
				if (m_rects_7[i]==null){
					m_rects_7[i]=new Rect();
				}
				m_rects_7[i].left=x*wid+ltx;
				m_rects_7[i].top=lty;
				m_rects_7[i].bottom=m_rects_7[i].top+wid-5;
				m_rects_7[i].right=m_rects_7[i].left+wid-5;
				i++;
			}    	
			
			//预览
			m_rectcur=new Rect();
			// Box 6 ends at 6*36+31 = 247. That puts the preview at 277 to 337, OK at 342 to 402
			// and Cancel at 407 to 467, all inside the 480 width.
			m_rectcur.left=m_rects_7[6].right+30;
			m_rectcur.right=m_rectcur.left+60;
			m_rectcur.top=0;
			m_rectcur.bottom=m_rectcur.top+wid;
			
			m_rectok=new Rect();
			m_rectok.left=m_rectcur.right+5;
			m_rectok.right=m_rectok.left+60;
			m_rectok.top=0;
			m_rectok.bottom=m_rectok.top+wid;
			
			m_rectexit=new Rect();
			m_rectexit.left=m_rectok.right+5;
			m_rectexit.right=m_rectexit.left+60;
			m_rectexit.top=0;
			m_rectexit.bottom=m_rectexit.top+wid;
			
			//设为当前的索引
			for (i=0;i<256;i++){
				// The comparison is an exact int match, alpha included, and the first matching
				// index wins.
				if (color==MdrawDef.ACAD_COLOR[i]){
					m_cur_sel_index=i;
					break;
				}
			}
        }

        public Dialog m_dlg;
        private boolean mRedrawHSV;
        private Paint mypaint;
        public int getColor() {
            return mCenterPaint.getColor();
        }

        /**
         * Draw order matters because later draws cover earlier ones: fills first, then outlines,
         * then the white selection frame, then the labels.
         */
        @Override protected void onDraw(Canvas canvas) { 
        	mypaint.setAntiAlias(true);
        	
        	mypaint.setStrokeWidth(1);
        	mypaint.setStyle(Paint.Style.FILL);
        	//256种颜色
        	for (int i=0;i<256;i++){
        		mypaint.setColor(MdrawDef.ACAD_COLOR[i]);
        		canvas.drawRect(m_rects[i], mypaint);        		
        	}
        	//七种颜色
        	for (int i=0;i<7;i++){
        		mypaint.setColor(MdrawDef.ACAD_COLOR[i]);
        		canvas.drawRect(m_rects_7[i], mypaint);        		
        	}
        	mypaint.setColor(MdrawDef.ACAD_COLOR[m_cur_sel_index]);
    		canvas.drawRect(m_rectcur,mypaint);
    		
        	// The gray set here is also the stroke color for the two outlines drawn just below.
        	mypaint.setColor(0xffaaaaaa);
        	canvas.drawRect(m_rectok,mypaint);
    		canvas.drawRect(m_rectexit,mypaint);
    		mypaint.setStyle(Paint.Style.STROKE);
    		//色彩的框框
    		canvas.drawRect(m_rects[0],mypaint);
    		canvas.drawRect(m_rects_7[0],mypaint);
        	mypaint.setColor(Color.WHITE);
        	mypaint.setStrokeWidth(4);        	
        	canvas.drawRect(m_rects[m_cur_sel_index],mypaint);
        	// Indexes 0 to 6 appear in both the grid and the top row, so both copies get the
        	// frame.
        	if (m_cur_sel_index<7){
        		canvas.drawRect(m_rects_7[m_cur_sel_index],mypaint);
        	}
        	
    		mypaint.setColor(Color.BLACK);
    		mypaint.setStrokeWidth(0);
        	mypaint.setStyle(Paint.Style.FILL_AND_STROKE);
        	
    		// For a 36-pixel box the text size is 24 and the baseline sits 7 px above the bottom.
    		mypaint.setTextSize((int)(m_rectok.height()/(float)1.5));
    		int tmp=(int)(m_rectok.height()/(float)5);
    		canvas.drawText(getResources().getString(R.string.str_ok), m_rectok.centerX(), m_rectok.bottom-tmp, mypaint);
    		canvas.drawText(getResources().getString(R.string.str_cancel), m_rectexit.centerX(), m_rectexit.bottom-tmp, mypaint);
    		
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measure specs are ignored so the view always matches the fixed pixel layout
            // built in the constructor.
            setMeasuredDimension(480, 600);
        }
        
        private static final int RECT_WID=30;
        
        private static final int Y_COUNT=16;
        private static final int X_COUNT=16;   
        
        private static final int CENTER_RADIUS = RECT_WID;

        private int ave(int s, int d, float p) {
            return s + java.lang.Math.round(p * (d - s));
        }

        private int interpColor(int colors[], float unit) {
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }
            
            float p = unit * (colors.length - 1);
            int i = (int)p;
            p -= i;

            // now p is just the fractional part [0...1) and i is the index
            int c0 = colors[i];
            int c1 = colors[i+1];
            int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            int r = ave(Color.red(c0), Color.red(c1), p);
            int g = ave(Color.green(c0), Color.green(c1), p);
            int b = ave(Color.blue(c0), Color.blue(c1), p);
            
            return Color.argb(a, r, g, b);
        }
        
        
        private int[] mHSVColors;
        private Paint mHSVPaint;
        private static final float PI = 3.1415925f;
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() ;
            float y = event.getY() ;
            
            boolean inCenter = java.lang.Math.sqrt(x*x + y*y) <= CENTER_RADIUS;

            switch (event.getAction()) {
            // Both loops run in turn. A top-row hit is kept because no grid cell overlaps the top
            // row. A press outside every box keeps the old index, yet the title is still
            // rewritten.
            case MotionEvent.ACTION_DOWN:
                	for (int i=0;i<7;i++){
                		if (m_rects_7[i].contains((int)x,(int)y)){
                			m_cur_sel_index=i;
                			invalidate();
                			break;
                		}
                	}

            		//判断是否色彩
            		for (int i=0;i<256;i++){
            			if (m_rects[i].contains((int)x,(int)y)){
            				m_cur_sel_index=i;
            				invalidate();
            				break;
            			}
            		}
            		// For index 5 the title becomes the str_setcolor text followed by "(Index::5
            		// RGB(r,g,b))".
            		String indexstr="(Index::"+Integer.toString(m_cur_sel_index);
            		int colorval=MdrawDef.ACAD_COLOR[m_cur_sel_index];
            		Integer r=Color.red(colorval);
            		Integer g=Color.green(colorval);
            		Integer b=Color.blue(colorval);
            		String rgbstr=" RGB("+r.toString()+","+g.toString()+","+b.toString()+"))";
            		m_dlg.setTitle(this.getResources().getString(R.string.str_setcolor)+indexstr+rgbstr);
                break;
            // Only the release point is tested, so a press anywhere followed by a release over OK
            // confirms. Move events fall through unhandled.
            case MotionEvent.ACTION_UP:
                if (m_rectok.contains((int)x,(int)y)){
                	mListener.colorChanged(MdrawDef.ACAD_COLOR[m_cur_sel_index],true);
                }else if (m_rectexit.contains((int)x,(int)y)){

                	mListener.colorChanged(MdrawDef.ACAD_COLOR[m_cur_sel_index],false);
                }
                break;
            }
            // Returning true for every event keeps the gesture, so the ACTION_UP for this press is
            // delivered here.
            return true;
        }
    }
    public ColorPickerDialog(Context context,
                             OnColorChangedListener listener,
                             int initialColor) {
        super(context);
        mcontext=context;
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the caller's listener so that both OK and Cancel close the dialog after reporting.
        OnColorChangedListener l = new OnColorChangedListener() {
            public void colorChanged(int color,boolean isOk) {
                mListener.colorChanged(color,isOk);
                dismiss();
            }
        };
        // The dialog passes itself so the view can retitle it on each press.
        setContentView(new ColorPickerView(getContext(), l, mInitialColor,this));
        setTitle(this.mcontext.getResources().getString(R.string.str_setcolor));
    }
}

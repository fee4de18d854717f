/*
 * Runs a compass dialog that shows the live orientation heading on a rotating dial and previews a
 * compass block drawn by MdrawLib. The sensor listener is registered in onResume and removed in
 * onPause. Each reading replaces mValues, which both views and the buttons read, and drives the
 * dial, the angle text and the preview. A toggle switches to a typed angle, which stops the sensor
 * updates. button1 previews the angle and button2 creates the compass in the drawing, then redraws
 * it and closes the dialog.
 */
package com.MiteZa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;
import com.TalleRio.Lib.MdrawView;

	public class ZhibiezhenActivity extends Activity 
	{
		private ViewofZhibeiZhen   mZhibeiView   = null;
	    private ViewofZhibeiPreview mPreview     = null;
	    private ToggleButton        mtoggle      = null;
	    /**
	     * Holds the orientation reading; index 0 is the azimuth in degrees, used as the heading
	     * everywhere.
	     */
	    private float[]           mValues        = new float[3];
	    private SensorManager       mSensorManager;
	    private EditText            mEdit        = null;
	    /**
	     * Set once the user fires an editor action; after that, sensor readings stop overwriting
	     * the text.
	     */
	    boolean                     is_input     = false;
	    /**
	     * A one-shot request for the preview to rebuild the compass block on its next draw.
	     */
	    boolean                     begin_preview= false;
	    boolean                     is_manual    =  false;   
	    
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dlg_compass);		
			// Views drawn before the first sensor event show a heading of 0.
			this.mValues[2] = this.mValues[1] = this.mValues[0] = 0;
			
			mZhibeiView  = new ViewofZhibeiZhen(this);
			mPreview     = new ViewofZhibeiPreview(this);		
			
			LinearLayout layout0 = (LinearLayout) findViewById(R.id.view_zhibeizhen);
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.view_preview);
					
			layout0.addView(mZhibeiView);	
			layout1.addView(mPreview);	
					
			mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
			mEdit = (EditText)findViewById(R.id.editText1);
			mEdit.setText("0");
			mEdit.setSelection(1); 
			
			mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Returning false lets the default editor action run as well.
					is_input = true;
					return false;
				}
			});
			// Editing and the preview button stay disabled until the manual toggle is on.
			mEdit.setEnabled(false);
					
			final Button button1 = (Button)findViewById(R.id.button1);
			button1.setEnabled(false);
			button1.setOnClickListener(new View.OnClickListener()
			{					
				public void onClick(View v)
				{				
					begin_preview = true;
					
					// Rounds the azimuth to whole degrees: 12.4 gives 12, 12.5 gives 13 and 359.6
					// gives 360.
					int ang  = (int)(mValues[0] + 0.5);					
					// Integer.parseInt accepts only an optional sign and digits; empty text, "-"
					// or "12.5" is not an angle, and the button does nothing.
					try {
						if(is_manual) ang = Integer.parseInt(mEdit.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
						// Writes the parsed value back in plain form, so "007" becomes "7" and
						// "+5" becomes "5".
						String str = Integer.toString(ang);
                        mEdit.setText(str);
                        mEdit.setSelection(str.length()); // 将光标移至文字末尾
                    // With begin_preview set, this redraw rebuilds the preview block for the angle
                    // now in the text.
                    mPreview.postInvalidate(); 	
				}
			});
			
			Button button2 = (Button)findViewById(R.id.button2);
			button2.setOnClickListener(new View.OnClickListener()
			{					
				public void onClick(View v)
				{
					int ang  = (int)(mValues[0] + 0.5);					
					// Text that is not a whole angle creates nothing and keeps the dialog open.
					try {
						if(is_manual) ang = Integer.parseInt(mEdit.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					
					// Creates the real compass with second argument 1, while the preview uses 0,
					// then the main drawing is redrawn before the dialog closes.
					MdrawLib.mdrawCreateCompass(ang, 1);
					MyDrawActivity.redrawAll();
					finish();
				}
			});
			
			Button button3 = (Button)findViewById(R.id.button3);
			button3.setOnClickListener(new View.OnClickListener()
			{					
				public void onClick(View v)
				{
					finish();
				}
			});
				
			mtoggle = (ToggleButton)findViewById(R.id.toggle);
			mtoggle.setChecked(false);
			mtoggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{			
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					mEdit.setEnabled(isChecked);
					button1.setEnabled(isChecked);
					// Manual mode also makes the sensor listener skip every reading, freezing
					// mValues and the dial.
					is_manual = isChecked;
				}
			});
		}
		
		@Override
		protected void onPause() 
		{
			// Paired with the registration in onResume, so no sensor events arrive while the
			// dialog is in the background.
			mSensorManager.unregisterListener(mListener);
			super.onPause();
		}	
		
		
		@Override
		protected void onResume()
		{
			super.onResume();
			mSensorManager.registerListener(mListener, SensorManager.SENSOR_ORIENTATION,SensorManager.SENSOR_DELAY_GAME);
		}

		public class ViewofZhibeiZhen extends View
		{
			private Paint   mPaint  = new Paint();        
			private Bitmap mBack   = null;
			private Bitmap mCircle = null;
			private Bitmap mPan    = null;
			private Bitmap mZhen   = null;
		    public ViewofZhibeiZhen(Context context)
		    {
		        super(context);
		        BitmapFactory.Options opt = new BitmapFactory.Options();  
		        // A sample size of 1 decodes each bitmap at full size.
		        opt.inSampleSize=1;
		        
		        mBack   = BitmapFactory.decodeResource(getResources(), R.drawable.bg14, opt);
		        mCircle = BitmapFactory.decodeResource(getResources(), R.drawable.compass_bg, opt);
		        mPan    = BitmapFactory.decodeResource(getResources(), R.drawable.compass_inside, opt);
		        mZhen   = BitmapFactory.decodeResource(getResources(), R.drawable.compass_pin, opt);
		    }
		    
		    @Override
		    protected void onDraw(Canvas canvas)
		    {
		    	int w = getWidth();
		    	int h = getHeight();
		    	int cx  = w / 2;
		    	int cy  = h / 2;
		    	Paint paint     = mPaint;
		    	Rect   client_rect = new Rect();
		    	Rect   my_rect     = new Rect();
		    	
		    	client_rect.set(0, 0, getWidth(), getHeight());
		    	my_rect.set(0, 0, mBack.getWidth(), mBack.getHeight());
		    	canvas.drawBitmap(mBack, my_rect, client_rect, null);
		    	
		    	double radio = 1.0;
		    			
		        // Half the shorter side gives a centered square: a 480x600 view gives 240, a
		        // square from (0,60) to (480,540).
		        int   minxy = (int)(java.lang.Math.min(w, h)*radio) / 2;
		        
		        client_rect.set(cx - minxy, cy - minxy, cx + minxy, cy + minxy);
		    	my_rect.set(0, 0, mPan.getWidth(), mPan.getHeight());
		    	canvas.drawBitmap(mCircle, my_rect, client_rect, null);	
		    	
		    	// Scales the pin by the same factor as the dial: with minxy 240, a dial 480 high
		    	// and a pin 300 high, zhen_hei is 150 and the pin is drawn 300 px high.
		    	int zhen_hei =(int)(1.0 * minxy * mZhen.getHeight() / ( mPan.getHeight()));
		    	int zhen_wid =(int)(1.0 * minxy * mZhen.getWidth()  / ( mPan.getWidth()) );
		 
			    paint.setAntiAlias(true);
			    // Rotates about the view center by minus the azimuth; the rotation stays in effect
			    // for both the dial and the pin drawn after it.
			    canvas.translate(cx, cy);
			    if (mValues != null)
			    {
			        canvas.rotate(-mValues[0]);
			    }
			    canvas.translate(-cx, -cy);
			    
			    canvas.drawBitmap(mPan, my_rect, client_rect, null);
			    
			    client_rect.set(cx - zhen_wid, cy - zhen_hei, cx + zhen_wid, cy + zhen_hei);
		    	my_rect.set(0, 0, mZhen.getWidth(), mZhen.getHeight());
		    	canvas.drawBitmap(mZhen, my_rect, client_rect, null);	
			      	    	    
			} 
		    
		}
			
		private class ViewofZhibeiPreview extends View
		{
			private Paint   mPaint  = new Paint();        
			public ViewofZhibeiPreview(Context context)
			{
		        super(context);
		       
		    }

		    @Override
			    protected void onDraw(Canvas canvas)
			    {
			    	final int w = getWidth();
			    	final int h = getHeight();
			    	// The rounded sensor heading is used unless manual mode supplies a typed one.
			    	int ang  = (int)(mValues[0] + 0.5);	

			    	// Skips drawing partial input that cannot be parsed yet: empty, "-", "." or
			    	// "-.", and any other text that is not a whole angle, such as "12.5".
			    	if(mEdit.getText().length()==0 || mEdit.getText().toString().equalsIgnoreCase("-") || mEdit.getText().toString().equalsIgnoreCase(".") || mEdit.getText().toString().equalsIgnoreCase("-.")) return;
			    	if(is_manual){
			    		try {
			    			ang = Integer.parseInt(mEdit.getText().toString()) ;
			    		} catch (NumberFormatException e) {
			    			return;
			    		}
			    	}
			    	// The black fill happens only after the text checks pass, so an early return
			    	// leaves the view unfilled.
			    	canvas.drawColor(Color.BLACK);
			    	if(begin_preview){
			    		// Builds a temporary compass block for the angle with second argument 0.
			    		MdrawLib.mdrawCreateCompass(ang, 0); 
			    		
			    		// The block is drawn through the static MdrawView.g_canvas, so it is
			    		// pointed at this view's canvas for the call and then restored for the
			    		// main view.
			    		Canvas tmp_canvas = MdrawView.g_canvas;
			    		MdrawView.g_canvas = canvas;
			    		MdrawLib.mdrawDrawBlock("", "TEMP_MYCOMPASS", w/2, h/2, w, h);  
			    		MdrawView.g_canvas = tmp_canvas;
			    		// Cleared so that later redraws only paint black until a click or a sensor
			    		// event asks for a rebuild.
			    		begin_preview = false;
			    	}
			    	
			}				    
		}
			
		private final SensorListener mListener =  new SensorListener() 
		{
		        private static final String TAG = "Compass";

		    public void onSensorChanged(int sensor, float[] values)
		    {
		    	if(!is_manual)
		    	{                 	
                   Log.d(TAG, "sensorChanged (" + values[0] + ", " + values[1] + ", " + values[2] + ")");
                  
                   // The latest reading replaces mValues, which the dial, the preview and the
                   // buttons read.
                   mValues = values;            
                   // The text follows the sensor only until the user has fired an editor action.
                   if(mEdit != null && !is_input) 
                   {
                   	   mEdit.setText(Integer.toString((int)(mValues[0] + 0.5)));
                   }
            
                   if (mZhibeiView != null) {
                   	mZhibeiView.postInvalidate();
                   	
                   }
                   
                   if( mPreview != null) 
                   {
                   	// Each sensor reading requests a rebuild of the preview block.
                   	begin_preview = true;
                   	mPreview.postInvalidate();
                   }
		    	}
		    }
		        
		    // Accuracy changes are ignored.
		    public void onAccuracyChanged(int sensor, int accuracy) {
		    }
		};   
		
	}

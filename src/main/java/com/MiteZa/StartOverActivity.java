/*
 * Serves as an entry screen that hands off to MyDrawActivity. It reads "isLoadImage" from the
 * "GDATA" preferences to choose between showing the start_bg layout for one second and forwarding
 * at once. When the activity was opened with a data URI, its path goes along as the "UserFilePath"
 * extra.
 */
package com.MiteZa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.CymeLin.R;

public class StartOverActivity extends Activity
{     
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);  
       
        Intent intent = getIntent();  
        final String filepath = intent.getData() == null ? null : "file://" + intent.getData().getPath();
                
        boolean flag = true;
        SharedPreferences sp = getSharedPreferences("GDATA", Context.MODE_PRIVATE);
        if (null != sp)
        {
        	// A missing key reads as true, so the splash shows unless false was stored.
        	flag = sp.getBoolean("isLoadImage", true);
        }
      
        if (flag)
        {
        	setContentView(R.layout.start_bg);
		
        	// Sleeping on a worker thread keeps the UI thread free to draw the splash; startIntent
        	// then runs from this thread.
        	new Thread()
        	{
        		@Override
        		public void run()
        		{
        			try 
        			{
        				//等待
        				Thread.sleep(1000);
        	            startIntent(filepath);
        				overridePendingTransition(R.anim.fade, R.anim.hold);	
        			} 
        			catch (InterruptedException e) 
        			{
        				e.printStackTrace();
        			}
        		}
        	}.start();
        }          
        else
        {
        	startIntent(filepath);
        }       
    }
    
    public void startIntent(String filepath)
    {
    	Intent data = new Intent(this, MyDrawActivity.class);
        // Finishing removes this activity from the back stack, so Back from the drawing screen
        // does not return here.
        finish();
            
        if(null!=filepath)
        {
        	data.putExtra("UserFilePath", filepath);
        }
        startActivity(data);
    }
}

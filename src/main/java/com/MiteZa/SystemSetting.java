/*
 * Manages a full-screen settings popup that is built once from the system_set layout and shown
 * over the parent view. The constructor needs a MyDrawActivity as context, finds the controls,
 * wires their listeners and loads the ruler flag. The radio groups write straight into the static
 * fields MyDrawActivity.m_TrackBtnSizeIndex and GMdrawContext.g_eye_scale. HideSetDlg, reached
 * from Back, the back key or the key-settings row, persists both values, rebuilds the keyboard and
 * applies the snap tolerance from the seek bar.
 */
package com.MiteZa;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tormevex.VKey.KeybSetting;
import com.Tormevex.model.GMdrawContext;
import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;

public class SystemSetting  implements View.OnClickListener 
{
	private Context      m_main;
	private PopupWindow  m_pop = null;
	private View         m_ContentView;
	private View         m_ParentView;
	public KeybSetting m_setting = null;
	private Button       m_backBtn;
	public RadioGroup    m_groupBtnSet = null;
	public RadioGroup    m_groupEyeSet = null;
	private TextView     m_SnapAdjustTxt;
	private SeekBar      m_SnapAdjust;
	private View         m_SysKeySet;
	private View         m_SysRullSet;
	private ToggleButton m_RullToggle;
	private boolean      m_bIsRullShow = false;
	public SharedPreferences m_Share;
	
	 
	public SystemSetting(Context main,View parentview)
	{
		m_main       = main;
		m_ParentView = parentview;
		m_Share      = GMdrawContext.getShared();
		
		// The cast requires m_main to be a MyDrawActivity. getCtrlId must run before setClick,
		// which uses the views it finds.
		m_ContentView = ((MyDrawActivity)m_main).inflater.inflate(R.layout.system_set, null);			
		getCtrlId();
		setClick();			
		getSystemSet();		
	}
	
	public void showSetDlg()
	{		
		// A call while the popup is open does nothing; hiding sets m_pop to null, so the next call
		// wraps the same content view in a new popup.
		if(m_pop == null)
		{
			m_pop = new PopupWindow(m_ContentView , LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		    m_pop.setTouchable(true);
		    m_pop.setFocusable(true);
			// The back key dismisses the focusable popup: that hides it as 返回 does.
			m_pop.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				public void onDismiss()
				{
					HideSetDlg();
				}
			});
			m_pop.showAtLocation(m_ParentView, Gravity.TOP, 0, 0);	
			m_pop.update();
			
			m_RullToggle.setChecked(m_bIsRullShow);
		}
	}
	
	public void HideSetDlg()
	{
		if(m_pop != null)
		{
			// The listener is cleared first because dismiss would otherwise call onDismiss, which
			// would re-enter HideSetDlg while m_pop is still set.
			m_pop.setOnDismissListener(null);
			m_pop.dismiss();
			m_pop = null;		
		}
				
		// These steps run even when no popup was open, so each hide path saves and applies the
		// settings.
		this.saveBtnIndex();
		recalKeyb();
		setSnapAdjust();
	
	}
	private void saveBtnIndex()
	{
		m_Share.edit().putInt("BTNSIZEINDEX", MyDrawActivity.m_TrackBtnSizeIndex).commit();
		m_Share.edit().putInt("EYESCALE", GMdrawContext.g_eye_scale).commit();
	}
	
	/**
	 * Closing and reopening rebuilds the keyboard with the new sizes; it is closed again if it was
	 * hidden before, so its visibility is unchanged.
	 */
	private void recalKeyb()
	{ 
		if(GMdrawContext.getKeyb() != null)
		{
		  boolean flag = GMdrawContext.getKeyb().isShow();
		  GMdrawContext.getKeyb().close();
		  GMdrawContext.getKeyb().show();
		  if(!flag)GMdrawContext.getKeyb().close();
		 
		}
	}
	
	private void setSnapAdjust()
	{
		// Progress is the snap tolerance in pixels, matching the "px" label; it goes to both the
		// activity's static field and MdrawLib under key 24.
		int pro = m_SnapAdjust.getProgress();	
		MyDrawActivity.g_snap_tol  = pro;
		MdrawLib.mdrawSetDefaultLong(24, pro);
	}
	 
	@Override
	public void onClick(View v) 
	{	
		switch(v.getId())
		{
		case R.id.system_key_set:
					if(m_setting == null)
					{
						// The keyboard settings object is created on first use and reused
						// afterwards.
						m_setting = new KeybSetting(m_ParentView);
					}
					HideSetDlg();
					m_setting.showSetDlg();
					MyDrawActivity.m_keyb.show();
				
			break;
		
		case R.id.system_rull_set:
		case R.id.rull_toggle:	
		
				// The row and the toggle both flip the flag. The toggle is re-set from the flag so
				// its state matches even when the row was clicked.
				m_bIsRullShow = !m_bIsRullShow;
				m_RullToggle.setChecked(m_bIsRullShow);
				if(MyDrawActivity.m_rullerManger != null)
				{	
					MyDrawActivity.m_rullerManger.autoVisity();		
				}
			
			break;
		case R.id.system_back:
			HideSetDlg();			
			break;
		default:
			break;
			
		}
	}
	
	public void getSystemSet()
	{
		
	     // When RULLSHOW was never stored, the activity's current m_isRullerShow is the default.
	     m_bIsRullShow = m_Share.getBoolean("RULLSHOW", ((MyDrawActivity)m_main).m_isRullerShow);

		
	}
	public void setClick()
	{
		m_SysKeySet.setOnClickListener(this);
		m_SysRullSet.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_RullToggle.setOnClickListener(this);
		// Radio ids are treated as consecutive from radio_btn0, so index 2 checks radio_btn0+2.
		// Checking before the listener is attached avoids calling ChangeBtnSize during setup.
		m_groupBtnSet.check(R.id.radio_btn0 + MyDrawActivity.m_TrackBtnSizeIndex); 
		m_groupBtnSet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		  {
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Reverses the offset and resizes the buttons at once; the index is saved only on
				// hide.
				MyDrawActivity.m_TrackBtnSizeIndex = checkedId - R.id.radio_btn0;	
			    ((MyDrawActivity)m_main).ChangeBtnSize(true);
			}
		});
		
		// The offset is taken from radio_eye_btn2, so a scale of 0 selects that button and an id
		// below it gives a negative scale.
		m_groupEyeSet.check(R.id.radio_eye_btn2 + GMdrawContext.g_eye_scale); 
		m_groupEyeSet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		 {
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			 {
			
				GMdrawContext.g_eye_scale = checkedId - R.id.radio_eye_btn2;	
				
			  }
		});
		m_SnapAdjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser)
			{
				// Only the label follows the drag; the tolerance takes effect when the panel
				// hides.
				m_SnapAdjustTxt.setText(progress+"px");
				
			}
		});
					
	}
	public void getCtrlId()
	{
		
		m_SysKeySet   = m_ContentView.findViewById(R.id.system_key_set);
	    m_SysRullSet  = m_ContentView.findViewById(R.id.system_rull_set);
	    m_backBtn     = (Button)m_ContentView.findViewById(R.id.system_back);
	    m_RullToggle  = (ToggleButton)m_ContentView.findViewById(R.id.rull_toggle);
		m_groupBtnSet = (RadioGroup)m_ContentView.findViewById(R.id.radio_btn_group);
		m_groupEyeSet =  (RadioGroup)m_ContentView.findViewById(R.id.radio_eye_group);
		m_SnapAdjust  = (SeekBar)m_ContentView.findViewById(R.id.syset_snap_adjust);
		m_SnapAdjustTxt = (TextView)m_ContentView.findViewById(R.id.syset_snapprc_txt);
				
	}
	
	
}

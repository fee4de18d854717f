/*
 * Shows a popup panel whose two seek bars change the on-screen keyboard's key size and background
 * alpha as they move. Both bars write straight into the shared GMdrawContext values and then ask
 * the keyboard to redraw itself. The OK button saves both values to shared preferences and closes
 * the panel. The other button resets both values to 220 and 5. The popup is built on the first
 * showSetDlg call, and the inflated view is reused each time a popup is built.
 */
package com.Tormevex.VKey;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.Tormevex.model.GMdrawContext;
import com.CymeLin.R;

public class KeybSetting {
    
    /**
     * Stays null until showSetDlg runs. The OK handler sets it back to null, so the next
     * showSetDlg builds a new PopupWindow around the same inflated view and attaches the listeners
     * again.
     */
    public PopupWindow m_popup = null;

    private View m_view = null;
    private View m_parentView = null;
    private MyClick mClick = null; 
    private SeekBar m_progress = null, m_KeySize = null;
    
    public Button m_OK = null, m_regain = null;
    public SharedPreferences m_share = null;
    /**
     * Only inflates the layout here; the seek bars and buttons are looked up later, in showSetDlg.
     */
    public KeybSetting(View parentView){
        LayoutInflater mi = (LayoutInflater)GMdrawContext.getMainContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_view = mi.inflate(R.layout.keyb_set, null);
        m_parentView = parentView;
        mClick = new MyClick();
        m_share = GMdrawContext.getShared();
    }
    public void showSetDlg() {
        if (m_popup == null) {
            m_popup = new PopupWindow(m_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_popup.setOutsideTouchable(true);
            m_popup.setTouchable(true);
            m_progress = (SeekBar)m_view.findViewById(R.id.keyb_progress);
            m_KeySize = (SeekBar)m_view.findViewById(R.id.keyb_layout);
            
            // Seeds the bars from the current globals before the listeners are attached. A
            // programmatic setProgress reports fromUser as false, so MyClick would ignore it
            // anyway.
            m_KeySize.setProgress(GMdrawContext.g_KeybSize); 
            m_progress.setProgress(GMdrawContext.g_KeybAlpha);
            m_KeySize.setOnSeekBarChangeListener(mClick);
            m_progress.setOnSeekBarChangeListener(mClick); 
            m_OK = (Button)m_view.findViewById(R.id.keyb_ok);
            m_OK.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Both values are stored as decimal strings and read from the globals, not
                    // from the bars.
                    m_share.edit().putString("KEYBALPHA", GMdrawContext.g_KeybAlpha+"").commit();
                    m_share.edit().putString("KEYBSIZE", GMdrawContext.g_KeybSize+"").commit();
                    m_popup.dismiss();
                    m_popup = null;
                }
            });
            m_regain = (Button)m_view.findViewById(R.id.regain);
            m_regain.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The keyboard is told to redraw explicitly here, because the setProgress
                    // calls below come from code and MyClick skips them.
                    GMdrawContext.g_KeybAlpha = 220; 
                    GMdrawContext.g_KeybSize = 5;
                    GMdrawContext.getKeyb().changeKeybAlpha();
                    GMdrawContext.getKeyb().changeKeybLayout();
                    m_progress.setProgress(GMdrawContext.g_KeybAlpha);
                    m_KeySize.setProgress(GMdrawContext.g_KeybSize);
                }
            });
        }
        // With Gravity.BOTTOM the y value is measured up from the bottom edge, so the panel sits
        // 290 above the keyboard's offset; an m_pos_y of 145 gives 435.
        m_popup.showAtLocation(m_parentView, Gravity.BOTTOM, 0,
                    GMdrawContext.getKeyb().m_pos_y + 290);
        m_popup.update();
    }
    
    public class MyClick implements SeekBar.OnSeekBarChangeListener { 
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Only drags by the user update the globals, so seeding or resetting a bar never
            // triggers a second redraw.
            if(fromUser){
                // The same listener serves both bars, so the view id decides which global value
                // changes.
                switch(seekBar.getId()){
                case R.id.keyb_progress: 
                    GMdrawContext.g_KeybAlpha = progress;
                    GMdrawContext.getKeyb().changeKeybAlpha();
                    break;
                case R.id.keyb_layout: 
                    GMdrawContext.g_KeybSize = progress;
                    GMdrawContext.getKeyb().changeKeybLayout();
                    break;
                }
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { 
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { 
        }
    }
}

/*
 * Runs a popup numeric keyboard that edits a text prompt and sends the typed value to the drawing
 * library. Each key's view id maps to a token in the key map, and one click listener appends,
 * deletes or toggles text based on that token. On "go", checkMsg parses the text into m_strResult,
 * judge classifies it, and drawGO routes it by the current tool id. After every key press,
 * autoCreate sends a coordinate preview. The constructor fills m_keyIds, which the alpha and
 * layout methods need, and createKeyb must run before show.
 */
package com.Tormevex.VKey;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.Tormevex.model.FactoryOper;
import com.Tormevex.model.GMdrawContext;
import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;
import com.TalleRio.Lib.MdrawLib;
import com.TalleRio.Lib.MdrawView;

import java.util.HashMap;

public class VisualKeyb {
    
    private Context m_mainCon; 
    private ViewGroup m_parent;
    
    public PopupWindow m_popKey = null; 
    public View popview = null; 
    
    private TextView m_popmsg = null;
    private LinearLayout mLayout = null; 
    
    /**
     * These offsets are passed to showAtLocation and update. They are set by update(flag) and by
     * getPosY.
     */
    private int m_pos_x = 0;
    public int m_pos_y = 0;
    
    /**
     * Maps each key's view id to its token: a digit, an operator, "@", "∠", "go" or "back".
     */
    private HashMap<Integer, String> key = null;
    private Integer[] m_keyIds = null;
    
    /**
     * Holds the result of the last successful FactoryOper.analysis. It is set to "" when parsing
     * fails, and judge reads it.
     */
    public String m_strResult = ""; 
    
    /**
     * Static, so it is shared by all instances. autoCreate sets it to each successfully parsed
     * text, and a "go" press clears it.
     */
    public static String m_rightStr = "";
    
    public boolean m_isShow = false;
    public VisualKeyb(Context con, TextView msg, View view, ViewGroup parent){
        m_mainCon = con; 
        m_parent = parent; 
        
        popview = view; 
        m_popmsg = (TextView)popview.findViewById(R.id.msg_txt);
        // The prompt starts at alpha 100 until show applies the user's g_KeybAlpha.
        m_popmsg.getBackground().setAlpha(100);
        mLayout = (LinearLayout)view.findViewById(R.id.vkLayout); 
        
        GMdrawContext.setKey(m_mainCon, this); 
        GMdrawContext.setTextView(msg, m_popmsg);
        
        initKey();
    } 
    
    public void setPosY(int value) {
        m_pos_y = value;
    }
    
    /**
     * Flag 1 gives x 0 and the tool-size height from getPosY; any other flag gives x -50 and y 0.
     * Width and height of -1 keep the popup's current size.
     */
    public void update(int flag) {
        if(flag == 1){
            m_pos_x = 0;
            m_pos_y = getPosY();
        }else{
            m_pos_x = -50;
            m_pos_y = 0;
        }
        if (m_popKey != null) {
            m_popKey.update(m_pos_x, m_pos_y, -1, -1);
        }
    }
    /**
     * Builds and shows the popup only once. It starts non-touchable, and setKbFocus later enables
     * touch for the matching tools.
     */
    public void createKeyb() {
        if (m_popKey == null) {
            m_popKey = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_popKey.setOutsideTouchable(true);
            m_popKey.setTouchable(false); // 最初不能点击
            m_pos_y = getPosY();
            m_popKey.showAtLocation(m_parent, Gravity.BOTTOM, m_pos_x, m_pos_y);
        }
    }
    
    /**
     * In orientation 1, size index 0, 1 or 2 gives 125, 145 or 165, so index 1 gives 145. Any
     * other index, or any other orientation, gives 0.
     */
    int getPosY(){
        int h = 0;
        if(MyDrawActivity.m_Orientation == 1){
            switch (MyDrawActivity.m_TrackBtnSizeIndex) {
                case 0: h = 125; break;
                case 1: h = 145; break;
                case 2: h = 165; break;
            }
        }else {
            h = 0;
        }
        return h;
    }
    /**
     * Uses m_popKey without a null check, so createKeyb has to run first. It moves the popup,
     * shows the key grid, and applies the current alpha to the prompt.
     */
    public void show() {
        int h = getPosY();
        m_popKey.update(m_pos_x, h, -1, -1);
        m_popmsg.setText(m_mainCon.getString(R.string.str_key_msg));
        mLayout.setVisibility(View.VISIBLE);  
        m_popmsg.getBackground().setAlpha(GMdrawContext.g_KeybAlpha);
        m_popmsg.invalidate();
        m_isShow = true;
    }
    
    /**
     * Hides only the key grid and the prompt text; the popup window itself stays open.
     */
    public void close() {
        m_popmsg.setText(""); 
        mLayout.setVisibility(View.GONE); 
        m_isShow = false;
    }
    
    public boolean isShow(){ 
        return m_isShow;
    }
    
    public void setTouchable(boolean flag){ // 设置是否可以点击
        if(m_popKey != null){
            // PopupWindow applies a touchable change only on the next show or update, which is why
            // update is called right after.
            m_popKey.setTouchable(flag);
            m_popKey.update();
        } 
    }
    
    /**
     * m_keyIds is assigned by initKey, which the constructor runs.
     */
    public void changeKeybAlpha(){
        ImageButton btn = null;
        int count = m_keyIds.length;
        for(int i = 0; i< count; i++){ 
            btn = (ImageButton)popview.findViewById(m_keyIds[i]);
            // Each key's background gets the shared alpha, and the popup is refreshed so the
            // change shows while it is open.
            btn.getBackground().setAlpha(GMdrawContext.g_KeybAlpha);
            btn.invalidate();
        }
        if(m_popKey != null)
            m_popKey.update(); 
    }
    /**
     * Sizes are additive. Width is size+48, and height is size+48, or size+94 for entries 0 and 2
     * of m_keyIds. Size 5 gives 53x53 or 53x99. Index order follows the HashMap key set.
     */
    public void changeKeybLayout(){
        int size = GMdrawContext.g_KeybSize;
        View tmp = null;
        ViewGroup.LayoutParams lp = null; 
        int count = m_keyIds.length;
        for(int i = 0; i< count; i++){ 
            tmp = popview.findViewById(m_keyIds[i]);
            lp = tmp.getLayoutParams();
            lp.width = size + 48;
            if(i == 0 || i == 2)
                lp.height = size + 94;
            else
                lp.height = size + 48;
            // The params object is changed in place, and setLayoutParams is what makes the view
            // lay out again at the new size.
            popview.findViewById(m_keyIds[i]).setLayoutParams(lp); 
        }
    }
    
    public int ii = 0;
    /**
     * Runs once from initKey. It applies the starting alpha, attaches the shared listener to every
     * key, and sizes the keys.
     */
    private void setClick(){
        ImageButton btn = null;
        int count = m_keyIds.length;
        for(int i = 0; i< count; i++){ 
            btn = (ImageButton)popview.findViewById(m_keyIds[i]);
            btn.getBackground().setAlpha(GMdrawContext.g_KeybAlpha);
            btn.setOnClickListener(click);
        }
        changeKeybLayout();
    }
    
    /**
     * Drops the last character, so "12." becomes "12". Empty text stays empty.
     */
    private String back(String tmp) {
        int len = tmp.length();
        return len > 0 ? tmp.substring(0, len -1) : "";
    }
    
    /**
     * Always returns "", so the prompt is cleared after every "go". If the text is empty and the
     * tool is -214 or -203, it sends event 518 instead of parsing anything. Otherwise a parsed
     * value goes to the angle, length or coordinate branch, and any exception shows an "ERROR"
     * toast.
     */
    private String drawGO(String tmp) {
        if(tmp.equals("") && (MdrawLib.mdrawGetToolID() == -214 || -203 == MdrawLib.mdrawGetToolID())){
            MdrawLib.mdrawDealEvent(518, 0, 0);
            MdrawView.redrawAll();
        }
        else if(checkMsg(tmp)){
            try{
                switch (judge()) {
                case 1://angle 
                    double avl = FactoryOper.getAngleOrLen(m_strResult);
                    // For tool -302 the angle is only shown in a toast; every other tool gets it
                    // through ChangeAngle.
                    if(MdrawLib.mdrawGetToolID() == -302){
                        Toast.makeText(m_mainCon, m_mainCon.getString(R.string.str_rotate) + avl, Toast.LENGTH_SHORT).show();
                    } 
                    else {
                        GMdrawContext.getDraw().ChangeAngle((float) avl, true);
                    }
                    break; 
                case 2:// len
                    double lvl = FactoryOper.getAngleOrLen(m_strResult);
                    // The length goes to a toast for tool -303, to mdrawDealUseMessage for tool
                    // -503, and to StartDraw for any other tool.
                    if (MdrawLib.mdrawGetToolID() == -303) {
                        Toast.makeText(m_mainCon, m_mainCon.getString(R.string.str_scale) + lvl, Toast.LENGTH_SHORT).show();
                    } else if(MdrawLib.mdrawGetToolID() == -503) {
                        MdrawLib.mdrawDealUseMessage(0, 0, 0, 1, lvl, 0);
                        MdrawView.redrawAll(3);
                    }else{
                        GMdrawContext.getDraw().StartDraw(lvl);
                    }
                    break; 
                case 3:// coord
                    double[] cvl = FactoryOper.getTheCoord(m_strResult);
                    if (cvl != null) {
                        // snap tolerance is switched off while the typed point is placed
                        int snap_tol = MdrawLib.mdrawGetDefaultLong(24);
                        MdrawLib.mdrawSetDefaultLong(24, 0);
                        MdrawLib.mdrawDealEventEx(514, cvl[0], cvl[1]);
                        // isSP picks the redraw style for the current tool.
                        isSP();
                        // Restores the saved tolerance so that the zero applies only to this one
                        // event.
                        MdrawLib.mdrawSetDefaultLong(24, snap_tol);
                    } else {
                        Toast.makeText(m_mainCon, "ERROR", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }  
            }catch(Exception e){
                Toast.makeText(m_mainCon, "ERROR", Toast.LENGTH_SHORT).show();
            }
        }
        return "";
    }
    
    /**
     * Touch is enabled only for the listed tool ids; any other tool leaves the keyboard
     * non-touchable.
     */
    public void setKbFocus(){
        boolean touchable = false;
        switch(MdrawLib.mdrawGetToolID()){
            case -503:
            case -502:
            case -317:
            case -306:
            case -305:
            case -304:
            case -303:
            case -302:
            case -234:
            case -233:
            case -214:
            case -213:
            case -212:
            case -211:
            case -210:
            case -209:
            case -208:
            case -207:
            case -206:
            case -205:
            case -204:
            case -203:
            case -202:
            case -201: touchable = true; break;
        }
        setTouchable(touchable);
    }
    private String angle_relative(String tmp, String str){
        if(!tmp.equals("")){
            char ch = tmp.charAt(0);
            if(ch == '@' || ch == '∠'){
                if(ch == '@' && str.equals("@") || ch == '∠' && str.equals("∠"))
                    return tmp.substring(1);
                else
                    return str + tmp.substring(1);
            }
        }
        return str + tmp;
    }
    
    /**
     * Runs after every key press. When the text parses as a coordinate, it sends event 512 for
     * that point with snapping turned off, as a live preview. Because drawGO returns "", this does
     * nothing right after a "go".
     */
    private void autoCreate(String tmp){
        if(checkMsg(tmp)){
            m_rightStr = m_strResult;
            if (judge() == 3) {// coord
                double[] cvl = FactoryOper.getTheCoord(m_strResult);
                if (cvl != null) {
                    m_rightStr = m_strResult;
                    int snap_tol = MdrawLib.mdrawGetDefaultLong(24);
                    MdrawLib.mdrawSetDefaultLong(24, 0);
                    MdrawLib.mdrawDealEventEx(512, cvl[0], cvl[1]);
                    MdrawView.redrawAll(3);
                    MdrawLib.mdrawSetDefaultLong(24, snap_tol);
                }
            }
        }
    }
    
    /**
     * Tools -312, -214 and -203 redraw with mode 3 and return true; every other tool gets a plain
     * redrawAll and returns false.
     */
    private boolean isSP(){
        int st = MdrawLib.mdrawGetToolID();
        boolean sp = false;
        switch (st){
            case -312:
            case -214:
            case -203:
                MdrawView.redrawAll(3); sp = true; break;
            default: MdrawView.redrawAll(); break;
        }
        return sp;
    }
    
    /**
     * Needs a non-empty m_strResult because of charAt(0); it is only called after checkMsg has
     * returned true. A comma gives 3, so "3,4" is a coordinate. Otherwise a leading "∠" gives 1
     * ("∠45" is an angle), and anything else gives 2, a length.
     */
    private int judge(){
        int index = m_strResult.indexOf(',');
        int rtn = 0;
        if(index == -1){
            char ch = m_strResult.charAt(0);
            if(ch == '∠') rtn = 1;//angle
            else rtn = 2;//len
        }
        else rtn = 3; //coord
        return rtn;
    }
    
    /**
     * Empty input returns false and leaves m_strResult unchanged. If analysis throws or returns
     * "", m_strResult is cleared and the method returns false.
     */
    private boolean checkMsg(String msg){
        if(!msg.equals("")){
            try{
                m_strResult = FactoryOper.analysis(msg); 
                if(!m_strResult.equals("")){
                    return true; 
                }
            }catch (Exception e) { 
            }
            m_strResult = "";
        }
        return false;
    }
    
    private View.OnClickListener click = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The prompt is read and normalized before editing, so each press works on the text as
            // displayed.
            String str = key.get(v.getId());
            String tmp = m_popmsg.getText().toString();
            tmp = FactoryOper.judgeChinese(tmp);
            
            // Resets the message flag on every press; only "go" sets it to 3.
            GMdrawContext.getView().setMsgFlag(-1); 
            
            // "back" is checked before the first-character test, and no token other than "@" or
            // "∠" starts with those characters, so "go" still reaches its own branch.
            if(str.equals("back")){
                tmp = back(tmp);
            }
            else if(str.charAt(0) == '@' || str.charAt(0) == '∠'){
                tmp = angle_relative(tmp, str);
            }
            else if(str.equals("go")){
                GMdrawContext.getView().setMsgFlag(3);
                tmp = drawGO(tmp);
                m_rightStr = "";
            }
            else tmp += str;
            
            // The new text is shown before autoCreate runs, so the preview always matches what the
            // user sees.
            m_popmsg.setText(tmp);
            try{
                autoCreate(tmp); 
            }catch(Exception e){ // a number such as "1..5" is refused at go
            }
        }
    };
    
    private void initKey(){
        key = new HashMap<Integer, String>();
        // The map is filled and the listeners attached here, on the UI thread that makes the
        // keyboard, so every key works and m_keyIds is set when the constructor returns.
        new Runnable(){
            public void run(){
                key.put(R.id.zero_btn, "0");
                key.put(R.id.one_btn, "1");
                key.put(R.id.two_btn, "2");
                key.put(R.id.three_btn, "3");
                key.put(R.id.four_btn, "4"); 
                key.put(R.id.five_btn, "5");
                key.put(R.id.six_btn, "6");
                key.put(R.id.seven_btn, "7");
                key.put(R.id.eight_btn, "8");
                key.put(R.id.nice_btn, "9"); 
                key.put(R.id.point_btn, ".");
                key.put(R.id.com_btn, ",");
                key.put(R.id.add_btn, "+");
                key.put(R.id.sub_btn, "-");
                key.put(R.id.mul_btn, "*");
                key.put(R.id.div_btn, "/"); 
                key.put(R.id.ref_btn, "@");
                key.put(R.id.go_btn, "go");
                key.put(R.id.back_btn, "back"); 
                key.put(R.id.angle_btn, "∠");
                key.put(R.id.lkuo_btn, "(");
                key.put(R.id.rkuo_btn, ")");
                // Copies the 22 ids in HashMap iteration order, not insertion order. That order
                // decides which keys changeKeybLayout treats as entries 0 and 2.
                Object[] obj = key.keySet().toArray();
                int count = obj.length;
                m_keyIds = new Integer[count];
                for(int i = 0; i< count; i++){
                    m_keyIds[i] = (Integer)obj[i];
                }
                // Must come after m_keyIds is filled, because setClick and changeKeybLayout loop
                // over it.
                setClick();
            }
        }.run();
    }
}

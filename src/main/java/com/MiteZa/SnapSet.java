/*
 * Keeps snap on/off flags, loads them from shared preferences, pushes them to the native drawing
 * library, and shows a checkbox dialog to edit them. The static m_bCheckedItem holds the committed
 * state; the dialog edits m_bTmpChecked, a copy taken when it opens, and only OK makes that copy
 * committed, saves it and reapplies it, so Cancel discards edits. InitSnap applies saved flags
 * without building views, while the constructor also inflates the dialog layout, so its Context
 * must be a MyDrawActivity.
 */
package com.MiteZa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.Tormevex.model.GMdrawContext;
import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;

public class SnapSet implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Its length is the stored count, never below 9; indexes 0..8 match the nine checkboxes in
	 * declaration order.
	 */
	public static boolean[] m_bCheckedItem = null;	 //设置表的标志存放数组
	/**
	 * Written by onCheckedChanged and CheckSelect while the dialog is open, and replaced by a
	 * clone of m_bCheckedItem each time it opens.
	 */
	boolean[] m_bTmpChecked = new boolean[9];  //临时标志数组
	public CheckBox m_duandian = null;   //各个按钮id
	public CheckBox m_zhongdian = null;
	public CheckBox m_yuanxin = null;
	public CheckBox m_jiaodian = null;
	public CheckBox m_pingxing = null;
	public CheckBox m_chuizhi = null;
	public CheckBox m_zhengjiao = null;
	public CheckBox m_xiangqie = null;
	public CheckBox m_yanchangxian = null;
	public Button	m_AllSelect		= null;  //全选与全取消选择id 
	public Button	m_NotSelect		= null;
	public static SharedPreferences m_Share = null;      //数据存取
	
	private static Context m_Main = null;
	private View m_ContentView = null;
	AlertDialog.Builder	m_dlg	=	null;
	
	
	public SnapSet(Context context){
		
		m_Main = context;
		
		// Views must exist before setClick attaches listeners, and flags must be loaded before
		// setSnap reads them.
		getCtrlId();		//得到各按钮的Id，各事件的监听
		setClick();		
		
		GetCheckBoolean();
		
		setSnap();    //根据存取设置点捕捉
	}
	
	//读取存储的设置并设置点捕捉
	public static void InitSnap(Context context){
	    // Fetches the preferences itself, so saved flags can be loaded and applied without an
	    // instance.
	    m_Share = GMdrawContext.getShared();
		GetCheckBoolean();
		setSnap();
		
	}
	
	//显示点捕捉设置对话框，确定后保存临时数组信息并设置点捕捉
	public void showSnapSetDlg()
	{
		// InitCheck runs before the clone: its setChecked calls fire onCheckedChanged into the old
		// array, and the fresh clone then starts the dialog from the committed flags.
		InitCheck();  
		m_bTmpChecked = m_bCheckedItem.clone();
		m_dlg	=	new AlertDialog.Builder(m_Main);
		m_dlg.setTitle(R.string.str_menu_Snap);
		m_dlg.setView(m_ContentView);
		m_dlg.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The temporary array itself becomes the committed one; the next open clones it
				// again before any edit.
				m_bCheckedItem = m_bTmpChecked;
				SaveCheckBoolean();	
				setSnap();
				m_dlg	=	null;
			}
		});
		
		m_dlg.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_dlg = null;
				
			}
		});
		m_dlg.create();    
		m_dlg.show();
		
	}

	/**
	 * Index map: duandian 0, zhongdian 1, yuanxin 2, jiaodian 3, pingxing 4, chuizhi 5, zhengjiao
	 * 6, xiangqie 7, yanchangxian 8, the order InitCheck and setSnap use as well.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.snap_yuanxin: m_bTmpChecked[2] = isChecked; break;
		case R.id.snap_zhongdian: m_bTmpChecked[1] = isChecked;  break;
		case R.id.snap_duandian: m_bTmpChecked[0] = isChecked; break;
		case R.id.snap_pingxing: m_bTmpChecked[4] = isChecked; break;
		case R.id.snap_chuizhi: m_bTmpChecked[5] = isChecked; break;
		case R.id.snap_jiaodian: m_bTmpChecked[3] = isChecked; break;
		case R.id.snap_zhengjiao: m_bTmpChecked[6] = isChecked; break;
		case R.id.snap_xiangqie: m_bTmpChecked[7] = isChecked; break;
		case R.id.snap_yanchangxian: m_bTmpChecked[8] = isChecked; break;
		default:
			break;
		}
	}
	//将布尔值转化为整数
	private static int bool_To_int(boolean flat)
	{
		return flat ? 1: 0;
	}
	//根据点捕捉的布尔数组，判读捕捉是否执行，有一个为真，执行捕捉
	public static boolean Is_Snap_Stop(){
		// Returns true only when every flag is false, after pushing the overall state as code 1010
		// and into g_snap_close; all false sends 0 and returns true, while flags starting false,
		// true stop the scan at index 1, send 1 and return false.
		boolean snap_on = false;
		int i = 0;
		
		int num = m_bCheckedItem.length;
		while(i < num){
			if(m_bCheckedItem[i]){
				snap_on = true;
				break;
			}
			i++;
		}
		MdrawLib.mdrawSetSnap(1010, bool_To_int(snap_on));  //首先判断是否执行点捕捉 

		MyDrawActivity.g_snap_close = bool_To_int(snap_on);

		return !snap_on;
	}
	private static void setSnap()
	{
		// g_snap_key follows entry 0 even when snapping is off; the per-type codes below are
		// resent only when at least one flag is set.
		boolean flag = Is_Snap_Stop();
		MyDrawActivity.g_snap_key = bool_To_int(m_bCheckedItem[0]);
		
		if(!flag){
			// Entry 0 drives four codes and entry 7 drives three; each other entry drives one.
			MdrawLib.mdrawSetSnap(1012, bool_To_int(m_bCheckedItem[0]));
			MdrawLib.mdrawSetSnap(1013, bool_To_int(m_bCheckedItem[0]));
			MdrawLib.mdrawSetSnap(1014, bool_To_int(m_bCheckedItem[0]));
			MdrawLib.mdrawSetSnap(1022, bool_To_int(m_bCheckedItem[0]));
			MdrawLib.mdrawSetSnap(1015, bool_To_int(m_bCheckedItem[1]));
			MdrawLib.mdrawSetSnap(1016, bool_To_int(m_bCheckedItem[2]));
			MdrawLib.mdrawSetSnap(1020, bool_To_int(m_bCheckedItem[3]));
			MdrawLib.mdrawSetSnap(4103, bool_To_int(m_bCheckedItem[4]));
			MdrawLib.mdrawSetSnap(4102, bool_To_int(m_bCheckedItem[5]));
			MdrawLib.mdrawSetSnap(4100, bool_To_int(m_bCheckedItem[6]));
			MdrawLib.mdrawSetSnap(4104, bool_To_int(m_bCheckedItem[7]));
			MdrawLib.mdrawSetSnap(4105, bool_To_int(m_bCheckedItem[7]));
			MdrawLib.mdrawSetSnap(4106, bool_To_int(m_bCheckedItem[7]));
			
			MdrawLib.mdrawSetSnap(2056, bool_To_int(m_bCheckedItem[8]));
		}
	}
	
		/**
		 * Must run after getCtrlId, which looks up every view touched here.
		 */
		public void setClick(){
		
		m_AllSelect.setOnClickListener(new Button.OnClickListener()   //全部选择按钮被点击
		{
			public void onClick(View v)
			{
				CheckSelect(true); //将全部选择数组置于真
			}
		});
		
		m_NotSelect.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{	
				CheckSelect(false);   //全部选择置为假
			}
		});//各个复选框被点击的监听
		m_duandian.setOnCheckedChangeListener(this);
		m_zhongdian.setOnCheckedChangeListener(this);
		m_yuanxin.setOnCheckedChangeListener(this);
		m_jiaodian.setOnCheckedChangeListener(this);
		m_pingxing.setOnCheckedChangeListener(this);
		m_chuizhi.setOnCheckedChangeListener(this);
		m_zhengjiao.setOnCheckedChangeListener(this);
		m_xiangqie.setOnCheckedChangeListener(this);
		m_yanchangxian.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Copies the committed flags into the checkboxes; each setChecked that changes a box also
	 * fires onCheckedChanged.
	 */
	public void InitCheck()
	{
		m_duandian.setChecked(m_bCheckedItem[0]);
		m_zhongdian.setChecked(m_bCheckedItem[1]);
		m_yuanxin.setChecked(m_bCheckedItem[2]);
		m_jiaodian.setChecked(m_bCheckedItem[3]);
		m_pingxing.setChecked(m_bCheckedItem[4]);
		m_chuizhi.setChecked(m_bCheckedItem[5]);
		m_zhengjiao.setChecked(m_bCheckedItem[6]);
		m_xiangqie.setChecked(m_bCheckedItem[7]);
		m_yanchangxian.setChecked(m_bCheckedItem[8]);
	}
	
	private static void GetCheckBoolean()
	{
		if(m_Share == null)
			m_Share = GMdrawContext.getShared();

		// A missing count reads as 9 and a smaller one is raised to 9, so indexes 0..8 exist; a
		// larger count keeps extra entries the dialog never shows.
		int setcount = m_Share.getInt("SNAPSETCOUNT", 9);
		if(setcount < 9) setcount = 9;
		
	   m_bCheckedItem = new boolean[setcount];
		int i = 0;
		while(i < setcount)
		{
			// Keys are "SNAPSET0" plus the index, so index 10 becomes "SNAPSET010"; an entry never
			// saved reads as on.
			m_bCheckedItem[i] = m_Share.getBoolean("SNAPSET0"+i, true);
			i++;
		}
		
		
	}
	
	public void	SaveCheckBoolean()
	{
		// Writes the count first, then each flag, with a separate commit per put.
		m_Share.edit().putInt("SNAPSETCOUNT", m_bCheckedItem.length).commit();
		for(int i = 0; i < m_bCheckedItem.length; i++)
			m_Share.edit().putBoolean("SNAPSET0"+i, m_bCheckedItem[i]).commit();
	}
	
	
	public void CheckSelect(boolean flag){
		m_duandian.setChecked(flag);
		m_zhongdian.setChecked(flag);
		m_yuanxin.setChecked(flag);
		m_jiaodian.setChecked(flag);
		m_pingxing.setChecked(flag);
		m_chuizhi.setChecked(flag);
		m_zhengjiao.setChecked(flag);
		m_xiangqie.setChecked(flag);
		m_yanchangxian.setChecked(flag);
		
		int i = 0; 
		// Unchanged boxes fire no change event, so all nine temporary entries are set here
		// directly.
		while(i < 9){
			m_bTmpChecked[i] = flag;
			i++;
		}
	}
	
    public void getCtrlId(){       //获得各个CheckBox id
    	// Casts the context to MyDrawActivity for its inflater; this single view is reused by
    	// every dialog opened later.
    	m_ContentView	=	((MyDrawActivity)m_Main).inflater.inflate(R.layout.snap_set, null);
		m_duandian = (CheckBox)m_ContentView.findViewById(R.id.snap_duandian);
		m_zhongdian = (CheckBox)m_ContentView.findViewById(R.id.snap_zhongdian);
		m_yuanxin = (CheckBox)m_ContentView.findViewById(R.id.snap_yuanxin);
		m_jiaodian = (CheckBox)m_ContentView.findViewById(R.id.snap_jiaodian);
		m_pingxing = (CheckBox)m_ContentView.findViewById(R.id.snap_pingxing);
		m_chuizhi = (CheckBox)m_ContentView.findViewById(R.id.snap_chuizhi);
		m_zhengjiao = (CheckBox)m_ContentView.findViewById(R.id.snap_zhengjiao);
		m_xiangqie = (CheckBox)m_ContentView.findViewById(R.id.snap_xiangqie);
		m_yanchangxian = (CheckBox)m_ContentView.findViewById(R.id.snap_yanchangxian);
		
		m_AllSelect   = (Button)m_ContentView.findViewById(R.id.snap_selectAll);
		m_NotSelect   = (Button)m_ContentView.findViewById(R.id.snap_select_NotAll);
	}

}

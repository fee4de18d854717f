/*
 * Wraps Kuaipan OpenAPI requests and reports each outcome to the Handler passed in, as a Message
 * whose what is one of the HANDLER_ codes. Only user info and folder metadata put the SDK result
 * object into the message. Download and upload show a horizontal progress dialog and share
 * kpCallback, which reads m_isdown to decide between HANDLER_DOWN and HANDLER_UPLOAD. Delete,
 * rename and create-folder share otherCallback, which posts only HANDLER_SUCCESS or HANDLER_ERROR.
 * Exceptions thrown while starting a request go to the same callback as a failure, so the handler
 * still gets HANDLER_ERROR.
 */
package com.Tormevex.kp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import cn.kuaipan.android.sdk.KPManager;
import cn.kuaipan.android.sdk.net.KPCallbackAdapter;
import cn.kuaipan.android.sdk.net.KPException;

import com.Tormevex.model.MyProgress;
import com.CymeLin.R;

import java.io.File;

public class MyKpApi{

	/**
	 * Message what codes; the receiving Handler switches on these values.
	 */
	public static final int HANDLER_USERINFO = 1;
	public static final int HANDLER_UPLOAD = 2;
	public static final int HANDLER_DOWN = 3;
	public static final int HANDLER_GETFILE = 4;
	public static final int HANDLER_ERROR = 5;
	public static final int HANDLER_SUCCESS = 6;
	
	private MyProgress m_progress = null;
	private Handler m_handler = null;
	public Context mcontext;
	/**
	 * Cleared by showProgress so that onProgress applies the transfer total as the dialog maximum.
	 */
	private boolean m_proflat = true;    //控制进度条
	
	public MyKpApi(Context ct,Handler hd){
		mcontext = ct;
		m_handler = hd;
		m_progress = new MyProgress(mcontext);
		
	}
	
	
	/**
	 * Kind of the most recently started transfer; both transfers report through the one
	 * kpCallback.
	 */
	private boolean m_isdown = false;
	
	/**
	 * 获取用户信息
	 */
	public void getUserInfo(){
		// No dialog is shown for this request; on success the SDK result travels as the message
		// obj.
		KPManager.getOpenAPI().accountInfo(new KPCallbackAdapter(){
			public void onSuccess(Object obj){
				m_handler.obtainMessage(HANDLER_USERINFO,obj).sendToTarget();
			}
			public void onFail(int errno,KPException ke,String err){
				m_handler.obtainMessage(HANDLER_ERROR).sendToTarget();
			}
			
		});
		
	}

	/**
	 * 获取对应的文件
	 * @param path 远程地址
	 */
	public void getKPFile(String path){
		// A spinner is shown because a listing reports no byte progress; both callbacks dismiss it
		// before posting.
		showProgress(mcontext.getResources().
				getString(R.string.loading_kp_file),ProgressDialog.STYLE_SPINNER);
		
		KPManager.getOpenAPI().metadata(path,true,new KPCallbackAdapter(){

			@Override
			public void onSuccess(Object obj) {
				m_progress.dismiss();
				m_handler.obtainMessage(HANDLER_GETFILE,obj).sendToTarget();
			}

			@Override
			public void onFail(int errno, KPException ke, String err) {
				m_progress.dismiss();
				m_handler.obtainMessage(HANDLER_ERROR).sendToTarget();
			}
			
		});
	}
	
	public void downFile_from_kp(String remote,String local){

		try
		{
			// Set before the request starts so that kpCallback reports this transfer as a
			// download.
			m_isdown = true;
			showProgress(mcontext.getResources().
					getString(R.string.down_kp_file),ProgressDialog.STYLE_HORIZONTAL);
			KPManager.getOpenAPI().download(remote,new File(local),true,kpCallback);
		}catch(Exception ex){
			ex.printStackTrace();
			// A synchronous failure takes the same path as an asynchronous one: the dialog is
			// dismissed and HANDLER_ERROR posted.
			kpCallback.onFail(-1, null, ex.toString());
		}
	}
	
	
	public void uploadFile_to_kp(String remote,String local){

		try
		{
			m_isdown = false;
			showProgress(mcontext.getResources().
					getString(R.string.uploading_kp_file),ProgressDialog.STYLE_HORIZONTAL);
			KPManager.getOpenAPI().upload(remote,new File(local),kpCallback);
		}catch(Exception ex){
			kpCallback.onFail(-1, null, ex.toString());
		}
	}
	
	public void deleteFile_from_kp(String remote){
		try
		{
			KPManager.getOpenAPI().delete(remote, otherCallback);
		}catch(Exception ex){
			otherCallback.onFail(-1, null, ex.toString());
		}
	}
	
	public void reNameFile_from_kp(String oldname,String newname){
		try
		{
			KPManager.getOpenAPI().move(oldname,newname,otherCallback);
		}catch(Exception ex){
			otherCallback.onFail(-1, null, ex.toString());
		}
	}
	
	public void createFile_to_kp(String name){
		try
		{
			KPManager.getOpenAPI().createFolder(name, otherCallback);
		}catch(Exception ex){
			otherCallback.onFail(-1, null, ex.toString());
		}
	}
	
	/**
	 * Result handler for delete, rename and create-folder, which need no payload or progress
	 * dialog.
	 */
	public KPCallbackAdapter otherCallback = new KPCallbackAdapter(){

		public void onSuccess(Object obj){
			m_handler.obtainMessage(HANDLER_SUCCESS).sendToTarget();
		}
		
		public void onFail(int errcode,KPException ke,String err){
			m_handler.obtainMessage(HANDLER_ERROR).sendToTarget();
		}
	};
	
	/**
	 * Result handler for uploads and downloads, which also drives the progress dialog.
	 */
	public KPCallbackAdapter kpCallback = new KPCallbackAdapter() {

		@Override
		public void onSuccess(Object obj) {
			if(m_progress != null)
				m_progress.dismiss();
			if(m_isdown){
				m_handler.obtainMessage(HANDLER_DOWN).sendToTarget();
			}else{
				m_handler.obtainMessage(HANDLER_UPLOAD).sendToTarget();
			}
		}
		public void onFail(int errcode, KPException ke, String err) {
			if(m_progress != null)
				m_progress.dismiss();
			m_handler.obtainMessage(HANDLER_ERROR).sendToTarget();
		}
		
		public boolean onProgress(long bytes, long total){
			if(m_progress != null && !m_proflat){
				// Totals and byte counts are cast to int to fit the dialog.
				m_progress.setMax((int)total);
			}
		  m_progress.setProgress((int)bytes);
			return true;
		}
	};
	
	//显示progress
	private void showProgress(String msg,int style){
		// Cleared before showing, so the next onProgress sets the dialog maximum.
		m_proflat = false;
		m_progress.showProgress(msg, style);
	}
}

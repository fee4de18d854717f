/*
 * Shows a dialog with a gallery of recently opened drawings, each shown as a thumbnail and a file
 * name, plus buttons to start a new file, clear the history or close the dialog. UpdateGallery
 * posts a message whose handler rebuilds the name and image lists from RecentlyFile and then sets
 * a fresh adapter. showRecentlyDlg creates the dialog once and titles it with the item count. The
 * gallery lists and RecentlyFile's shared list are kept at matching positions, so clicks and long
 * clicks use one position to index all of them.
 */
package com.Tormevex.RecentlyRec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentlyDialog implements Button.OnClickListener{
/**
 * Folder holding one PNG thumbnail per recent file, named after the file's name plus ".png".
 */
public static final String IMAGEPATH = MyDrawActivity.SDCARD_FILE_PATH + "/recently/";
/** 获取文件 */
private final int GETFILEFLAG = 1;
private final int CLEARBMP = 2;
private Context mContext = null;
private AlertDialog mdlg;
private View mParentView;
private Gallery mGallery = null;
private Button mAddFileBtn;
private Button mClearBtn;
private Button mExitBtn;
private List<String> mFileName = new ArrayList<String>();
private List<Drawable> mFileImage = new ArrayList<Drawable>();
private String mRecentTxt;
private List<String> mfiles;
private int mcount;

public RecentlyDialog(Context context)
{
	mContext = context;
	mParentView = LayoutInflater.from(mContext).inflate(R.layout.recently_file, null);
	mRecentTxt = mContext.getResources().getString(R.string.str_recently);
	getCtrlId();
	setClick();
	
	setGalleryClick();
}

/**
 * Created with the dialog, so the rebuild posted by UpdateGallery runs on that thread's looper
 * rather than on the caller's thread.
 */
private Handler mHandler = new Handler()
{
   	@Override  
   	public void handleMessage(Message msg)
   	{  
   		switch(msg.what)
   		{
   		case GETFILEFLAG:
   			// With an empty record the old lists are kept and only a fresh adapter is set.
   			if(RecentlyFile.getRecentlyCount() != 0)
   			{
   				clearGallery();
   				getRecentFile();
   			}
   			mGallery.setAdapter(new GalleryAdapter());
   			break;
   		default:
   			break;
   		}   		
   	}
};

/**
 * 显示"最近浏览"对话框
 */
public void showRecentlyDlg()
{
	if(null == mdlg)
	{
		mdlg = new AlertDialog.Builder(mContext).setTitle(mRecentTxt).setView(mParentView).create();
	}
	if(null != mdlg)
	{
		// The title is the count joined to the label text, so three items give "3" followed
		// directly by the label.
		mcount = mFileName.size();
		mdlg.setTitle(mcount+mRecentTxt);
		mdlg.show();
	}
}

private void clearGallery()
{
	mcount = 0;
	mGallery.removeAllViewsInLayout();
	mGallery.invalidate();
	mFileImage.clear();
	mFileName.clear();	
}

public void UpdateGallery()
{
	mHandler.sendEmptyMessage(GETFILEFLAG);
}

//Gallery适配器
private class GalleryAdapter extends BaseAdapter 
{   
   int mbackground = 0;  
  
   public GalleryAdapter()   
   {
	   // Reads the themed gallery item background, or 0 when the theme sets none, and recycles the
	   // TypedArray right after.
	   TypedArray typedArray = mContext.obtainStyledAttributes(R.styleable.Gallery);   
	   mbackground = typedArray.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);   
	   typedArray.recycle();
   }     
   
   public int getCount(){ return mFileImage.size();}
   public Object getItem(int position) {return mFileImage.get(position);}
   public long getItemId(int position){ return position;   }
   
   @Override   
   public View getView(int position, View convertView, ViewGroup parent)
   {
	   NewView newView;
	   // Reuses a recycled item view and its tagged holder; children are inflated and looked up
	   // only for new views.
	   if(convertView == null)
	   {
		   newView = new NewView();
		   convertView = LayoutInflater.from(mContext).inflate(R.layout.recently_file_item, null);
		   newView.image = (ImageView)convertView.findViewById(R.id.recently_image);
		   newView.txt = (TextView)convertView.findViewById(R.id.recently_filename);
		   convertView.setTag(newView);
	   }else {
		   newView = (NewView)convertView.getTag();
	   }

	   Drawable drawable = mFileImage.get(position);
	   newView.image.setImageDrawable(drawable);
	   newView.image.setBackgroundResource(mbackground);
	   newView.image.setAdjustViewBounds(true);	   
	   newView.txt.setText(mFileName.get(position));
	   return convertView;
	}
}  

class NewView {
	/** name */
	TextView txt;
	/** icon */
	ImageView image;
}

//删除文件
private void delFile()
{
	// Deletes every file in the thumbnail folder off the UI thread; listFiles returns null when
	// the folder is missing or unreadable, and then nothing is deleted.
	Thread clearBmpThread = new Thread()
	{
		public void run()
		{
			File bmpFiles = new File(IMAGEPATH);
			File[] files = bmpFiles.listFiles();
			if(files != null)
			{
				int length = files.length;
				for (int i = 0; i < length; i++)
				{
					files[i].delete();
				}
			}
		}
	};
	clearBmpThread.start();
}

private void setGalleryClick()
{
	//长点击从最近浏览记录中移除
	mGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// Removes the same position from the image list, the name list and the shared record
			// so all three stay aligned, then flags the change and rebuilds the adapter.
			mFileImage.remove(position);
			mFileName.remove(position);
			RecentlyFile.getRecentlyFiles().remove(position);
			MyDrawActivity.g_isChange = true;
			mGallery.setAdapter(new GalleryAdapter());
			mdlg.setTitle(RecentlyFile.getRecentlyCount()+mRecentTxt);
			return true;
		}
	});
	
	mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// The context must be a MyDrawActivity; the chosen path is looked up by gallery
			// position in the shared record.
			MyDrawActivity activity = (MyDrawActivity) mContext;
			activity.openNewFile(RecentlyFile.getRecentlyFiles().get(position));
			mdlg.hide();
		}		
	});
}

public void onClick(View v) 
{
	switch(v.getId())
	{
		case R.id.addNewFile:
			MyDrawActivity activity = (MyDrawActivity) mContext;
			activity.openNewFile(true);
			mdlg.hide();
			break;
			
		// Does nothing when the record is already empty; otherwise it empties the lists and the
		// record, sets the title to zero and removes the thumbnails.
		case R.id.clearRecently:
			if(RecentlyFile.getRecentlyCount() != 0)
			{
				clearGallery();
				RecentlyFile.clearRecord();
				mdlg.setTitle("0 "+mRecentTxt);
				mGallery.setAdapter(new GalleryAdapter());
				delFile();
			}
			break;
			
		case R.id.exitRecently:
			mdlg.hide();
			break;
			
		default:
			break;
	}
}

private void setClick()
{
	mAddFileBtn.setOnClickListener(this);
	mClearBtn.setOnClickListener(this);
	mExitBtn.setOnClickListener(this);
}

private void getCtrlId()
{
	mGallery = (Gallery)mParentView.findViewById(R.id.recently_gallery);
	mAddFileBtn = (Button)mParentView.findViewById(R.id.addNewFile);
	mClearBtn = (Button)mParentView.findViewById(R.id.clearRecently);
	mExitBtn = (Button)mParentView.findViewById(R.id.exitRecently);
}

/**
 * Walks the shared record in order, dropping paths whose file no longer exists and adding a
 * thumbnail and a name for each of the rest.
 */
private void getRecentFile()
{
	mfiles = RecentlyFile.getRecentlyFiles();
	mcount = RecentlyFile.getRecentlyCount();
	for(int i=0; i<mcount; i++)
	{
		String str = mfiles.get(i);
		//判断文件在不在
		File test = new File(str);
		if(!test.exists())
		{
			// Removing shifts later entries down, so the index and the count both step back: with
			// [missing, b], i=0 removes the first entry, i becomes -1 and mcount 1, and the next
			// pass reads b at i=0.
			RecentlyFile.getRecentlyFiles().remove(i);
			i--;
			mcount--;
		}else
		{
			// Keeps the text after the last slash: "/a/b/pic" gives "pic", whose thumbnail is
			// IMAGEPATH + "pic.png".
			str = str.substring(str.lastIndexOf('/')+1);
			mFileImage.add(Drawable.createFromPath(IMAGEPATH+str+".png"));
			mFileName.add(str);
		}
	}
	mcount = mFileName.size();
}
}

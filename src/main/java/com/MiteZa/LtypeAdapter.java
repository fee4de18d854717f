/*
 * Lists line types as linetype_item rows showing name, description and note from each
 * LtypeInfoBeen, with the current one highlighted. Tapping a row's name writes that name into
 * whichever of the bean's text_view and layer_been are set, then dismisses its main_dlg, so the
 * beans need those links filled in before the list is shown.
 */
package com.MiteZa;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CymeLin.R;

import java.util.List;

public class LtypeAdapter extends BaseAdapter {

  Context myContext=null;
  private LtypeInfoBeen mCateInfo;
  private LayoutInflater mInflater;
  private boolean mIsHaveData;
  private List<LtypeInfoBeen> mLstItem; //数据
 private static class LtypeItemHoder
 {
    private TextView name= null;
    private TextView desc= null;
    private TextView note= null;
 }
	
  public LtypeAdapter(Context mContext)
  {
     mInflater = LayoutInflater.from(mContext);
     myContext=mContext;
  }
  
  public void setListItems(List<LtypeInfoBeen> lst)
  {
    mLstItem = lst;
  }
  
  public int getCount()
  {    
    return mLstItem != null ? mLstItem.size() : 0;
  }

  public Object getItem(int position)
  {
   return (mLstItem != null && position >= 0 && position < mLstItem.size())? mLstItem.get(position):null;       
  }
  public long getItemId(int position)
  {
    return (mLstItem != null)?mLstItem.get(position).getId():0;   
  }

  public void setHolderClick(LtypeItemHoder itemHolder, final int pos)
  {
     // Reattached on every getView so the closure captures this row's bean; setOnClickListener
     // replaces the listener a recycled row held before.
     final LtypeInfoBeen been = mLstItem.get(pos);
	 if(itemHolder == null )
         return ;
	 itemHolder.name.setOnClickListener(
	 new View.OnClickListener()
    	{
		 @Override
		 public void onClick(View v) {

			 // Each target is updated only when set: the name goes to the label and to the layer's
			 // line type before the picker dialog closes.
			 if (been.text_view != null)
				 been.text_view.setText(been.getName());
			 if (been.layer_been != null)
				 been.layer_been.setLineType(been.getName());
			 if (been.main_dlg != null)
				 been.main_dlg.dismiss();
		 }
    	});

  }
  public View getView(int position, View convertView, ViewGroup parent)
  {
     final int pos=position;
    
     mCateInfo = mLstItem.get(pos);
     final LtypeItemHoder itemHolder;
     if (convertView == null)
     {
        convertView = mInflater.inflate(R.layout.linetype_item, null);
        itemHolder = new LtypeItemHoder();
        itemHolder.name= (TextView)convertView.findViewById(R.id.LineTypeName);
        itemHolder.desc= (TextView)convertView.findViewById(R.id.LineTypeDec);
        itemHolder.note= (TextView)convertView.findViewById(R.id.LineTypeNote);
        // Set once at inflation; recycled rows keep the single-line, end-ellipsized name.
        itemHolder.name.setSingleLine();  
        itemHolder.name.setEllipsize(TextUtils.TruncateAt.END); 
        convertView.setTag(itemHolder);
		
     }else  itemHolder =(LtypeItemHoder) convertView.getTag();
     // A position outside 0..count-1 skips binding.
     mIsHaveData = (pos<getCount() && pos>=0)?true:false;
     if(mIsHaveData)
     {
       mCateInfo = mLstItem.get(pos);	
       itemHolder.name.setText(mCateInfo.getName());
       itemHolder.desc.setText(mCateInfo.getDesc());
       itemHolder.note.setText(mCateInfo.getNote());
       // A red background marks the current line type; a reused row loses it.
       if( mCateInfo.isCurrent() )
    	   itemHolder.name.setBackgroundColor(Color.RED);
       else
    	   itemHolder.name.setBackgroundColor(Color.TRANSPARENT);
     }
     
     if( itemHolder != null )
       setHolderClick( itemHolder, pos);
     return convertView;
  }


}

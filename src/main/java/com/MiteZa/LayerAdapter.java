/*
 * Backs a list of drawing layers, binding each LayerInfoBeen to a layer_item row and wiring that
 * row's controls. getView inflates or reuses a row, fills name, color, visibility, lock and line
 * type from the bean, then calls setHolderClick to attach listeners that edit that same bean.
 * Visibility, lock, color and current-layer changes go straight into the list given to
 * setListItems; a delete goes through MdrawLib and removes the entry only when the native call
 * reports success.
 */
package com.MiteZa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;

import java.util.List;

public class LayerAdapter extends BaseAdapter {

	Context myContext=null;
	/**
	 * Scratch reference to the layer last bound by getView; every call overwrites it, so it
	 * carries nothing between rows.
	 */
	private LayerInfoBeen mCateInfo;
	private LayoutInflater mInflater;
	private boolean mIsHaveData;
	private List<LayerInfoBeen> mLstItem; // 数据
	/**
	 * Caches a row's child views so a recycled row skips findViewById; getView stores it as the
	 * row's tag.
	 */
	private static class LayerItemHoder {
		private ImageButton buttonEdit = null;
		private TextView name= null;
		private ImageButton buttonHide = null;
		private ImageButton buttonDelete = null;
		private Button color		= null;
		private TextView linetype    = null;
		private ImageButton buttonLock= null;
	}

	public LayerAdapter(Context mContext) {
		mInflater = LayoutInflater.from(mContext);
		myContext=mContext;
	}

	/**
	 * The list is kept by reference, so edits made here and removals on delete change the caller's
	 * list too.
	 */
	public void setListItems(List<LayerInfoBeen> lst) 
	{
		mLstItem = lst;
	}
	
	public int getCount() {
		return mLstItem != null ? mLstItem.size() : 0;
	}

	/**
	 * Returns null for a missing list or a position outside 0..size-1 rather than throwing.
	 */
	public Object getItem(int position) {
		return (mLstItem != null && position >= 0 && position < mLstItem.size()) ? mLstItem
				.get(position) : null;
	}
	
	public long getItemId(int position) {
		return (mLstItem != null) ? mLstItem.get(position).getId() : 0;
	}

	/**
	 * Runs on every getView, so each listener closes over the current pos and layer;
	 * setOnClickListener replaces whatever a recycled row held before.
	 */
	public void setHolderClick(LayerItemHoder itemHolder, final int pos)
	{
		final LayerInfoBeen been = mLstItem.get(pos);
		if(itemHolder == null )
		  return ;
		itemHolder.buttonDelete.setOnClickListener(
			new Button.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The current layer cannot be deleted; tapping delete on it only shows the
					// cannot-delete toast.
					if (!been.isCurrent())
					{
						Dialog dlg = new AlertDialog.Builder(
							myContext)
							.setTitle(myContext.getString(R.string.str_layer_title))
							.setMessage(myContext.getString(R.string.str_delete_layer))
							.setPositiveButton(
								myContext.getString(R.string.str_ok),
								new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface arg0, int arg1) 
									{
										// The native library deletes by layer name; a return of 1
										// is success, and any other value leaves the list
										// untouched and shows the toast.
										int ret = MdrawLib.mdrawDeleteLayer(been.getName(), 0);
										if (1 == ret) 
										{
											// Removing by the captured pos and then notifying
											// makes the ListView rebind its rows, which re-runs
											// setHolderClick with fresh positions.
											mLstItem.remove(pos);
											notifyDataSetChanged();
										} 
										else
										{
											Toast.makeText(
												myContext,
												myContext.getString(R.string.str_canot_delete), Toast.LENGTH_SHORT).show();
										}
									}
								})
							.setNegativeButton(
								myContext.getString(R.string.str_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) 
									{
									}
								}).create();
							dlg.show();
						} 
						else
						{
							Toast.makeText(myContext,
									myContext.getString(R.string.str_canot_delete), Toast.LENGTH_SHORT)
									.show();
						}							
				}
			}
		);
		
		itemHolder.buttonEdit.setOnClickListener(
			new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Shadows the outer field with the same context cast to MyDrawActivity; a
					// context of another type throws ClassCastException here.
					MyDrawActivity myContext = (MyDrawActivity)LayerAdapter.this.myContext;
					myContext.m_dlg.dlgNeworEditLayer(mLstItem, LayerAdapter.this , false, pos);
					notifyDataSetChanged();
				}
			}
		);
		itemHolder.buttonHide.setOnClickListener(
			new Button.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Visibility is toggled only on the bean and its icon; nothing here calls into
					// MdrawLib.
					ImageButton btn = (ImageButton) v;
					if (been.isVisble()) {
						btn.setImageResource(R.drawable.layeroff);
						been.setVisble(false);
					} 
					else 
					{
						btn.setImageResource(R.drawable.layeron);
						been.setVisble(true);
					}
				}
			}
		);
		itemHolder.buttonLock.setOnClickListener(
			new Button.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					ImageButton btn = (ImageButton) v;
					if (been.isLock()) 
					{
						btn.setImageResource(R.drawable.unlock_layer);
						been.setLock(false);
					}
					else
					{
						btn.setImageResource(R.drawable.lock_layer);
						been.setLock(true);
					}
				}
			}
		);

		itemHolder.name.setOnClickListener(
			new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping an already-current name does nothing; otherwise every flag is
					// cleared before this one is set, so with layers A*, B, C a tap on C leaves A,
					// B, C*.
					if(!been.isCurrent())
					{
						int size = mLstItem.size();
						for (int i = 0; i < size; i++) 
						{
							mLstItem.get(i).setCurrent(false);
						}
						been.setCurrent(true);
						notifyDataSetChanged();
					}
				}
			}
		);
		
		
		itemHolder.color.setOnClickListener(
			new Button.OnClickListener()
			{
			 @Override
			 public void onClick(View v) {
				  ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener()
				  {

				   public void colorChanged(int color, boolean isok)
				   {
				      if(isok)
				      {
					   // Forces the alpha byte to full, so a picked 0x0000FF00 is stored and shown
					   // as 0xFF00FF00.
					   int opaque_color=color | 0xFF000000;
					   itemHolder.color.setBackgroundColor(opaque_color);
					   been.setColor(opaque_color);
				      }
				   }
				  };
				  
				  MyDrawActivity.color_button=itemHolder.color;
				  // The picker starts from the layer's stored color.
				  new ColorPickerDialog(myContext, listener,been.getColor()).show();		   
			 }
			}
		);
		
		itemHolder.linetype.setOnClickListener(
		new Button.OnClickListener()
		{
			public void onClick(View v)
			{
			    // Skipped while the activity's static dialog helper is unset; it receives the
			    // row's line-type TextView and the layer, the same types LtypeAdapter writes a
			    // chosen name into.
			    if(	MyDrawActivity.m_dlg != null )
			    	MyDrawActivity.m_dlg.DlgLineType(itemHolder.linetype, been);
			}
		}
		);

	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final int pos = position;
		mCateInfo = mLstItem.get(pos);
		final LayerItemHoder itemHolder;
		if (convertView == null)
		{
			// Inflated with a null parent; the name is made single-line with an end ellipsis once
			// here, and recycled rows keep it.
			convertView = mInflater.inflate(R.layout.layer_item, null);
			itemHolder = new LayerItemHoder();
			itemHolder.buttonEdit = (ImageButton) convertView
					.findViewById(R.id.ButtonEdit);
			itemHolder.name = (TextView) convertView.findViewById(R.id.LayerName);
			itemHolder.buttonHide = (ImageButton) convertView.findViewById(R.id.ButtonHideorNot);
			itemHolder.buttonDelete= (ImageButton) convertView.findViewById(R.id.ButtonDelete);
			itemHolder.color	= (Button) convertView.findViewById(R.id.LayerColor);
			itemHolder.linetype = (TextView) convertView.findViewById(R.id.LayerLtype);
			itemHolder.buttonLock = (ImageButton) convertView.findViewById(R.id.ButtonLockOrNot);
			itemHolder.name.setSingleLine();  
			itemHolder.name.setEllipsize(TextUtils.TruncateAt.END); 
			convertView.setTag(itemHolder);

		}
		else
		{
			itemHolder = (LayerItemHoder) convertView.getTag();
		}
		mIsHaveData = (pos < getCount() && pos >= 0) ? true : false;
		if (mIsHaveData)
		{
			mCateInfo = mLstItem.get(pos);
			
			if(mCateInfo.isCurrent()){
				itemHolder.name.setText(mCateInfo.getName()+"*");
			}else{
				itemHolder.name.setText(mCateInfo.getName());
			}
			itemHolder.color.setBackgroundColor(mCateInfo.getColor());
			if (mCateInfo.isVisble())
				itemHolder.buttonHide.setImageResource(R.drawable.layeron);
			else
				itemHolder.buttonHide.setImageResource(R.drawable.layeroff);
			
			if (mCateInfo.isLock())
				itemHolder.buttonLock.setImageResource(R.drawable.lock_layer);
			else
				itemHolder.buttonLock.setImageResource(R.drawable.unlock_layer);

			if (mCateInfo.getLineType() != null)
				itemHolder.linetype.setText(mCateInfo.getLineType());
		}

		if( itemHolder != null )
			setHolderClick( itemHolder, pos);
		return convertView;
	}
	

}

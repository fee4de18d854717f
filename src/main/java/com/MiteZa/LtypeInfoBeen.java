/*
 * Carries one line type's name, description, note and current flag, plus public links to a dialog,
 * a label and a layer that LtypeAdapter updates when the row is tapped.
 */
package com.MiteZa;

import android.app.Dialog;
import android.widget.TextView;

public class LtypeInfoBeen
{
	private String name;  //线型
	private String desc;    //功能
	private String note;      //备注
	public Dialog main_dlg=null;
	public TextView text_view=null;
	public LayerInfoBeen layer_been=null;
	private boolean isCurrent;
	private int id;
	
   public String getName()
   {
		  return name;
   }
   public void setName(String name)
   {
	this.name = name;
   } 
	public String getDesc()
	{
	  return desc;
	}
	
	public void setDesc(String val)
	{
		this.desc = val;
	} 
    
	public String getNote()
	{
	  return note;
	}
	
	public void setNote(String val)
	{
		this.note = val;
	}
	
	public boolean isCurrent()
	{
		return isCurrent;
	}	

	/**
	 * Setter for the current flag, overloading the getter's name by its boolean parameter.
	 */
	public void isCurrent(boolean val)
	{
		this.isCurrent = val;
	}	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}

/*
 * Counts uses per tool id in a list of KeyValue pairs and can return that list sorted most-used
 * first. The int overload of addRecord bumps an existing count or adds a new pair at 1, then sets
 * MyDrawActivity.g_isChange; the KeyValue overload appends the pair as given, with neither step.
 */
package com.Tormevex.RecentlyRec;

import com.MiteZa.MyDrawActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentlyToolRec 
{
	public int TOP = 6;
	private List<KeyValue> m_toolRec;
	
	public RecentlyToolRec()
	{
		m_toolRec = new ArrayList<KeyValue>();
	}
	
	public List<KeyValue> getList()
	{
		return m_toolRec;
	}
	
	public void addRecord(int toolid)
	{
		KeyValue keyValue = getValue(toolid);
		if(null == keyValue)
		{
			keyValue = new KeyValue(toolid, 1);
			m_toolRec.add(keyValue);
		}else
			keyValue.useCount++;
		
		MyDrawActivity.g_isChange = true;
	}
	
	public void addRecord(KeyValue kv)
	{
		m_toolRec.add(kv);
	}
	
	private KeyValue getValue(int toolid)
	{
		KeyValue keyValue = null;
		int count = m_toolRec.size();
		for(int i=0; i<count; i++)
		{
			int id = m_toolRec.get(i).toolId;
			if(id == toolid)
			{
				keyValue = m_toolRec.get(i);
				break;
			}
		}
		return keyValue;
	}
	
	private void sort()
	{
		try 
		{
			Collections.sort(m_toolRec, new CompareTool());
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts the stored list in place, so later getList calls see the same order.
	 */
	public List<KeyValue> getSortList()
	{
		sort();
		return m_toolRec;
	}
}

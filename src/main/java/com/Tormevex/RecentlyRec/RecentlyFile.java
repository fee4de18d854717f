/*
 * Keeps the process-wide list of recently opened file paths, newest first, and sets
 * MyDrawActivity.g_isChange when adding or clearing. getRecentlyFiles returns the live list, so
 * removals made by callers change the record itself.
 */
package com.Tormevex.RecentlyRec;

import com.MiteZa.MyDrawActivity;

import java.util.ArrayList;
import java.util.List;

public class RecentlyFile 
{
	private static List<String> m_filePath = new ArrayList<String>();
	
	/**
	 * 打开了新文档，就把新文档放到最近浏览记录的最前面
	 * @param filepath 新文档路径
	 */
	public static void addRecentlyFile(String filepath)
	{
		//判断有没有打开过，有就把前面的去掉
		int index = isHave(filepath);
		// Moves a repeat to the front instead of adding it twice: [a, b, c] plus b gives [b, a,
		// c].
		if(-1 != index)
		{
			m_filePath.remove(index);
		}
		m_filePath.add(0, filepath);
		MyDrawActivity.g_isChange = true;
	}
	
	//判断最近浏览记录是否含有将打开的文档
	public static int isHave(String filepath)
	{
		int index = -1;
		int count = m_filePath.size();
		for(int i=0; i<count; i++)
		{
			if(m_filePath.get(i).equals(filepath))
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * 获取最近浏览记录文档数目
	 */
	public static int getRecentlyCount()
	{
		return m_filePath.size();
	}
	
	/**
	 * 返回最近浏览文档列表
	 */
	public static List<String> getRecentlyFiles()
	{
		return m_filePath;
	}
	
	/**
	 * 清空最近浏览文档记录
	 */
	public static void clearRecord()
	{
		m_filePath.clear();
		MyDrawActivity.g_isChange = true;
	}
}

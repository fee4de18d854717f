/*
 * Pairs a tool id with how many times that tool has been used.
 */
package com.Tormevex.RecentlyRec;

public class KeyValue
{
	public int toolId;
	public int useCount;
	public KeyValue(int _id, int _count)
	{
		this.toolId = _id;
		this.useCount = _count;		
	}
}

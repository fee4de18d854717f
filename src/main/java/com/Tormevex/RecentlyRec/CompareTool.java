package com.Tormevex.RecentlyRec;

import java.util.Comparator;

public class CompareTool implements Comparator<KeyValue> 
{
	public int compare(KeyValue lhs, KeyValue rhs)
	{
		// Orders higher useCount first, so sorting gives a most-used-first list. Equal counts give 0,
		// so tools used as often keep their order.
		return ((lhs.useCount < rhs.useCount) ? 1 : (lhs.useCount == rhs.useCount) ? 0 : -1);
	}
}

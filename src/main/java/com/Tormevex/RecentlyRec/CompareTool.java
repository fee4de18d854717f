package com.Tormevex.RecentlyRec;

import java.util.Comparator;

public class CompareTool implements Comparator<KeyValue> 
{
	public int compare(KeyValue lhs, KeyValue rhs)
	{
		// Orders higher useCount first, so sorting gives a most-used-first list. Equal counts are
		// not given 0.
		return ((lhs.useCount < rhs.useCount) ? 1 : -1);
	}
}

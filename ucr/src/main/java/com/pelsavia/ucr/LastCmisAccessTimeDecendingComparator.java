package com.pelsavia.ucr;

import java.util.Calendar;
import java.util.Comparator;

import org.apache.chemistry.opencmis.client.api.CmisObject;

/**
 * Orders CMIS objects newest first. CMIS keeps no access time, so the last modification date
 * stands for it; an object without one sorts last.
 */
public class LastCmisAccessTimeDecendingComparator implements Comparator<CmisObject>
{
	@Override
	public int compare(CmisObject object1, CmisObject object2)
	{
		Long t1 = getLastAccessTime(object1);
		Long t2 = getLastAccessTime(object2);
		// Operands are swapped to give descending order.
		return t2.compareTo(t1);
	}

	private Long getLastAccessTime(CmisObject object0)
	{
		Calendar modified = (object0 != null) ? object0.getLastModificationDate() : null;
		return (modified != null) ? modified.getTimeInMillis() : 0L;
	}
}

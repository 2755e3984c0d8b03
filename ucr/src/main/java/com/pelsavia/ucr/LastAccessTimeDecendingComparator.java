/*
 * Orders content newest first by the LastAccessedTime property. Null content, or content without
 * that property, counts as time 0.
 */
package com.pelsavia.ucr;

import java.util.Comparator;

public class LastAccessTimeDecendingComparator implements Comparator<UCRContent>
{
	@Override
    public int compare(UCRContent content1, UCRContent content2)
	{
		Long t1 = getLastAccessTime(content1);
		Long t2 = getLastAccessTime(content2);
		// Swapping the arguments gives descending order: times 5 and 9 put 9 first.
		return t2.compareTo(t1);
	}

	private Long getLastAccessTime(UCRContent content0)
	{
		Long t0 = new Long(0);
		if (content0 != null) {
			final String timeStr = content0.getProperty(UCRConstants.PRM_LAST_ACCESSED_TIME);
			if (timeStr != null) {
				t0 = Long.valueOf( timeStr );
			}
		}
		return t0;
	}
}

package com.torbedex.commons.detect.core;

import com.torbedex.commons.detect.Trace;

import java.util.Comparator;

class TraceActiveTimeComparator implements Comparator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		if (!(o1 instanceof Trace) || !(o2 instanceof Trace))
			return -1;
		Trace so1 = (Trace) o1;
		Trace so2 = (Trace) o2;
		// Ascending by active time; equal times give 0. An open trace's time grows, so each is read
		// once.
		long time1 = so1.getActiveTime();
		long time2 = so2.getActiveTime();
		return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
	}

}

/*
 * Orders Trace objects so destroyed ones, with a destroy time above zero, come before open ones,
 * and orders traces of the same kind by ascending created time.
 */
package com.torbedex.commons.detect.core;

import com.torbedex.commons.detect.Trace;

import java.util.Comparator;

class TraceStateComparator implements Comparator {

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
		// The product is -1 only when exactly one trace is open; for example, an open o1 and a
		// destroyed o2 returns 1.
		int sort = (so1.getDestroyTime() <= 0 ? -1 : 1)
				* (so2.getDestroyTime() <= 0 ? -1 : 1);
		if (sort == -1) {
			return so1.getDestroyTime() <= 0 ? 1 : -1;
		}
		if (sort == 1) {
			return so1.getCreatedTime() < so2.getCreatedTime() ? -1 : (so1.getCreatedTime() == so2.getCreatedTime() ? 0 : 1);
		}
		return -1;
	}
}

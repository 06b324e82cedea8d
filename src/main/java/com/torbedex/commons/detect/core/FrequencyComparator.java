/*
 * Orders TraceFrequency objects by ascending frequency; for example, 3 comes before 7 because 3 -
 * 7 is negative.
 */
package com.torbedex.commons.detect.core;

import com.torbedex.commons.detect.TraceFrequency;

import java.util.Comparator;

class FrequencyComparator implements Comparator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		// Any other type gives -1 whichever argument it is.
		if (!(o1 instanceof TraceFrequency) || !(o2 instanceof TraceFrequency))
			return -1;
		TraceFrequency so1 = (TraceFrequency) o1;
		TraceFrequency so2 = (TraceFrequency) o2;
		return so1.getFrequency() - so2.getFrequency();
	}

}

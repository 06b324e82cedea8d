/*
 * Orders TraceFrequency objects by ascending frequency; any other pair compares as -1.
 */
package com.torbedex.commons.detect;

import java.util.Comparator;

class FrequencyComparator implements Comparator {
	/* (非 Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare( Object o1,Object o2){
		if( (o1 instanceof TraceFrequency ) &&(o2 instanceof TraceFrequency) ){
			TraceFrequency so1 = (TraceFrequency)o1;
			TraceFrequency so2 = (TraceFrequency)o2;
			// For example, frequencies 3 and 7 give -4, so the first sorts earlier.
			return so1.getFrequency() - so2.getFrequency();
		}else 
			return -1;
	}
}

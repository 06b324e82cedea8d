/*
 * Puts open traces (destroy time zero or below) after finished ones, and orders traces in the same
 * state by ascending creation time.
 */
package com.torbedex.commons.detect;

import java.util.Comparator;

class TraceStateComparator implements Comparator{
	/* (非 Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare( Object o1,Object o2){
		if( (o1 instanceof Trace) &&(o2 instanceof Trace )){ 
			Trace so1 = (Trace)o1;
			Trace so2 = (Trace)o2;
			// The product is -1 only when exactly one trace is open, and that trace sorts last.
			int sort = (so1.getDestroyTime() <=0?-1:1) * (so2.getDestroyTime() <=0?-1:1);
			if( sort == -1 )
				return so1.getDestroyTime() <=0? 1:-1;
			else if( sort == 1 )
				return so1.getCreatedTime() < so2.getCreatedTime()?-1:(so1.getCreatedTime() == so2.getCreatedTime()?0:1);
			else return -1;
		}else{
			return -1;
		}
	}
}

/*
 * Accumulates the count, total, min and max active time of the closed traces that share one key,
 * fed one time per addActiveTime call, and offers comparators for ranking such entries by average,
 * max or min time.
 */
package com.torbedex.commons.detect;

import java.util.Comparator;

/**
 * The figures of the closed traces of one invoke key.
 */
public class TraceFrequency {
	public static final Comparator FREQUENCY_COMPARATOR = new FrequencyComparator();

	public static final Comparator AVERAGE_ACTIVETIME_COMPARATOR = new ActiveTimeComparator(0);

	public static final Comparator MAX_ACTIVETIME_COMPARATOR = new ActiveTimeComparator(1);

	public static final Comparator MIN_ACTIVETIME_COMPARATOR = new ActiveTimeComparator(2);

	private TraceKey key;

	private int frequency = 0;

	private long totalActiveTime = 0;

	private long minActiveTime = 0;

	private long maxActiveTime = 0;

	private long createTime = System.currentTimeMillis();

	/**
	 * Equals createTime until the first addActiveTime call.
	 */
	private long lastProcessTime = createTime;

	public TraceFrequency(TraceKey key) {
		this.key = key;
	}

	/**
	 * Counts one more closed trace that was active for the given time.
	 */
	public synchronized void addActiveTime(long activeTime) {
		// The first call sets min and max outright, whatever their starting 0; e.g. times 5, 3, 8
		// leave min 3, max 8, total 16, frequency 3.
		if (frequency == 0 || activeTime < minActiveTime) {
			minActiveTime = activeTime;
		}
		if (frequency == 0 || activeTime > maxActiveTime) {
			maxActiveTime = activeTime;
		}
		frequency++;
		totalActiveTime += activeTime;
		lastProcessTime = System.currentTimeMillis();
	}

	public TraceKey getKey() {
		return key;
	}

	public int getFrequency() {
		return frequency;
	}

	public long getTotalActiveTime() {
		return totalActiveTime;
	}

	public long getMinActiveTime() {
		return minActiveTime;
	}

	public long getMaxActiveTime() {
		return maxActiveTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getLastProcessTime() {
		return lastProcessTime;
	}

	/**
	 * Ascending by average (0), max (1) or min (2) active time.
	 */
	private static class ActiveTimeComparator implements Comparator {
		private int figure;

		ActiveTimeComparator(int figure) {
			this.figure = figure;
		}

		private long figureOf(TraceFrequency f) {
			if (figure == 1)
				return f.getMaxActiveTime();
			if (figure == 2)
				return f.getMinActiveTime();
			// Integer average, and 0 when nothing is counted; total 16 over 3 gives 5. Any figure
			// other than 1 or 2 lands here.
			return f.getFrequency() > 0 ? f.getTotalActiveTime() / f.getFrequency() : 0;
		}

		public int compare(Object o1, Object o2) {
			long t1 = figureOf((TraceFrequency) o1);
			long t2 = figureOf((TraceFrequency) o2);
			// Compares with < rather than by subtracting, so a large difference between two longs
			// cannot overflow into the wrong sign.
			return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
		}
	}
}

package com.torbedex.commons.detect;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps the traces of one kind (connections, requests or methods) and the frequency of each
 * invoke key. A negative max size or filter time means no limit and no filter.
 */
public class BaseStatManager {
	private List childTraces = new Vector();

	private Map traceFrequencies = new Hashtable();

	private int maxTraceSize = -1;

	private int tracefilterActivetime = -1;

	/**
	 * Past the max size the oldest trace leaves the list.
	 */
	public synchronized void addChild(Trace trace) {
		if (trace == null)
			return;
		childTraces.add(trace);
		while (maxTraceSize >= 0 && childTraces.size() > maxTraceSize) {
			childTraces.remove(0);
		}
	}

	/**
	 * Marks the trace closed now and counts it under its invoke key. A trace whose active time is
	 * not more than the filter time leaves the list.
	 */
	public synchronized void closeTrace(Trace trace) {
		if (trace == null)
			return;
		trace.setDestroyTime(System.currentTimeMillis());
		long activeTime = trace.getActiveTime();
		if (trace instanceof StatistableTrace && ((StatistableTrace) trace).getKey() instanceof TraceKey) {
			TraceKey key = (TraceKey) ((StatistableTrace) trace).getKey();
			if (key.getInvokeKey() != null) {
				TraceFrequency frequency = (TraceFrequency) traceFrequencies.get(key.getInvokeKey());
				if (frequency == null) {
					frequency = new TraceFrequency(key);
					traceFrequencies.put(key.getInvokeKey(), frequency);
				}
				frequency.addActiveTime(activeTime);
			}
		}
		if (tracefilterActivetime >= 0 && activeTime <= tracefilterActivetime) {
			childTraces.remove(trace);
		}
	}

	/**
	 * @return the live list of traces, oldest first.
	 */
	public List getChildTraces() {
		return childTraces;
	}

	/**
	 * @return invoke key to TraceFrequency.
	 */
	public Map getTraceFrequencies() {
		return traceFrequencies;
	}

	public void setMaxTraceSize(int maxTraceSize) {
		this.maxTraceSize = maxTraceSize;
	}

	public void setTracefilterActivetime(int tracefilterActivetime) {
		this.tracefilterActivetime = tracefilterActivetime;
	}
}

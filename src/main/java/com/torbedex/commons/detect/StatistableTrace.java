package com.torbedex.commons.detect;

/**
 * A trace with a key, counted by the stat manager under the key's invoke key.
 */
public class StatistableTrace extends Trace {
	private Object key = null;

	public StatistableTrace() {
		super();
	}

	public StatistableTrace(Trace parent) {
		super(parent);
	}

	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	/**
	 * The thread key names the thread that made the key; the invoke key says what was invoked, or
	 * is null.
	 */
	public static class InnerKey implements TraceKey {
		private Object threadKey = Thread.currentThread().getName();

		private Object invokeKey = null;

		public InnerKey() {
		}

		public InnerKey(Object invokeKey) {
			this.invokeKey = invokeKey;
		}

		public Object getThreadKey() {
			return threadKey;
		}

		public Object getInvokeKey() {
			return invokeKey;
		}
	}
}

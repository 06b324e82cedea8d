package com.torbedex.commons.detect;

import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * One traced thing: a connection, a statement, a SQL text, a request or a method call. It keeps the
 * stack where it was made, its created and destroy times and its child traces.
 */
public class Trace extends StackTail {
	public static final Comparator TRACE_ACTIVETIME_COMPARATOR = new TraceActiveTimeComparator();

	public static final Comparator TRACE_STATE_COMPARATOR = new TraceStateComparator();

	private List childTraces = new Vector();

	private long createdTime = System.currentTimeMillis();

	/**
	 * 0 while the trace is open.
	 */
	private long destroyTime = 0;

	private String content = null;

	public Trace() {
	}

	/**
	 * The new trace is added to the children of a non-null parent.
	 */
	public Trace(Trace parent) {
		if (parent != null) {
			parent.addChild(this);
		}
	}

	public Trace(Trace parent, String content) {
		this(parent);
		this.content = content;
	}

	public void addChild(Trace child) {
		childTraces.add(child);
	}

	/**
	 * @return the live list of child traces.
	 */
	public List getChildTraces() {
		return childTraces;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getDestroyTime() {
		return destroyTime;
	}

	public void setDestroyTime(long destroyTime) {
		this.destroyTime = destroyTime;
	}

	/**
	 * @return destroy time less created time, or the time since creation while open.
	 */
	public long getActiveTime() {
		return (destroyTime > 0 ? destroyTime : System.currentTimeMillis()) - createdTime;
	}

	/**
	 * @return the SQL text of a SQL trace.
	 */
	public String getContent() {
		return content;
	}
}

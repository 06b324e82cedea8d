/*
 * Exercises BaseStatManager through StatManagerFactory. A manager registered under a key before
 * the first lookup is returned as is. The database manager's list is capped by trace-max-size 3.
 * The servlet manager drops traces that closed faster than trace-filter-active-time 40 but still
 * counts every close per invoke key. The method manager, with neither limit set, keeps every trace
 * under concurrent use. It also fixes the sort order of the Trace and TraceFrequency comparators.
 * The managers are shared statics loaded once in configure, so each test works through a different
 * manager key.
 */
package com.torbedex.commons.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class StatManagerTest {

	private static final Object CUSTOM_KEY = new Object();

	private static final BaseStatManager CUSTOM = new BaseStatManager();

	@BeforeClass
	public static void configure() throws Exception {
		// before the first getManager, and while no config is loaded
		StatManagerFactory.registerManager(CUSTOM_KEY, CUSTOM);
		// Only the database and servlet sections get limits; the method section is absent, so that
		// manager keeps both limits unset.
		DetectTestSupport.configure("<detect><database><trace-max-size>3</trace-max-size></database>"
				+ "<servlet><trace-filter-active-time>40</trace-filter-active-time></servlet></detect>");
	}

	/**
	 * Frequencies are grouped by this invoke key string, so two traces built with "/a" count
	 * toward the same entry.
	 */
	private static StatistableTrace trace(String invokeKey) {
		StatistableTrace trace = new StatistableTrace();
		trace.setKey(new StatistableTrace.InnerKey(invokeKey));
		return trace;
	}

	@Test
	public void aManagerRegisteredBeforeTheFirstLookupStays() {
		assertSame(CUSTOM, StatManagerFactory.getManager(CUSTOM_KEY));
	}

	@Test
	public void pastTheMaxSizeTheOldestLeaves() {
		BaseStatManager manager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_DB_KEY);
		Trace[] traces = new Trace[5];
		for (int i = 0; i < traces.length; i++) {
			traces[i] = new Trace();
			manager.addChild(traces[i]);
		}
		// Adding and closing null are both ignored. After five adds under a cap of 3, traces 0 and
		// 1 (the oldest) are gone and no null entry was added.
		manager.addChild(null);
		manager.closeTrace(null);
		assertEquals(Arrays.asList(new Trace[] { traces[2], traces[3], traces[4] }), manager.getChildTraces());
		// Closing a trace that is still held sets its destroy time and keeps it in the list, so
		// the size stays 3.
		manager.closeTrace(traces[3]);
		assertTrue(traces[3].getDestroyTime() > 0);
		assertEquals(3, manager.getChildTraces().size());
	}

	@Test
	public void shortTracesLeaveAndEachInvokeKeyIsCounted() throws Exception {
		BaseStatManager manager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_SERVLET_KEY);
		StatistableTrace quick = trace("/a");
		StatistableTrace slow = trace("/a");
		StatistableTrace other = trace("/b");
		StatistableTrace open = trace("/b");
		manager.addChild(quick);
		manager.addChild(slow);
		manager.addChild(other);
		manager.addChild(open);
		// quick closes at once, below 40 ms, and leaves the list. slow and other both span the 60
		// ms sleep, so both stay, and open is never closed, so it stays too.
		manager.closeTrace(quick);
		Thread.sleep(60);
		manager.closeTrace(slow);
		manager.closeTrace(other);
		assertEquals(Arrays.asList(new Trace[] { slow, other, open }), manager.getChildTraces());

		// "/a" counts 2 although quick left the list: every close is counted. Its minimum comes
		// from quick (under 40), its maximum from slow (at least 60), and the total is their sum.
		TraceFrequency a = (TraceFrequency) manager.getTraceFrequencies().get("/a");
		assertEquals(2, a.getFrequency());
		assertEquals("/a", a.getKey().getInvokeKey());
		assertEquals(Thread.currentThread().getName(), a.getKey().getThreadKey());
		assertTrue(a.getMinActiveTime() < 40 && a.getMaxActiveTime() >= 60);
		assertEquals(a.getMinActiveTime() + a.getMaxActiveTime(), a.getTotalActiveTime());
		assertEquals(1, ((TraceFrequency) manager.getTraceFrequencies().get("/b")).getFrequency());

		// A trace with no key adds no entry, so the map keeps only "/a" and "/b".
		manager.closeTrace(new StatistableTrace());
		assertEquals(2, manager.getTraceFrequencies().size());
	}

	@Test
	public void unsetLimitsKeepEveryTraceFromManyThreads() throws Exception {
		// 8 threads times 500 traces makes 4000. Both the list size and the "m" count must be
		// exact, so no add or close may be lost under contention.
		final BaseStatManager manager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_METHOD_KEY);
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 500; i++) {
						StatistableTrace trace = trace("m");
						manager.addChild(trace);
						manager.closeTrace(trace);
					}
				}
			};
			threads[t].start();
		}
		for (int t = 0; t < threads.length; t++) {
			threads[t].join();
		}
		assertEquals(4000, manager.getChildTraces().size());
		assertEquals(4000, ((TraceFrequency) manager.getTraceFrequencies().get("m")).getFrequency());
	}

	@Test
	public void comparatorsSortAscending() throws Exception {
		Trace closedFirst = new Trace();
		Thread.sleep(5);
		Trace open = new Trace();
		Trace closed = new Trace();
		closedFirst.setDestroyTime(closedFirst.getCreatedTime() + 50);
		closed.setDestroyTime(closed.getCreatedTime() + 1);
		List traces = new ArrayList(Arrays.asList(new Trace[] { open, closed, closedFirst }));
		// closedFirst was created 5 ms earlier than the other two. The result puts both closed
		// traces before the open one, with the one created earlier first, although closed was
		// destroyed sooner.
		Collections.sort(traces, Trace.TRACE_STATE_COMPARATOR);
		assertEquals(Arrays.asList(new Trace[] { closedFirst, closed, open }), traces);
		Collections.sort(traces, Trace.TRACE_ACTIVETIME_COMPARATOR);
		// closedFirst is active 50 ms, the longest of the three, so the ascending sort puts it
		// last.
		assertSame(closedFirst, traces.get(2));
		// equal times keep their order
		Trace x = new Trace() { public long getCreatedTime() { return 1; } };
		Trace y = new Trace() { public long getCreatedTime() { return 1; } };
		traces = new ArrayList(Arrays.asList(new Trace[] { x, y }));
		Collections.sort(traces, Trace.TRACE_STATE_COMPARATOR);
		assertSame(x, traces.get(0));
		closed.setDestroyTime(closed.getCreatedTime() + 50);
		traces = new ArrayList(Arrays.asList(new Trace[] { closed, closedFirst }));
		Collections.sort(traces, Trace.TRACE_ACTIVETIME_COMPARATOR);
		assertSame(closed, traces.get(0));

		// often records 3 calls: total 42, average 14, maximum 30, minimum 2. once records 1 call
		// of 20 for all of these. Each ascending sort below puts first the figure with the lower
		// value: once by frequency (1 < 3), often by average (14 < 20), once by maximum (20 < 30)
		// and often by minimum (2 < 20).
		TraceFrequency often = new TraceFrequency(null);
		often.addActiveTime(10);
		often.addActiveTime(30);
		often.addActiveTime(2);
		TraceFrequency once = new TraceFrequency(null);
		once.addActiveTime(20);
		List figures = new ArrayList(Arrays.asList(new TraceFrequency[] { often, once }));
		Collections.sort(figures, TraceFrequency.FREQUENCY_COMPARATOR);
		assertSame(once, figures.get(0));
		Collections.sort(figures, TraceFrequency.AVERAGE_ACTIVETIME_COMPARATOR);
		assertSame(often, figures.get(0));
		Collections.sort(figures, TraceFrequency.MAX_ACTIVETIME_COMPARATOR);
		assertSame(once, figures.get(0));
		Collections.sort(figures, TraceFrequency.MIN_ACTIVETIME_COMPARATOR);
		assertSame(often, figures.get(0));
	}
}

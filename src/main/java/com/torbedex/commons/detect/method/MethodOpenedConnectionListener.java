package com.torbedex.commons.detect.method;

import com.torbedex.commons.detect.database.ConnectionEventListener;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Counts each connection opened on a thread in every method trace still running on that thread.
 * A trace that has ended counts nothing, whether or not it was removed.
 */
public class MethodOpenedConnectionListener implements ConnectionEventListener {
	private static ThreadLocal seeds = new ThreadLocal() {
		protected Object initialValue() {
			return new ArrayList();
		}
	};

	public static void addDetectSeed(MethodTrace trace) {
		running().add(trace);
	}

	public static void removeDetectSeed(MethodTrace trace) {
		((List) seeds.get()).remove(trace);
	}

	/**
	 * @return the traces of the current thread, less those that have ended.
	 */
	private static List running() {
		List traces = (List) seeds.get();
		for (Iterator it = traces.iterator(); it.hasNext();) {
			if (((MethodTrace) it.next()).getDestroyTime() > 0) {
				it.remove();
			}
		}
		return traces;
	}

	public void fire(Connection connection) {
		if (connection == null)
			return;
		for (Iterator it = running().iterator(); it.hasNext();) {
			((MethodTrace) it.next()).addOpenedConnection();
		}
	}
}

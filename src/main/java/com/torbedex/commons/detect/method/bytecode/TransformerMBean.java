/*
 * Read-only management interface exposing transformed class count, average transform time, average
 * bloat percent and strategy text.
 */
package com.torbedex.commons.detect.method.bytecode;

public interface TransformerMBean {
	 long getTransformedClassCount();

	 double getAverageTransformTimeMs();

	 double getAverageBloatPercent();

	 String getInjectorStrategyText();

}

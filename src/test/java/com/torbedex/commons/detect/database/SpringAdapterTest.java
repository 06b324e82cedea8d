/*
 * Gives Spring's JdbcTemplate a DataSourceDetectImpl. The template opens and releases the
 * connection itself, and tracedSql passing shows the connection was closed and its one query
 * recorded.
 */
package com.torbedex.commons.detect.database;

import static org.junit.Assert.assertEquals;

import com.torbedex.commons.detect.DetectTestSupport;
import com.torbedex.commons.detect.database.spring.DataSourceDetectImpl;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class SpringAdapterTest {

	@Test
	public void jdbcTemplateRunsOnTracedConnections() throws Exception {
		DetectTestSupport.configure("com.torbedex.commons.detect.database.provider.DbcpProvider", "");
		JdbcTemplate template = new JdbcTemplate(new DataSourceDetectImpl());
		assertEquals("Alice", template.queryForObject("select name from person where id = ?", String.class, new Object[] { 1 }));
		assertEquals(Arrays.asList(new String[] { "select name from person where id = ?" }), DetectTestSupport.tracedSql());
	}
}

/*
 * Runs a native SQL query through a Hibernate 3 session whose connection provider is the tracing
 * adapter. The rows and the recorded SQL must both come back through the traced connection.
 */
package com.torbedex.commons.detect.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedex.commons.detect.DetectTestSupport;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.Test;

public class HibernateAdapterTest {

	@Test
	public void hibernate3SessionRunsOnTracedConnections() throws Exception {
		DetectTestSupport.configure("com.torbedex.commons.detect.database.provider.DbcpProvider", "");
		SessionFactory factory = new Configuration()
				.setProperty("hibernate.connection.provider_class",
						"com.torbedex.commons.detect.database.hibernate.TraceDetectConnectionProvider")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect").buildSessionFactory();
		Session session = factory.openSession();
		List names = session.createSQLQuery("select name from person order by id").list();
		session.close();
		// A single-column native query lists plain values, so the names print in id order.
		assertEquals("[Alice, Bob]", names.toString());
		List sql = DetectTestSupport.tracedSql();
		// Only checks that the query is among the recorded statements, without fixing how many
		// there are.
		assertTrue(sql.toString(), sql.contains("select name from person order by id"));
	}
}

/*
 * Builds a Hibernate 2 SessionFactory whose connection provider is the tracing adapter, maps
 * Person onto the person table, and loads id 2 through HQL. The query must return the H2 row, and
 * the database manager must record one closed connection carrying Hibernate's SQL.
 */
package com.torbedex.commons.detect.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedex.commons.detect.DetectTestSupport;

import java.util.List;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

import org.junit.Test;

public class Hibernate2AdapterTest {

	/**
	 * The mapped entity of this test.
	 */
	public static class Person {
		private Integer id;
		private String name;

		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	@Test
	public void hibernate2SessionRunsOnTracedConnections() throws Exception {
		DetectTestSupport.configure("com.torbedex.commons.detect.database.provider.DbcpProvider", "");
		SessionFactory factory = new Configuration()
				.setProperty("hibernate.connection.provider_class",
						"com.torbedex.commons.detect.database.hibernate2.TraceDetectConnectionProvider")
				.setProperty("hibernate.dialect", "net.sf.hibernate.dialect.HSQLDialect")
				.setProperty("hibernate.cache.provider_class", "net.sf.hibernate.cache.HashtableCacheProvider")
				.addXML("<?xml version='1.0'?><!DOCTYPE hibernate-mapping PUBLIC '-//Hibernate/Hibernate Mapping DTD 2.0//EN'"
						+ " 'http://hibernate.sourceforge.net/hibernate-mapping-2.0.dtd'><hibernate-mapping>"
						+ "<class name='" + Person.class.getName() + "' table='person'><id name='id' type='integer'>"
						+ "<generator class='assigned'/></id><property name='name' type='string'/></class></hibernate-mapping>")
				.buildSessionFactory();
		Session session = factory.openSession();
		// The single positional parameter is bound to 2 as an INTEGER.
		List people = session.find("from " + Person.class.getName() + " p where p.id = ?", new Integer(2),
				net.sf.hibernate.Hibernate.INTEGER);
		// Closing the session must close the traced connection, because tracedSql asserts that
		// every held connection is closed.
		session.close();
		assertEquals("Bob", ((Person) people.get(0)).getName());
		List sql = DetectTestSupport.tracedSql();
		// The SQL text is generated by Hibernate, so only the count of one and the presence of
		// "from person" are checked.
		assertEquals(1, sql.size());
		assertTrue(sql.toString(), ((String) sql.get(0)).indexOf("from person") > 0);
	}
}

package com.torbedex.commons.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedex.commons.detect.database.TraceDetectConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes detect.xml files for the tests and checks what the database stat manager holds.
 */
public class DetectTestSupport {

	public static final String URL = "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1;INIT=create table if not exists person"
			+ "(id int primary key, name varchar(40)) as select * from (values (1, 'Alice'), (2, 'Bob'))";

	/**
	 * A configuration whose traced connections come from the given third-party provider over H2
	 * with a password; extra goes below detect.
	 */
	public static String configure(String provider, String extra) throws IOException {
		String pool = poolKeys(URL);
		return configure("<detect><database><providerclass>com.torbedex.commons.detect.database.TraceDetectConnectionProvider"
				+ "</providerclass><connection-listener>com.torbedex.commons.detect.servlet.ServletOpenedConnectionListener;"
				+ "com.torbedex.commons.detect.method.MethodOpenedConnectionListener</connection-listener><provider>"
				+ "<trace-detect-provider><thirdty-part-provider>" + provider + "</thirdty-part-provider></trace-detect-provider>"
				+ "<proxool><alias>pool</alias>" + pool + "</proxool></provider><pool>" + pool + "</pool></database>" + extra + "</detect>");
	}

	/**
	 * The keys of detect.database.pool and detect.database.provider.proxool.
	 */
	public static String poolKeys(String url) {
		return "<driver-class>org.h2.Driver</driver-class><driver-url>" + url + "</driver-url>"
				+ "<user>sa</user><password>secret</password><minimum-connection-count>1</minimum-connection-count>"
				+ "<maximum-connection-count>5</maximum-connection-count><house-keeping-test-sql>select 1</house-keeping-test-sql>"
				+ "<house-keeping-sleep-time>30000</house-keeping-sleep-time><maximum-connection-lifetime>3600000</maximum-connection-lifetime>";
	}

	/**
	 * Writes the given XML below a root element and hands the file to DetectConfigFactory.
	 */
	public static String configure(String xml) throws IOException {
		File file = File.createTempFile("detect", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(("<?xml version='1.0' encoding='UTF-8'?><config>" + xml + "</config>").getBytes("UTF-8"));
		out.close();
		DetectConfigFactory.configure(file.getPath());
		return file.getPath();
	}

	/**
	 * Checks that each connection the database manager holds is closed, with closed statements, its
	 * stack and this thread's key.
	 * @return the SQL texts of its statements, in order.
	 */
	public static List tracedSql() throws Exception {
		List traces = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_DB_KEY).getChildTraces();
		List found = new ArrayList();
		for (int i = 0; i < traces.size(); i++) {
			TraceDetectConnection connection = (TraceDetectConnection) traces.get(i);
			assertTrue(connection.isClosed());
			assertTrue(connection.getDestroyTime() >= connection.getCreatedTime());
			assertTrue(connection.getStackTracesDetail().indexOf("TraceDetectConnectionProvider.getConnection") > 0);
			assertEquals(Thread.currentThread().getName(), ((TraceKey) connection.getKey()).getThreadKey());
			for (int s = 0; s < connection.getChildTraces().size(); s++) {
				Trace statement = (Trace) connection.getChildTraces().get(s);
				assertTrue(statement instanceof Statement && statement.getDestroyTime() > 0);
				for (int q = 0; q < statement.getChildTraces().size(); q++) {
					found.add(((Trace) statement.getChildTraces().get(q)).getContent());
				}
			}
		}
		return found;
	}
}

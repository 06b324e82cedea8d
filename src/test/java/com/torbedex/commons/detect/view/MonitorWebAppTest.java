/*
 * Boots an embedded Jetty server on a free port serving the webapp under src/test/webapp, then
 * drives it over HTTP. The first test sends 17 example requests and checks each detect tab for
 * paging, filtering, sorting, cross-links, frequency counts, the Excel export and clearing. The
 * second test removes the page detector and checks that requests still succeed. Name-ascending
 * order makes the traffic test run before the detector is set to null; the server and base URL are
 * static state shared by both.
 */
package com.torbedex.commons.detect.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedex.commons.detect.DetectFilter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The example web application in Jetty, its connections from Jetty's JNDI tree.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonitorWebAppTest {
	private static Server server;

	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back from the first
		// connector once started.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/test/webapp", "/");
		// The Env and Plus configurations are what bind JNDI entries declared by the webapp;
		// without them lookups inside it would fail.
		webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Fails the test unless the status is 200 and the content type starts with the given prefix,
	 * then reads the body to the end.
	 */
	private static byte[] get(String path, String contentType) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertTrue(connection.getContentType(), connection.getContentType().startsWith(contentType));
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String page(String path) throws Exception {
		// The "text/" prefix accepts any text type; UTF-8 decoding lets the Chinese markers below
		// match.
		return new String(get(path, "text/"), "UTF-8");
	}

	@Test
	public void trafficShowsOnEveryTab() throws Exception {
		assertEquals("Hello, Alice\n", page("/example?id=1"));
		assertEquals("Not found: java.sql.SQLException: no person with id 9\n", page("/example?id=9"));
		// 1 + 1 + 15 = 17 requests, the total expected on the pool tab and in both frequency tabs.
		for (int i = 0; i < 15; i++) {
			assertEquals("Hello, Bob\n", page("/example?id=2"));
		}

		String pool = page("/detect");
		assertTrue(pool.indexOf("共17笔记录") > 0 && pool.indexOf("当前为第1页") > 0);
		// The first page holds 15 rows, so conn 15 appears and conn 16 does not; page 2 holds the
		// rest.
		assertTrue(pool.indexOf("conn  15") > 0 && pool.indexOf("conn  16") < 0);
		assertTrue(pool.indexOf("sql=select name from person where id = ?") > 0);
		assertTrue(page("/detect?tab=pool&page=2").indexOf("conn  2 ") > 0);
		// A non-numeric page number falls back to page 1.
		assertTrue(page("/detect?tab=pool&page=abc").indexOf("当前为第1页") > 0);
		assertTrue(page("/detect?tab=pool&key=nobody").indexOf("共0笔记录") > 0);
		// Captures the last cell of each row; the loop asserts 15 non-increasing values, i.e. a
		// descending sort by active time.
		Matcher times = Pattern.compile("<td >\\s+(\\d+)\\s+</td>\\s+</tr>").matcher(page("/detect?tab=pool&sort=activetime"));
		long previous = Long.MAX_VALUE;
		for (int rows = 0; rows < 15; rows++) {
			assertTrue(times.find());
			assertTrue(Long.parseLong(times.group(1)) <= previous);
			previous = Long.parseLong(times.group(1));
		}

		String pages = page("/detect?tab=page");
		assertTrue(pages.indexOf(base + "/example?id=2") > 0 && pages.indexOf("127.0.0.1") > 0);
		// Finds the nearest pool key link before the request's URL; 14 is the length of
		// "?tab=pool&key=".
		int link = pages.lastIndexOf("?tab=pool&key=", pages.indexOf(base + "/example?id=2"));
		String key = pages.substring(link + 14, pages.indexOf("' >", link));
		assertTrue(page("/detect?tab=pool&key=" + key).indexOf("sql=select name") > 0);
		String frequency = page("/detect?tab=pagefrequency");
		assertTrue(frequency.indexOf("/example") > 0 && frequency.indexOf("\t\t17\r\n") > 0);

		String methods = page("/detect?tab=method");
		assertTrue(methods.indexOf("PersonService.findName(int)") > 0);
		assertTrue(page("/detect?tab=methodfrequency").indexOf("\t\t17\r\n") > 0);

		Sheet sheet = Workbook.getWorkbook(new java.io.ByteArrayInputStream(
				get("/detect?tab=pool&method=exportpool&type=db", "application/vnd.ms-excel"))).getSheet(0);
		assertEquals("SQL", sheet.getCell(6, 0).getContents());
		// Row 0 is the header, so row 17 is the last of the 17 records.
		assertTrue(sheet.getCell(6, 17).getContents().indexOf("sql=select name from person where id = ?") > 0);

		assertTrue(page("/detect?tab=pool&method=clear&type=db").indexOf("共0笔记录") > 0);
		assertTrue(page("/detect?tab=method&method=clear&type=method").indexOf("共0笔记录") > 0);
		assertTrue(page("/detect?tab=page&method=clear&type=page").indexOf("共0笔记录") > 0);
	}

	@Test
	public void withoutDetectionThePageSaysSoAndRequestsStillWork() throws Exception {
		// With no detector the page filter must pass requests through untouched.
		DetectFilter.setPageDetector(null);
		assertEquals("Hello, Alice\n", page("/example?id=1"));
		assertTrue(page("/detect?tab=page").indexOf("页面监控还未初始化。") > 0);
	}
}

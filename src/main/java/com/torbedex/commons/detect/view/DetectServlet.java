/*
 * Serves the monitoring page for GET requests. The "method" parameter runs an action first:
 * "exportpool" writes the pool traces as a spreadsheet response and stops, and "clear" empties one
 * trace list. The "tab" parameter then chooses which DetectAction monitor call and matching
 * DetectViewHelper rendering produce the page body. Any exception in these steps becomes the body
 * as a paragraph holding its message, so the tab links are still written. init hands the servlet's
 * config to the shared DetectContext before any request is served.
 */
package com.torbedex.commons.detect.view;

import com.torbedex.commons.detect.BaseStatManager;
import com.torbedex.commons.detect.DetectContext;
import com.torbedex.commons.detect.StatManagerFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 监控页面: shows the tab asked for with DetectAction and DetectViewHelper, clears a trace list
 * and exports the pool traces.
 */
public class DetectServlet extends HttpServlet {

	/**
	 * Each row pairs the tab value put in the link with the label shown for it, and the row order
	 * is the order of the links at the top of every page. "pool" needs no branch in show because
	 * any value it does not name falls through to the pool view.
	 */
	private static final String[][] TABS = { { "pool", "连接池" }, { "page", "页面" }, { "pagefrequency", "页面频率" },
			{ "method", "方法" }, { "methodfrequency", "方法频率" } };

	/**
	 * Its own init-param "config" starts detection where no listener did.
	 */
	public void init() throws ServletException {
		DetectContext.getContext().initialized(getServletConfig());
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String method = request.getParameter("method");
		String tab = request.getParameter("tab");
		String content;
		try {
			// Returns before the HTML shell is built, so the response holds only the export. The
			// content type is set before exportPoolTrace can write any body.
			if ("exportpool".equals(method)) {
				response.setContentType("application/vnd.ms-excel");
				new ExportExlAction().exportPoolTrace(response);
				return;
			}
			// Does not return, so the page for the requested tab is still rendered after the list
			// is emptied.
			if ("clear".equals(method)) {
				clear(request.getParameter("type"));
			}
			content = show(tab, request);
		} catch (Exception e) {
			// A message-less exception concatenates as "<p>null</p>".
			content = "<p>" + e.getMessage() + "</p>";
		}
		response.setContentType("text/html;charset=UTF-8");
		StringBuffer html = new StringBuffer("<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>");
		html.append("<title>detect</title><style>.grid_head{background-color:#E4E4DC;text-align:center;}</style>");
		html.append("<script>function showDetail(row){row.style.display=row.style.display=='none'?'':'none';}");
		html.append("function ovrTR(row,colour){row.style.backgroundColor=colour;}</script></head><body><p>");
		// Links are bare query strings carrying only tab, so following one drops method and never
		// repeats a clear or an export.
		for (int i = 0; i < TABS.length; i++) {
			html.append("[<a href='?tab=").append(TABS[i][0]).append("'>").append(TABS[i][1]).append("</a>]&nbsp;");
		}
		html.append("</p>").append(content).append("</body></html>");
		response.getWriter().print(html.toString());
	}

	/**
	 * Tabs are matched exactly; null (no tab parameter) and any unknown value fall through to the
	 * pool view. In each branch the action's monitor call runs before the helper renders.
	 */
	private String show(String tab, HttpServletRequest request) throws Exception {
		DetectAction action = new DetectAction();
		DetectViewHelper helper = new DetectViewHelper();
		if ("page".equals(tab)) {
			action.monitorServletDetect(request);
			return helper.showPageDetect(request);
		} else if ("pagefrequency".equals(tab)) {
			action.monitorServletFrequencyDetect(request);
			return helper.showPageFrequencyDetect(request);
		} else if ("method".equals(tab)) {
			action.monitorMethodDetect(request);
			return helper.showMethodDetect(request);
		} else if ("methodfrequency".equals(tab)) {
			action.monitorMethodFrequencyDetect(request);
			return helper.showMethodFrequencyDetect(request);
		}
		action.monitorPoolDetect(request);
		return helper.showPoolDetect(request);
	}

	/**
	 * Empties the trace list of type db, page or method.
	 */
	private void clear(String type) {
		// The db key is the default, "page" and "method" replace it, and "db" keeps it. Any other
		// type, null included, returns without clearing anything: type=foo leaves every list as it
		// was. A key with no registered manager is also skipped.
		Object key = StatManagerFactory.DEFAULT_DB_KEY;
		if ("page".equals(type)) {
			key = StatManagerFactory.DEFAULT_SERVLET_KEY;
		} else if ("method".equals(type)) {
			key = StatManagerFactory.DEFAULT_METHOD_KEY;
		} else if (!"db".equals(type)) {
			return;
		}
		BaseStatManager manager = StatManagerFactory.getManager(key);
		if (manager != null) {
			manager.getChildTraces().clear();
		}
	}
}

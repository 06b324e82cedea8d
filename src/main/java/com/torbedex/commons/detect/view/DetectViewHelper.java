/*
 * Renders HTML tables for the trace-detection admin views: database connections, servlet pages,
 * per-URI and per-method frequency statistics, and method calls. Each view method reads its rows
 * from the request attribute "datas". It writes a header row whose links re-request the same page
 * with a tab and sort parameter, then one or two rows per trace. It ends by appending the pager
 * from showDividePage, which reads the "total" and "pageNum" attributes. The connection, page and
 * method views also show the filter threshold and maximum trace size taken from the shared
 * DetectConfig. Every value that comes from a trace goes through escapeHtml before it is written
 * into markup.
 */
package com.torbedex.commons.detect.view;

import com.torbedex.commons.detect.DetectConfig;
import com.torbedex.commons.detect.DetectConfigFactory;
import com.torbedex.commons.detect.Trace;
import com.torbedex.commons.detect.TraceFrequency;
import com.torbedex.commons.detect.TraceKey;
import com.torbedex.commons.detect.database.TraceDetectConnection;
import com.torbedex.commons.detect.method.MethodTrace;
import com.torbedex.commons.detect.servlet.ServletTrace;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 各检测项目的视图处理辅助类
 */
public class DetectViewHelper {
	
	/**
	 * Read once, when the helper is created. Only the connection, page and method views use it,
	 * for the red note that shows the active-time filter and the maximum trace count; the
	 * frequency views ignore it.
	 */
	DetectConfig config = DetectConfigFactory.getConfig();
	
	/**
	 * The only constructor; it does nothing itself, because config is set by the field initializer
	 * above.
	 */
	public DetectViewHelper(){};

	/**
	 * 计算并生成显示所有数据连接池连接的html数据
	 * @return  html数据
	 */
	public String showPoolDetect(HttpServletRequest request) throws Exception{
		// Built on each call rather than shared, so each call gets its own formatter. It turns the
		// millisecond timestamps of traces into readable dates.
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		StringBuffer html = new StringBuffer();
		// The request must carry a List of TraceDetectConnection under "datas". If it is missing,
		// ts.size() throws NullPointerException; any other element type fails the cast in the
		// loop.
		List ts = (List)request.getAttribute("datas");
		html.append("<table width='98%' id='table0' align=center border='0' cellspacing='1' bordercolor='#666666' style='border-collapse: collapse' >  ");
		html.append(" <tr bgcolor='#F3F3EF'><b>  ");
		html.append("  <td class=grid_head width='10%' height='25'>  ");
		html.append("  <b> 编号</b>  ");
		html.append("  </td>  ");
		html.append("\t\t<td class=grid_head width=\"20%\" height='25'>\r\n");
		html.append("\t\t<b>\t线程号</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("  <td class=grid_head colspan='3' width='20%'>  ");
		// Header links are relative query strings on the current page. tab picks the view, and
		// sort picks the order applied by whatever code fills "datas".
		html.append("  <a href='?tab=pool' ><b> 打开时间</b></a>  ");
		html.append("  </td>  ");
		html.append("  <td class=grid_head colspan='3' width='20%'>  ");
		html.append("  <b> 关闭时间</b>  ");
		html.append("  </td>   ");
		html.append("  <td class=grid_head width='5%'>  ");
		html.append("  <a href='?tab=pool&sort=state' ><b>状态</b></a>  ");
		html.append("  </td>  ");
		html.append("  <td  class=grid_head width='15%'>  ");
		html.append("  <a href='?tab=pool&sort=activetime' ><b> 执行时间(ms)</b></a>  ");
		html.append("  </td>  ");
		html.append(" </tr>  ");
		html.append(" <tr >  ");
		
		// colspan 10 matches the header width: 1 + 1 + 3 + 3 + 1 + 1 = 10 columns.
		html.append("  <td colspan='10' width='35%'>  ");
		// Both buttons send method and type=db back to this page; clear reloads the same window,
		// while export opens a new one.
		html.append("  &nbsp;<INPUT type='button' value='清空轨迹' onclick=\"window.location='?tab=pool&method=clear&type=db';\">  ");
		html.append("  &nbsp;<INPUT type='button' value='导 出' onclick=\"window.open('?tab=pool&method=exportpool&type=db');\">  ");
		html.append("    ");
		html.append("  &nbsp;<font color='red'>注(过滤条件：连接时间>");
		html.append(config.getDBTracefilterActivetime());
		html.append("ms;&nbsp;&nbsp;&nbsp;&nbsp;最大轨迹数:");
		html.append(config.getDBMaxTraceSize());
		html.append(";&nbsp;&nbsp;&nbsp;&nbsp;标记:未关闭连接/红色)</font>  ");
		html.append("  </td>  ");
		html.append(" </tr>   ");
		// Each connection produces a visible summary row followed by a hidden detail row, and the
		// two are tied together by a shared id.
		for (int j = 0;  j < ts.size(); j++) {
			TraceDetectConnection c = (TraceDetectConnection)ts.get(j);
			// Stays empty when the key is not a TraceKey, is null, or has no thread key; the catch
			// swallows the failure so the row still renders.
			String threadKey = "";
			try {
				threadKey = ((TraceKey)c.getKey()).getThreadKey().toString();
			}catch(Exception e){}
			html.append(" <tr style='cursor:hand;");
			// A connection that is not yet closed gets the red background, as the legend in the
			// note row says.
			html.append(c.isClosed()?"":"background-color: #ffcccc");
			html.append("' onclick=\"showDetail(document.getElementById('");
			// Ids count from 1 by list position, so j = 0 gives detail_1. The id must equal the
			// one written on the hidden row below. Numbering restarts on every page.
			html.append("detail_" + (j+1));
			html.append("'));\" onmouseover=\"ovrTR(this,'#F3F3F3');\" onmouseout=\"ovrTR(this,'')\" >  ");
			html.append("  <td height='25'>  ");
			html.append("   conn  ");
			html.append(j+1);
			html.append("  </td>  ");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(escapeHtml(threadKey));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("  <td colspan='3'>  ");
			html.append("   ");
			html.append(format.format(new Date(c.getCreatedTime())));
			html.append("  ");
			html.append("  </td>  ");
			html.append("  <td colspan='3'>  ");
			html.append("   ");
			// A destroy time of 0 or less means the connection is still open, and it shows as
			// --:--.
			html.append(c.getDestroyTime() > 0?format.format(new Date(c.getDestroyTime())):"--:--");
			html.append("  ");
			html.append("  </td>  ");
			html.append("  <td  >  ");
			html.append("  ");
			html.append(c.isClosed()?"关":"开");
			html.append("  ");
			html.append("  </td>  ");
			html.append("  <td >  ");
			html.append("   ");
			// The connection reports its own active time here, whereas the page and method views
			// work it out from the timestamps.
			html.append(c.getActiveTime());
			html.append("  ");
			html.append("  </td>  ");
			html.append("  </tr>    ");
			
			html.append("  <tr id='");
			html.append("detail_" + (j+1));
			html.append("' style='display:none;'>    ");
			// The detail row spans 4 + 5 = 9 columns: the stack trace on the left and the
			// statements on the right.
			html.append("  <td colspan='4' valign='top' >  ");
			html.append("   ");
			// Escaping runs before newlines become <br/>; in the other order the inserted tags
			// would be escaped and show as text.
			html.append(escapeHtml(c.getStackTracesDetail()).replaceAll("\n","<br/>"));
			html.append("  ");
			html.append("  </td>  ");
			html.append("  <td colspan='5' valign='top'>  ");
			String sql = "";
		
			// Two levels of children: the connection's children are statements, and each
			// statement's children carry the SQL text.
			List stmts = c.getChildTraces();
			Trace[] ss = new Trace[stmts.size()];
			stmts.toArray(ss);
			
			for(int i=0;i<ss.length;i++){
				// One line per statement, with its created time and its destroyed time, or --:--
				// while it is still open.
				sql += "Statement: " + format.format(new Date(ss[i].getCreatedTime())) + "/" + (ss[i].getDestroyTime() > 0?format.format(new Date(ss[i].getDestroyTime())):"--:--");
				sql += "<br/>";
				
				List sqls = ss[i].getChildTraces();
				Trace[] qs = new Trace[sqls.size()];
				sqls.toArray(qs);
	
				for(int k=0;k<qs.length;k++){
					Trace sqld = qs[k];
					// Only the SQL content is escaped, because the <br/> and <hr/> around it are
					// meant as markup. Several SQL entries of one statement run on the same line,
					// each after a run of spaces that HTML collapses to one.
					sql += "     sql=" + escapeHtml(sqld.getContent());
					
				}
				// Separator that closes each statement's block.
				sql += "<br/><hr/><br/>";
			}
			html.append(sql);
			html.append("   ");
			html.append("  </td>  ");
			html.append(" </tr>  ");
			html.append("  ");
		}
		html.append("  ");
		html.append("</table>  ");

		// The pager goes after the table, so the request must also carry "total" and "pageNum".
		html.append(showDividePage(request));
		return html.toString();
	}
	
	/**
	 * 计算并生成显示所有PageServlet连接的html数据
	 * @return  html数据
	 */
	public String showPageDetect(HttpServletRequest request) throws Exception{
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		StringBuffer html = new StringBuffer();
		// Here "datas" must hold ServletTrace items.
		List ts = (List)request.getAttribute("datas");

		html.append("<table width=\"98%\" id=\"table0\" align=center border=\"0\" cellspacing=\"1\" bordercolor=\"#666666\" style=\"border-collapse: collapse\" >\r\n");
		html.append("\t<tr bgcolor=\"#F3F3EF\"><b>\r\n");
		html.append("\t\t<td class=grid_head width=\"5%\" height='25'>\r\n");
		html.append("\t\t<b>\t编号</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head width=\"7%\" height='25'>\r\n");
		html.append("\t\t<b>\t线程号</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"8%\">\r\n");
		html.append("\t\t<b>\tIP</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"30%\">\r\n");
		html.append("\t\t<b>\t内容</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td  class=grid_head width=\"12%\">\r\n");
		// This link carries no sort value, so the list goes back to its default order.
		html.append("\t\t<a href='?tab=page&' ><b>打开时间</b></a>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td  class=grid_head width=\"12%\">\r\n");
		html.append("\t\t<b>\t关闭时间</b>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td class=grid_head  width=\"9%\">\r\n");
		html.append("\t\t<b>创建连接数</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"5%\">\r\n");
		html.append("\t\t<a href='?tab=page&sort=state' ><b>状态</b></a>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td  class=grid_head width=\"12%\">\r\n");
		html.append("\t\t<a href='?tab=page&sort=activetime' ><b>执行时间(ms)</b></a>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t\r\n");		
		html.append("\r\n");
		html.append("\t</tr>\r\n");
		html.append("\t<tr >\r\n");
		// Spans 10 columns although this header has 9 cells.
		html.append("\t\t<td colspan=\"10\" width=\"35%\">\r\n");
		html.append("\t\t&nbsp;<INPUT type='button' value='清空轨迹' onclick='window.location=\"?tab=page&method=clear&type=page\";'>\r\n");
		html.append("\t\t\r\n");
		html.append("\t\t&nbsp;<font color='red'>注(过滤条件：连接时间>");
		html.append(config.getServletTracefilterActivetime());
		html.append("ms;&nbsp;&nbsp;&nbsp;&nbsp;最大轨迹数:");
		html.append(config.getServletMaxTraceSize());
		html.append(";&nbsp;&nbsp;&nbsp;&nbsp;标记:正在执行页面/红色)</font>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t</tr>\t\r\n");
		
		for (int j = 0; j < ts.size(); j++) {
			ServletTrace pt = (ServletTrace)ts.get(j);
			String threadKey = "";
			try {
				// Same fallback as in the connection view: an unreadable thread key leaves the
				// cell empty.
				threadKey = ((TraceKey)pt.getKey()).getThreadKey().toString();
			}catch(Exception e){}
			html.append("\r\n");
			html.append("\t<tr style='");
			// A page with no destroy time is still executing and is marked red.
			html.append(pt.getDestroyTime()>0?"":"background-color: #ffcccc");
			html.append("'  >\r\n");
			html.append("\t\t<td height='25'>\r\n");
			html.append("\t\t\t#");
			html.append(j + 1);
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			// 连接了数据库的页 相同线程号的列记录的数据库连接按是否在同一个页面中
			html.append("<a href='?tab=pool&key=" + URLEncoder.encode(threadKey) + "' >" + escapeHtml(threadKey) + "</a>");
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			// IP and URL come from the traced request, so both are escaped.
			html.append(escapeHtml(pt.getIp()));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(escapeHtml(pt.getUrl()));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(format.format(new Date(pt.getCreatedTime())));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(pt.getDestroyTime()>0?format.format(new Date(pt.getDestroyTime())):"--:--");
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td  >\r\n");
			html.append("\t\t");
			html.append(pt.getOpenedConnectionCount());
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			
			html.append("\t\t<td  >\r\n");
			html.append("\t\t");
			html.append(pt.getDestroyTime()>0?"关":"开");
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			// For a finished page this is destroy minus created; for a running one it is now minus
			// created, so the figure grows on each refresh. For example, a page opened 1200 ms ago
			// and still running shows 1200.
			html.append(pt.getDestroyTime()>0?(pt.getDestroyTime()-pt.getCreatedTime()):(System.currentTimeMillis() - pt.getCreatedTime()));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("  </tr>\t\t\r\n");
			html.append("\r\n");
		}
		html.append("\r\n");
		html.append("</table>\r\n");
		html.append(showDividePage(request));
		return html.toString();
	}
	
	/**
	 * Shows one row of aggregated statistics per URI from TraceFrequency items. There is no
	 * highlight, no detail row and no config note.
	 */
	public String showPageFrequencyDetect(HttpServletRequest request) throws Exception{
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		StringBuffer html = new StringBuffer();
		List ts = (List)request.getAttribute("datas");

		html.append("<table width=\"98%\" id=\"table0\" align=center border=\"0\" cellspacing=\"1\" bordercolor=\"#7F9DB9\" style=\"border-collapse: collapse\" >\r\n");
		html.append("\t<tr bgcolor=\"#F3F3EF\"><b>\r\n");
		html.append("\t\t<td class=grid_head width=\"5%\" height='25'>\r\n");
		html.append("\t\t<b>\t编号</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"40%\">\r\n");
		html.append("\t\t<b>\tURI</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<b>创建时间</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<b>最后访问时间</b>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<a href='?tab=pagefrequency&sort=mintime' ><b>最小时间(ms)</b></a>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<a href='?tab=pagefrequency&sort=maxtime' ><b>最大时间(ms)</b></a>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<a href='?tab=pagefrequency&sort=avgtime' ><b>平均访问时间(ms)</b></a>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td  class=grid_head width=\"5%\">\r\n");
		// An empty sort value falls back to the default order.
		html.append("\t\t<a href='?tab=pagefrequency&sort=' ><b>访问次数</b></a>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t</tr>\r\n");
		
		for (int j = 0;  j < ts.size(); j++) {
			TraceFrequency pt = (TraceFrequency)ts.get(j);
			html.append("  \r\n");
			html.append("\t<tr >\r\n");
			html.append("\t\t<td height='25'>\r\n");
			html.append("\t\t\t#");
			html.append(j + 1);
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			// The key's invoke key serves as the URI column.
			html.append(escapeHtml(pt.getKey().getInvokeKey()));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");		
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(format.format(new Date(pt.getCreateTime())));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(format.format(new Date(pt.getLastProcessTime())));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(pt.getMinActiveTime());
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(pt.getMaxActiveTime());
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			// The average is total active time divided by visit count, and the cast drops the
			// fraction: 1000 ms over 3 visits gives 333. A count of 0 prints 0 instead of
			// dividing.
			html.append(pt.getFrequency()>0?(int)(pt.getTotalActiveTime() / pt.getFrequency()):0);
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td  >\r\n");
			html.append("\t\t");
			html.append(pt.getFrequency());
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("  </tr>\t\t\r\n");
			html.append("\r\n");
		}
		html.append(" \r\n");
		html.append("</table>\r\n");
		html.append(showDividePage(request));
		return html.toString();
	}
	
	/**
	 * 计算并生成显示所有Method连接的html数据
	 * @return  html数据
	 */
	public String showMethodDetect(HttpServletRequest request) throws Exception{
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		StringBuffer html = new StringBuffer();
		// Here "datas" must hold MethodTrace items.
		List ts = (List)request.getAttribute("datas");

		html.append("<table width=\"98%\" id=\"table0\" align=center border=\"0\" cellspacing=\"1\" bordercolor=\"#666666\" style=\"border-collapse: collapse\" >\r\n");
		html.append("\t<tr bgcolor=\"#F3F3EF\"><b>\r\n");
		html.append("\t\t<td class=grid_head width=\"5%\" height='25'>\r\n");
		html.append("\t\t<b>\t编号</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head width=\"7%\" height='25'>\r\n");
		html.append("\t\t<b>\t线程号</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"30%\">\r\n");
		html.append("\t\t<b>\t内容</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td  class=grid_head width=\"12%\">\r\n");
		html.append("\t\t<a href='?tab=method&' ><b>打开时间</b></a>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td  class=grid_head width=\"12%\">\r\n");
		html.append("\t\t<b>\t关闭时间</b>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td class=grid_head  width=\"9%\">\r\n");
		html.append("\t\t<b>创建连接数</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"5%\">\r\n");
		html.append("\t\t<a href='?tab=method&sort=state' ><b>状态</b></a>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td  class=grid_head width=\"12%\">\r\n");
		html.append("\t\t<a href='?tab=method&sort=activetime' ><b>执行时间(ms)</b></a>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t\r\n");		
		html.append("\r\n");
		html.append("\t</tr>\r\n");
		html.append("\t<tr >\r\n");
		html.append("\t\t<td colspan=\"10\" width=\"35%\">\r\n");
		html.append("\t\t&nbsp;<INPUT type='button' value='清空轨迹' onclick='window.location=\"?tab=method&method=clear&type=method\";'>\r\n");
		html.append("\t\t\r\n");
		html.append("\t\t&nbsp;<font color='red'>注(过滤条件：连接时间>");
		html.append(config.getMethodTracefilterActivetime());
		html.append("ms;&nbsp;&nbsp;&nbsp;&nbsp;最大轨迹数:");
		html.append(config.getMethodMaxTraceSize());
		html.append(";&nbsp;&nbsp;&nbsp;&nbsp;标记:正在执行页面/红色)</font>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t</tr>\t\r\n");
		
		for (int j = 0; j < ts.size(); j++) {
			MethodTrace pt = (MethodTrace)ts.get(j);
			String threadKey = "";
			try {
				threadKey = ((TraceKey)pt.getKey()).getThreadKey().toString();
			}catch(Exception e){}
			html.append("\r\n");
			// Rows are clickable and open hidden detail rows, as in the connection view, and
			// running calls are marked red.
			html.append("\t<tr style='cursor:hand;");
			html.append(pt.getDestroyTime()>0?"":"background-color: #ffcccc");
			html.append("' onclick=\"showDetail(document.getElementById('");
			html.append("detail_" + (j+1));
			html.append("'));\" onmouseover=\"ovrTR(this,'#F3F3F3');\" onmouseout=\"ovrTR(this,'')\" >  ");
			html.append("\t\t<td height='25'>\r\n");
			html.append("\t\t\t#");
			html.append(j + 1);
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			// 连接了数据库的页 相同线程号的列记录的数据库连接按是否在同一个页面中
			html.append("<a href='?tab=pool&key=" + URLEncoder.encode(threadKey) + "' >" + escapeHtml(threadKey) + "</a>");
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(escapeHtml(pt.getMethod()));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(format.format(new Date(pt.getCreatedTime())));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(pt.getDestroyTime()>0?format.format(new Date(pt.getDestroyTime())):"--:--");
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td  >\r\n");
			html.append("\t\t");
			html.append(pt.getOpenedConnectionCount());
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td  >\r\n");
			html.append("\t\t");
			html.append(pt.getDestroyTime()>0?"关":"开");
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			// Same elapsed-time rule as the page view: a finished call shows its fixed duration, a
			// running call shows the time since it started.
			html.append(pt.getDestroyTime()>0?(pt.getDestroyTime()-pt.getCreatedTime()):(System.currentTimeMillis() - pt.getCreatedTime()));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("  </tr>\t\t\r\n");
			html.append("\r\n");
			  html.append("  <tr id='");
			  html.append("detail_" + (j+1));
			  html.append("' style='display:none;'>    ");
			  html.append("  <td colspan='4' valign='top' >  ");
			  html.append("   ");
			  // The detail row shows the escaped stack trace on the left and the escaped arguments
			  // on the right, with each newline turned into <br/> after escaping.
			  html.append(escapeHtml(pt.getStackTracesDetail()).replaceAll("\n","<br/>"));
			  html.append("  ");
			  html.append("  </td>  ");
			  html.append("  <td colspan='5' valign='top'>  ");
			  // If the arguments are null, escapeHtml prints the text "null".
			  html.append(escapeHtml(pt.getArgs()).replaceAll("\n","<br/>"));
			  html.append("  ");
			  html.append("  </td>  ");
			  html.append(" </tr>  ");
		}
		html.append("\r\n");
		html.append("</table>\r\n");
		html.append(showDividePage(request));
		return html.toString();
	}
	
	/**
	 * Same layout and arithmetic as the page frequency view, except that the invoke key names a
	 * method instead of a URI.
	 */
	public String showMethodFrequencyDetect(HttpServletRequest request) throws Exception{
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		StringBuffer html = new StringBuffer();
		List ts = (List)request.getAttribute("datas");

		html.append("<table width=\"98%\" id=\"table0\" align=center border=\"0\" cellspacing=\"1\" bordercolor=\"#7F9DB9\" style=\"border-collapse: collapse\" >\r\n");
		html.append("\t<tr bgcolor=\"#F3F3EF\"><b>\r\n");
		html.append("\t\t<td class=grid_head width=\"5%\" height='25'>\r\n");
		html.append("\t\t<b>\t编号</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"40%\">\r\n");
		html.append("\t\t<b>\t方法</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<b>创建时间</b>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<b>最后访问时间</b>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<a href='?tab=methodfrequency&sort=mintime' ><b>最小时间(ms)</b></a>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<a href='?tab=methodfrequency&sort=maxtime' ><b>最大时间(ms)</b></a>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td class=grid_head  width=\"10%\">\r\n");
		html.append("\t\t<a href='?tab=methodfrequency&sort=avgtime' ><b>平均访问时间(ms)</b></a>\r\n");
		html.append("\t\t</td> \r\n");
		html.append("\t\t<td  class=grid_head width=\"5%\">\r\n");
		html.append("\t\t<a href='?tab=methodfrequency&sort=' ><b>访问次数</b></a>\r\n");
		html.append("\t\t</td>\r\n");
		html.append("\t</tr>\r\n");
		
		for (int j = 0;  j < ts.size(); j++) {
			TraceFrequency pt = (TraceFrequency)ts.get(j);
			html.append("  \r\n");
			html.append("\t<tr >\r\n");
			html.append("\t\t<td height='25'>\r\n");
			html.append("\t\t\t#");
			html.append(j + 1);
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(escapeHtml(pt.getKey().getInvokeKey()));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");		
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(format.format(new Date(pt.getCreateTime())));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(format.format(new Date(pt.getLastProcessTime())));
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(pt.getMinActiveTime());
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			html.append(pt.getMaxActiveTime());
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td >\r\n");
			html.append("\t\t\t");
			// Integer average with a zero guard: for example, a total of 50 ms over 4 calls shows
			// 12.
			html.append(pt.getFrequency()>0?(int)(pt.getTotalActiveTime() / pt.getFrequency()):0);
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("\t\t<td  >\r\n");
			html.append("\t\t");
			html.append(pt.getFrequency());
			html.append("\r\n");
			html.append("\t\t</td>\r\n");
			html.append("  </tr>\t\t\r\n");
			html.append("\r\n");
		}
		html.append(" \r\n");
		html.append("</table>\r\n");
		html.append(showDividePage(request));
		return html.toString();
	}
	
	/**
	 * 根据当前页的total得到总的总页数和当前页等，并返回显示分页内容的字符串
	 * @return String
	 */
	public String showDividePage(HttpServletRequest request){
		StringBuffer html = new StringBuffer();
		// The page size is fixed here; it is used for the count in the text and for the page
		// total.
		int pageSize = 15;
		// "total" must be a String holding digits. A missing value makes parseInt throw
		// NumberFormatException, and an Integer fails the cast.
		int total = Integer.parseInt((String)request.getAttribute("total"));
		// Ceiling division: 31 records give 31 / 15 = 2 plus 1 for the remainder, so 3 pages; 30
		// give 2; 0 give 0.
		int totalPage = total / pageSize + (total%pageSize > 0?1:0);	//计算总页数
		// "pageNum" must be an Integer; if it is missing, unboxing throws NullPointerException.
		int pageNum = (Integer)request.getAttribute("pageNum");
		String sort = request.getParameter("sort");
		String tab =  request.getParameter("tab");
		// 请求参数会回显到链接中，先做URL编码
		if (sort != null) sort = URLEncoder.encode(sort);
		if (tab != null) tab = URLEncoder.encode(tab);
		html.append("<table width='98%' align='center'>  ");
		html.append("    <tr><td align='center'>  ");
		html.append("      共");
		html.append(total);
		html.append("笔记录&nbsp;每页显示");
		html.append(pageSize);
		html.append("条记录&nbsp;总页数为");
		html.append(totalPage);
		html.append("页;当前为第");
		html.append(pageNum);
		html.append("页&nbsp;  ");
		// The first-page link always asks for page 1 and keeps the current tab and sort.
		html.append("      [<a href='?page=1&tab=" + tab + "&sort=");
		html.append(sort);
		html.append("'>首页</a>]&nbsp;  ");
		html.append("      [<a href='?page=");
		// The previous link stops at 1: on page 1 it still points to page 1.
		html.append((pageNum-1)>=1?pageNum-1:1);
		html.append("&tab=" + tab + "&sort=");
		html.append(sort);
		html.append("'>上一页</a>]&nbsp;  ");	
		html.append("      [<a href='?page=");
		// The next link moves forward only while pages remain: with 3 pages, page 3 links to
		// itself. With 0 records it stays on the current page.
		html.append((totalPage>pageNum?pageNum+1:pageNum));
		html.append("&tab=" + tab + "&sort=");
		html.append(sort);
		html.append("'>下一页</a>]&nbsp;  ");
		html.append("      [<a href='?page=");
		// The last-page link uses totalPage, which is 0 when there are no records.
		html.append(totalPage);
		html.append("&tab=" + tab + "&sort=");
		html.append(sort);
		html.append("'>尾页</a>]  ");
		html.append("    </td></tr>  ");
		html.append("</table>   ");
		return html.toString();
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities, so text can sit safely inside
	 * elements and inside attributes quoted either way. Every other character is copied as it is.
	 * A null value becomes the text "null" through String.valueOf.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		// The input length is only the starting capacity, because each replaced character grows
		// the output.
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(ch);
			}
		}
		return out.toString();
	}
}

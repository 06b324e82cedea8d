/*
 * Exports the database stat manager's connection traces as an Excel download using jxl.
 * exportPoolTrace builds an ExcellTable with seven header columns and one row per connection, the
 * last column holding a text summary of the connection's statements and their SQL. exportExl then
 * writes the table to the response as a workbook, starting a new sheet every 2000 rows.
 */
package com.torbedex.commons.detect.view;

import com.torbedex.commons.detect.BaseStatManager;
import com.torbedex.commons.detect.StatManagerFactory;
import com.torbedex.commons.detect.Trace;
import com.torbedex.commons.detect.database.TraceDetectConnection;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportExlAction {

	//导出连接池轨迹
	public void exportPoolTrace(HttpServletResponse response) throws Exception{
		BaseStatManager statManager = null;
		// A ClassCastException from the lookup is turned into an Exception saying this pool does
		// not support monitoring.
		try{
			statManager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_DB_KEY);
		}catch(ClassCastException e){
			throw new Exception("该连接池不支持连接池监控。");
		}
		List ts = null;
		if(statManager==null) throw new Exception("系统不支持连接池监控。");
		ts = new ArrayList(statManager.getChildTraces());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		//构建导出表
		ExcellTable table = new ExcellTable();
		int col = 0;
		table.addHeader("编号", col++);
		table.addHeader("打开时间", col++);
		table.addHeader("关闭时间", col++);
		table.addHeader("状态", col++);
		table.addHeader("执行时间(ms)", col++);
		table.addHeader("堆栈", col++);
		table.addHeader("SQL", col++);
		
		for(int i=0; i<ts.size(); i++){
			// Every child trace of the DB manager is assumed to be a TraceDetectConnection.
			TraceDetectConnection c = (TraceDetectConnection)ts.get(i);
			col = 0;
			table.addCell("conn"+i, i, col++);
			table.addCell(format.format(new Date(c.getCreatedTime())), i, col++);
			// A destroy time of 0 or less is shown as the "--:--" placeholder.
			table.addCell(c.getDestroyTime()>0 ? format.format(new Date(c.getDestroyTime())) : "--:--", i, col++);
			table.addCell((c.isClosed() ? "关" : "开"), i, col++);
			table.addCell(String.valueOf(c.getActiveTime()), i, col++);
			table.addCell(c.getStackTracesDetail(), i, col++);
			
			//整理sql
			String sql = "";
			List stmts = c.getChildTraces();
			Trace[] ss = new Trace[stmts.size()];
			stmts.toArray(ss);
			for(int si=0; si<ss.length; si++){
				// Each statement adds a line with its created and destroyed times. Its SQL texts
				// follow on one line, each after five spaces with nothing between them, then three
				// newlines.
				sql += "Statement: "+format.format(new Date(ss[si].getCreatedTime()))+"/"+(ss[si].getDestroyTime()>0 ? format.format(new Date(ss[si].getDestroyTime())) : "--:--");
				sql += "\n";				
				List sqls = ss[si].getChildTraces();
				Trace[] qs = new Trace[sqls.size()];
				sqls.toArray(qs);
				for(int k=0; k<qs.length; k++){
					Trace sqld = qs[k];
					sql += "     sql="+sqld.getContent();
				}
				sql += "\n\n\n";
			}			
			table.addCell(sql, i, col++);
		}
		exportExl(table, response);
	}	
	
	//导出Excell
	public void exportExl(ExcellTable table, HttpServletResponse response) throws Exception{
		
		OutputStream fos = null;
		WritableWorkbook book = null;
		WritableSheet sheet = null;
		// Rows per sheet. Row indexes 0 to 1999 go to sheet index 0, named "(1)", and row 2000
		// starts sheet index 1, named "(2)".
		int maxLine = 2000;
		Timestamp time = new Timestamp(System.currentTimeMillis());
		// The first 13 characters of the Timestamp text are the date and the hour. The
		// one-argument URLEncoder.encode uses the platform default charset.
		String fileName = URLEncoder.encode("pool_trace_"+time.toString().substring(0,13));
		try {
			response.addHeader("Content-Disposition", "attachment;" + "filename=" + fileName + ".xls");
			fos = response.getOutputStream();
			book = Workbook.createWorkbook(fos);
			
			for(int row=0; row<table.getRowCount(); row++){
				int relationRow = row%maxLine;	
				//产生一页sheet
				if(relationRow==0){
					String sheetname = "连接池轨迹("+(row/maxLine+1)+")";
					sheet = book.createSheet(sheetname, row/maxLine);
					for (int col = 0; col < table.getColumnCount(); col++) {
						sheet.addCell(new Label(col, 0, table.getHeader(col)));
					}
				}
				//写一行数据
				for (int col = 0; col < table.getColumnCount(); col++) {//填充数据
					// relationRow+1 is used because row 0 of each sheet holds the headers written
					// when the sheet was created.
					sheet.addCell(new Label(col, relationRow+1, table.getCell(row, col)));
				}
			}

			// write must come before close in the finally block, or the workbook content is not
			// produced.
			book.write();
		} catch (Throwable ex) {
			System.out.println("PigeonholeToExcelCommand.execute:" + ex.toString());
			throw new Exception(ex.toString());
		} finally {
			// The book is closed before the stream is flushed and closed. Each close is in its own
			// try, so one failure does not skip the other.
			try {
				if(book!=null){
					book.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(fos!=null){
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

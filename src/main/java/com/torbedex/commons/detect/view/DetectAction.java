/*
 * Fills request attributes for the monitoring pages. Each public method fetches traces or trace
 * frequencies from a stat manager or from the page detector, optionally filters them, sorts them
 * by the "sort" request parameter, and hands the list to dividePage. dividePage stores one page in
 * the request as "pageNum", "datas" and "total". Nothing is returned, so the caller renders from
 * the request. A missing manager or detector raises an Exception with a message.
 */
package com.torbedex.commons.detect.view;

import com.torbedex.commons.detect.BaseStatManager;
import com.torbedex.commons.detect.DetectFilter;
import com.torbedex.commons.detect.StatManagerFactory;
import com.torbedex.commons.detect.StatistableTrace;
import com.torbedex.commons.detect.Trace;
import com.torbedex.commons.detect.TraceFrequency;
import com.torbedex.commons.detect.TraceKey;
import com.torbedex.commons.detect.servlet.ServletDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DetectAction {

	//监听连接池
	public void monitorPoolDetect(HttpServletRequest request) throws Exception{
		//数据库统计服务
		BaseStatManager statManager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_DB_KEY);
		if(statManager==null) throw new Exception("系统不支持连接池监控。");
			
		//是否只显示某问题连接
		List ts = null;
		String key = request.getParameter("key");
		// With a "key" parameter, only traces whose TraceKey thread key equals it are kept. The
		// casts assume every child trace is a StatistableTrace keyed by a TraceKey.
		if(key!=null){
			ts = new ArrayList();
			Iterator it = statManager.getChildTraces().iterator();
			while(it.hasNext()){
				StatistableTrace trace = (StatistableTrace)it.next();
				TraceKey traceKey = (TraceKey)trace.getKey();
				if(key.equals(traceKey.getThreadKey())){
					ts.add(trace);
				}
			}
		}else{
			// Copying lets the sort reorder this list without touching the manager's own list.
			ts = new ArrayList(statManager.getChildTraces());
		}
		
		//排序
		String sort = request.getParameter("sort");
		// Any other sort value, or none, keeps the manager's order. Because dividePage reads from
		// the end, the last trace is shown first.
		if("activetime".equals(sort)){
			Collections.sort(ts, Trace.TRACE_ACTIVETIME_COMPARATOR);
		}else if("state".equals(sort)){
			Collections.sort(ts, Trace.TRACE_STATE_COMPARATOR);
		}
		
		//分页
		dividePage(request, ts);
	}
	
	//检查页请求
	public void monitorServletDetect(HttpServletRequest request) throws Exception{
		ServletDetector detector = DetectFilter.getPageDetector();
		if(detector==null) throw new Exception("页面监控还未初始化。");
		List ts = new ArrayList(detector.getTraces());
		
		//排序
		String sort = request.getParameter("sort");
		if("activetime".equals(sort)){
			Collections.sort(ts, Trace.TRACE_ACTIVETIME_COMPARATOR);
		}else if("state".equals(sort)){
			Collections.sort(ts, Trace.TRACE_STATE_COMPARATOR);
		}
		
		//分页
		dividePage(request, ts);
	}
	
	//检查页请求频率
	public void monitorServletFrequencyDetect(HttpServletRequest request) throws Exception{
		ServletDetector detector = DetectFilter.getPageDetector();
		if(detector==null) throw new Exception("页面监控还未初始化。");
		
		//排序
		List ts = new ArrayList(detector.getPageFrequencies().values());
		// The map values are copied into a list so they can be sorted. Unlike the trace lists,
		// frequencies always get sorted, by FREQUENCY_COMPARATOR when no other known key is given.
		String sort = request.getParameter("sort");
		if("avgtime".equals(sort)){
			Collections.sort(ts, TraceFrequency.AVERAGE_ACTIVETIME_COMPARATOR);
		}else if("maxtime".equals(sort)){
			Collections.sort(ts, TraceFrequency.MAX_ACTIVETIME_COMPARATOR);
		}else if("mintime".equals(sort)){
			Collections.sort(ts, TraceFrequency.MIN_ACTIVETIME_COMPARATOR);
		}else{
			Collections.sort(ts, TraceFrequency.FREQUENCY_COMPARATOR);
		}
		
		//分页
		dividePage(request, ts);
	}
	
	/**
	 * Method traces, handled like the servlet trace list but taken from the manager under the
	 * default method key.
	 */
	public void monitorMethodDetect(HttpServletRequest request) throws Exception{
		BaseStatManager statManager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_METHOD_KEY);
		if(statManager==null) throw new Exception("不支持方法监控。");
		List ts = new ArrayList(statManager.getChildTraces());
		
		//排序
		String sort = request.getParameter("sort");
		if("activetime".equals(sort)){
			Collections.sort(ts, Trace.TRACE_ACTIVETIME_COMPARATOR);
		}else if("state".equals(sort)){
			Collections.sort(ts, Trace.TRACE_STATE_COMPARATOR);
		}
		
		//分页
		dividePage(request, ts);
	}
	
	public void monitorMethodFrequencyDetect(HttpServletRequest request) throws Exception{
		BaseStatManager statManager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_METHOD_KEY);
		if(statManager==null) throw new Exception("不支持方法监控。");
		
		//排序
		List ts = new ArrayList(statManager.getTraceFrequencies().values());
		String sort = request.getParameter("sort");
		if("avgtime".equals(sort)){
			Collections.sort(ts, TraceFrequency.AVERAGE_ACTIVETIME_COMPARATOR);
		}else if("maxtime".equals(sort)){
			Collections.sort(ts, TraceFrequency.MAX_ACTIVETIME_COMPARATOR);
		}else if("mintime".equals(sort)){
			Collections.sort(ts, TraceFrequency.MIN_ACTIVETIME_COMPARATOR);
		}else{
			Collections.sort(ts, TraceFrequency.FREQUENCY_COMPARATOR);
		}
		
		//分页
		dividePage(request, ts);
	}

	//按页取数据，从列表末尾倒序取
    private void dividePage(HttpServletRequest request, List datas){
        List page = new ArrayList();
        int pageNum = 1;
        int pageSize = 15;
        int start = 0;
        
        int total = datas.size();
        // Ceiling division: 31 items give 31/15 = 2 plus 1 for the remainder, so 3 pages. 0 items
        // give 0 pages.
        int totalPage = total/pageSize + (total%pageSize>0 ? 1 : 0);

        //分页
        String strPageNum = request.getParameter("page");

        // A missing or non-numeric "page" makes parseInt throw, and the exception is swallowed, so
        // pageNum stays 1. On an empty list totalPage is 0, so a large page number is not clamped,
        // and the loop simply adds nothing.
        try{
            pageNum = Integer.parseInt(strPageNum);
            if(pageNum>totalPage && totalPage>0) pageNum = totalPage;
            else if(pageNum<1) pageNum = 1;
        }catch(Exception e){}

        start = (pageNum-1) * pageSize;

        // Walks backwards from the end of the list. With 31 items and page 1, start is 0 and j
        // runs 30 down to 16, 15 items. Page 3 has start 30, so only j=0 is added.
        for(int j=total-1-start; j>=0 && j>=total-start-pageSize; j--){
            page.add(datas.get(j));
        }
        
        request.setAttribute("pageNum", new Integer(pageNum));
        request.setAttribute("datas", page);
        // total is stored as a String, while pageNum is stored as an Integer.
        request.setAttribute("total", String.valueOf(total));
    }
}

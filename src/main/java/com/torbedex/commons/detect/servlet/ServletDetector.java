/*
 * Sends servlet traces to the stat manager registered under the default servlet key, and links
 * each non-null trace to the current connection through ServletOpenedConnectionListener. The
 * manager is looked up once, when the object is built. Adding, closing and frequency queries throw
 * if no manager was registered, while getTraces returns an empty list instead.
 */
package com.torbedex.commons.detect.servlet;

import com.torbedex.commons.detect.BaseStatManager;
import com.torbedex.commons.detect.StatManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServletDetector {

	private BaseStatManager statManager = null;
	
	public ServletDetector(){
		statManager = StatManagerFactory.getManager(StatManagerFactory.DEFAULT_SERVLET_KEY);
	}
	
	private void check() throws Exception{
		if(statManager==null) throw new Exception("系统没有注册Servlet统计服务。");
	}
	
    public void addTrace(ServletTrace trace) throws Exception {
        check();
        statManager.addChild(trace);
        
        if(trace!=null){//将trace与当前Connection关联
        	ServletOpenedConnectionListener.addDetectSeed(trace);
        }
    }
    
    public List getTraces(){
    	if(statManager!=null){
    		return statManager.getChildTraces();
    	}else{
    		// A new empty list lets listing pages show nothing instead of failing.
    		return new ArrayList();
    	}
    }
    
    public void closeTrace(ServletTrace trace) throws Exception{
        check();
        statManager.closeTrace(trace);
    }
    
    public Map getPageFrequencies() throws Exception{
        check();
        return statManager.getTraceFrequencies();
    }
}

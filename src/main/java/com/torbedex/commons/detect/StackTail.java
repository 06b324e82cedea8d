/*
 * Captures the call stack when created or at the latest setStack call, and renders a range of its
 * frames as newline-separated text.
 */
package com.torbedex.commons.detect;

/**
 * 堆栈追溯
 */
public class StackTail{
    protected Exception traceException = new Exception();
    public void setStack(){
        traceException = new Exception();
    }
    public StackTraceElement[] getStackTraces(){
        if(traceException!=null){
            return traceException.getStackTrace();
        }
        return new StackTraceElement[0];
    }
    public String getStackTracesDetail(){
    	return getStackTracesDetail(0,getStackTraces().length);
    }
    public String getStackTracesDetail(int end){
    	return getStackTracesDetail(0,end);
    }
    public String getStackTracesDetail(int begin,int end){
        String log = "";
        StackTraceElement[] traces = getStackTraces();
        // The range covers begin up to end, excluding end, and is clipped to the stack depth; end
        // 3 gives frames 0 to 2.
        for( int i=begin;i<traces.length&&i<end;i++){
            log += traces[i].toString() + "\n";
        }
        return log;
    }
}

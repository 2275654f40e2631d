/*
 * Sends a Volley POST whose form parameters come from a caller-supplied map and hands the response
 * body back as a String. Volley calls getParams to build the request body, then
 * parseNetworkResponse to turn the raw bytes into text with cache headers, and then
 * deliverResponse to pass that text to the listener.
 */
package com.raldenex.ryfibluetoothlibrary.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MarsRequest extends Request<String> {

	   private Map<String, String> mMap;  
	    private Response.Listener<String> mListener;   

	   
	    public MarsRequest(String url,Map<String, String> map,Response.Listener<String> rsListener,Response.ErrorListener errorListener) {  
	            super(Method.POST,url, errorListener); 
	            this.mMap = map;
	            this.mListener =rsListener;
	        }  
	      

	   
	    @Override  
	    protected Map<String, String> getParams() throws AuthFailureError { 
	        return mMap;  
	    }  
	      
	  

	    
	    @Override  
	    protected void deliverResponse(String response) {  
	    	 mListener.onResponse(response);  
	    }  
	   
	  
	    
	    @Override  
	    protected Response<String> parseNetworkResponse(NetworkResponse response) {  
	        String parsed;  
	        try {  
	            // Decodes with the charset that HttpHeaderParser reads from the response headers.
	            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers)); 
	          
	        } catch (UnsupportedEncodingException e) {  
	            // If the charset name is unknown, the body is decoded with the platform default
	            // charset instead of failing the request.
	            parsed = new String(response.data);  
	           
	        }  
	        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));  
	        
	    }  
}

/*
 * Exposes realy to page JavaScript through @JavascriptInterface and forwards both strings
 * unchanged to the supplied WebListeren.
 */
package com.obnovan.wzt.patient.listeren;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface{
	
    private Context context;  
    private WebListeren listeren;
    
    public JavaScriptInterface(Context context,WebListeren listeren) {  
        this.context = context;
        this.listeren=listeren;
    }  
   
    @JavascriptInterface
    public void realy(String tid,String pid){
    	listeren.realy(tid,pid);
   }
   
   
	
}

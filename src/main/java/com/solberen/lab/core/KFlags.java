/*
 * Process-wide store of string-keyed flags on a synchronized Hashtable. notifyMgr pops "cmd" plus
 * a code after each manager to decide whether to stop propagation.
 */
package com.solberen.lab.core;

import java.util.Hashtable;

public class KFlags {
    protected static Hashtable<String,Object> _data = new Hashtable<String,Object>();

    public static void pushV(String key){
    	// Stores a non-null marker, since Hashtable rejects null values; popV then returns
    	// non-null for the key.
    	pushV(key,"lab_V");
    }
    
    public static void pushV(String key, Object v){
        _data.put(key,v);
    }
    
    public static Object getV(String key){
    	Object obj = null;
        if(_data.containsKey(key))
            obj= _data.get(key);
        return obj;
    }
    
    public static Object popV(String key){
    	Object obj = null;
        if(_data.containsKey(key))
            obj = _data.remove(key);
        return obj;
    }
}

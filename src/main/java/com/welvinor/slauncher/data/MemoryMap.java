/*
 * Wraps a synchronized HashMap keyed by string id; get returns null both for an absent key and for
 * a key stored with a null value.
 */
package com.welvinor.slauncher.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryMap  {
    private Map cache = Collections.synchronizedMap(new HashMap());

    
    public void clear() {
    	cache.clear();
    }
    
    public Object get(String id){
        if(!cache.containsKey(id))
            return null;
        return cache.get(id);
    }

    public void put(String id, Object value){
        cache.put(id, value);
    }
    
}

/*
 * Caches values under soft references and loads missing or reclaimed ones through a CacheGetter.
 * get returns null for a null key and reloads an entry when its reference is absent or cleared. It
 * stores only non-null results, so a key whose load returns null is retried on every call.
 */
package com.cyvarix.utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 描述：
 * 提供大的内存对象缓存
 * 缓存使用软引用，内存不足时会被释放
 * 
 */
public class CacheMap<K,T> {
    
	private final HashMap<K,SoftReference<T>> cacheMap = new HashMap<K, SoftReference<T>>();
	
    private final CacheGetter<K, T> getter;
    
    public CacheMap(CacheGetter<K, T> getter) {
        this.getter = getter;
    }
    
    public T get(K key) {
        T result = null;
        
        if (key == null) {
            return result;
        }
        
        SoftReference<T> sr = cacheMap.get(key);
        if (sr == null || sr.get() == null) {
            result = getter.getObject(key);
            if(result != null) {
            	cacheMap.put(key, new SoftReference<T>(result));
            }
        } else {
            result = sr.get();
        }
        
        return result;
    }
}

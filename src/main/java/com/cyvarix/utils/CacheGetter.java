package com.cyvarix.utils;

/**
 * 描述：
 * 带有缓存功能的Map无法使用Map.get(key)方法获取对象
 * 要获取缓存的对象，必须实现本接口
 */
public interface CacheGetter<K, T> {
    T getObject(K key);
}

package cn.com.dordevel.util.volley;

import java.util.Collections;
import java.util.Map;

/**
 * 缓存接口.java
 */
public interface Cache {

    /**
     * 根据键值检索一个条目
     * @param key 此条目的唯一键的缓存
     * @return 如果找到一个缓存条目，否则null
     */
    public Entry get(String key);

    /**
     * 初始化缓存。
     */
    public void initialize();

    /**
     * 添加一个条目缓存，如果它已经存在封入和覆盖它。
     * @param key 此条目的唯一键的缓存
     * @param entry 封入要缓存的条目
     */
    public void put(String key, Entry entry);

    /**
     * 使缓存中的一个条目无效。
     * @param key 此条目的唯一键的缓存
     * @param fullExpire 为真，完全过期；如果为false，它只是变得强制刷新
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * 删除缓存数据条目
     * @param key 此条目的唯一键的缓存
     */
    public void remove(String key);

    /**
     * 清空所有缓存数据
     */
    public void clear();

    /**
     * 当前数据缓存类，附加所有元数据。
     */
    public static class Entry {
        /**需要从服务器返回电子标签*/
        public String etag;

        /**响应的服务器时间戳*/
        public long serverDate;

        /**最后修改条目的时间戳。*/
        public long lastModified;

        /**TTL条目的一次过期，在数据可以从缓存中，没有一个强制refresh-from-the-network刷新。*/
        public long ttl;

        /**
         *在软TTL条目，一旦过去旧数据被提供服务的交付犯人刷新需要异步新数据。
         */
        public long softTtl;

        /**HTTP会恢复头。*/
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /** 数据当前缓存的本身。*/
        public byte[] data;

        /**
         * 执行此操作时的数据将保留这必须服务器检查新内容。 
         */
        public boolean refreshNeeded() {
            // softTtl and ttl are compared with the wall clock, so they are absolute epoch
            // milliseconds, not durations. The comparison is strict, so an entry whose softTtl
            // equals now does not need a refresh yet.
            return this.softTtl < System.currentTimeMillis();
        }

        /**
         * 数据是否不能过期。如果返回true，这意味着新鲜执行响应。 
         */
        public boolean isExpired() {
            // Same test against the hard ttl. A ttl of 0 makes the entry count as expired at once.
            return this.ttl < System.currentTimeMillis();
        }
    }

}

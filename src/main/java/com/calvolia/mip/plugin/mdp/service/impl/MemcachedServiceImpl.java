/*
 * Provides a process-wide memcached cache. A static initializer reads memcached.properties from
 * the classpath, feeds the parsed settings into the connection pool and starts it, then sets
 * compression on one shared client. Settings that are absent or empty keep hard-coded defaults.
 * Every instance method passes straight through to that shared client, so callers only need
 * getInstance and no set-up of their own. An I/O failure while reading the file is only printed,
 * and the pool is then never initialized by this code.
 */
package com.calvolia.mip.plugin.mdp.service.impl;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;
import com.calvolia.mip.util.Constants;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class MemcachedServiceImpl {
    
    /**
     * Single client shared by every caller. Static initializers run in textual order, so this
     * client already exists when the static block below sets its compression options.
     */
    protected static MemCachedClient mcc = new MemCachedClient();
    
    /**
     * Eagerly built instance returned by getInstance. The protected constructor limits
     * construction to this package and subclasses, and any such instance would still share the
     * static client.
     */
    protected static MemcachedServiceImpl memcachedServiceImpl = new MemcachedServiceImpl();

    private static final Object object = new Object();
    
    static {
        Properties p = new Properties();
        InputStream in;
        try {
            // 加载资源文件
            in = new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("memcached.properties"));
            // The resource is found through the class loader of Constants, so memcached.properties
            // must be visible on that loader's classpath. The stream is closed as soon as the
            // properties are loaded.
            p.load(in);
            in.close();
            in = null;
            // 基本参数
            String servers = p.getProperty("servers");
            Integer[] weights = null;
            String strWeights = p.getProperty("weights");
            // Weights are a comma-separated list of integers matched by position to the server
            // list, e.g. "3,1" gives [3, 1]. When the property is missing or empty, weights stay
            // null and are handed to the pool as null.
            if (StringUtils.isNotEmpty(strWeights)) {
                String[] arrWeights = strWeights.split(",");
                weights = new Integer[arrWeights.length];
                for (int i = 0; i < arrWeights.length; i++) {
                    weights[i] = Integer.parseInt(arrWeights[i]);
                }
            }
            // These are the defaults for each numeric setting. A non-empty property overrides its
            // default through Integer.parseInt.
            int initConn = 10, minConn = 5, maxConn = 250, maxIdle = 6000, maintSleep = 30, socketTO = 3000, socketConnectTO = 0;
            boolean failover = true;
            String strInitConn = p.getProperty("initConn");
            if (StringUtils.isNotEmpty(strInitConn)) {
                initConn = Integer.parseInt(strInitConn);
            }
            // 最小连接数
            String strMinConn = p.getProperty("minConn");
            if (StringUtils.isNotEmpty(strMinConn)) {
                minConn = Integer.parseInt(strMinConn);
            }
            // 最大连接数
            String strMaxConn = p.getProperty("maxConn");
            if (StringUtils.isNotEmpty(strMaxConn)) {
                maxConn = Integer.parseInt(strMaxConn);
            }
            // 设置最大处理时间，防止连接量超过
            String strMaxIdle = p.getProperty("maxIdle");
            if (StringUtils.isNotEmpty(strMaxIdle)) {
                maxIdle = Integer.parseInt(strMaxIdle);
            }
            // 设置连接池守护线程的睡眠时间
            String strMaintSleep = p.getProperty("maintSleep");
            if (StringUtils.isNotEmpty(strMaintSleep)) {
                maintSleep = Integer.parseInt(strMaintSleep);
            }
           
            // 设置TCP参数，连接超时
            String strSocketTO = p.getProperty("socketTO");
            if (StringUtils.isNotEmpty(strSocketTO)) {
                socketTO = Integer.parseInt(strSocketTO);
            }
           
            String strSocketConnectTO = p.getProperty("socketConnectTO");
            if (StringUtils.isNotEmpty(strSocketConnectTO)) {
                socketConnectTO = Integer.parseInt(strSocketConnectTO);
            }
                    
            // 设置failover，在初始化时与不存在的服务器连接时是否切换到别的服务器，如果是false，则会返回null
            String strFailover = p.getProperty("failover");
            // Failover and aliveCheck below are turned off only by the text false, in any letter
            // case; any other value, or no value, leaves them on. Nagle works the other way round
            // and is on only for true.
            if (strFailover != null && strFailover.equalsIgnoreCase("false")){
                failover = false;
            } else {
                failover = true;
            }
            
            // 设置是否使用Nagle算法
            boolean nagle = false;
            String strNagle = p.getProperty("nagle");
            if (strNagle != null && strNagle.equalsIgnoreCase("true")){
                nagle = true;
            } else {
                nagle = false;
            }
            
            // 设置是否检测可用的服务器，如果服务器active，则不再切换到别的服务器
            boolean aliveCheck = true;
            String strAliveCheck = p.getProperty("aliveCheck");
            if (strAliveCheck != null && strAliveCheck.equalsIgnoreCase("false")){
                aliveCheck = false;
            } else {
                aliveCheck = true;
            }
            
            // 设置是否启动压缩，当大于压缩阈值时，就启动
            boolean compressEnable = true;
            String strCompressEnable = p.getProperty("compressEnable");
            if (strCompressEnable != null && strCompressEnable.equalsIgnoreCase("false")) {
                compressEnable = false;
            } else {
                compressEnable = true;
            }
            
            // 设置压缩阈值（kb）
            int compressThreshold = 1024;
            String strCompressThreshold = p.getProperty("compressThreshold");
            // The threshold is read in kilobytes and multiplied by 1024 before it reaches the
            // client, so the default 1024 becomes 1048576.
            if (StringUtils.isNotEmpty(strCompressThreshold)) {
                compressThreshold = Integer.parseInt(strCompressThreshold);
            }
            
            p.clear();
            p = null;
            
            String[] arrServers = servers.split(",");
            // 连接池
            SockIOPool pool = SockIOPool.getInstance();
            // 设置服务器信息
            pool.setServers(arrServers);
            pool.setWeights(weights);
            // 设置初始连接数、最小连接数、最大连接数、最大处理时间
            pool.setInitConn(initConn);
            pool.setMinConn(minConn);
            pool.setMaxConn(maxConn);
            // maxIdle from the file is multiplied by 60 * 60 before use, so the default 6000
            // becomes 21600000.
            pool.setMaxIdle(maxIdle * 60 * 60);
            // 设置连接池守护线程的睡眠时间
            pool.setMaintSleep(maintSleep);
            // 设置TCP参数，连接超时
            pool.setNagle(nagle);
            pool.setSocketTO(socketTO);
            pool.setSocketConnectTO(socketConnectTO);
            // 设置failover，在初始化时与不存在的服务器连接时是否切换到别的服务器，如果是false，则会返回null
            pool.setFailover(failover);
            // 设置是否检测可用的服务器，如果服务器active，则不再切换到别的服务器
            pool.setAliveCheck(aliveCheck);
            // 初始化连接池
            pool.initialize();
            
            mcc.setCompressEnable(compressEnable);
            mcc.setCompressThreshold(compressThreshold * 1024);
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    protected MemcachedServiceImpl() {
    }
 
    /**
     * 取得单一实例
     * 
     * @return 单一实例
     */
    public static MemcachedServiceImpl getInstance() {
        return memcachedServiceImpl;
    }
    
    /**
     * 保存元素到缓存
     * 
     * @param key 保存元素键
     * @param value 保存元素值
     * 
     * @return 成功标志
     */
    public boolean add(String key, Object value) {

        // Acts as an upsert: keyExists chooses replace for a key that is present and add for one
        // that is absent. The existence check and the write are two separate calls to the server.
        if (mcc.keyExists(key)) {
            return mcc.replace(key, value);
        } else {
            return mcc.add(key, value);
        }
    }
    
    /**
     * 保存元素到缓存
     * 
     * @param key 保存元素键
     * @param value 保存元素值
     * @param expiry 失效时间
     * 
     * @return 成功标志
     */
    public boolean add(String key, Object value, Date expiry) {

        // Same upsert as the two-argument form, with the expiry passed to whichever write is
        // chosen.
        if (mcc.keyExists(key)) {
            return mcc.replace(key, value, expiry);
        } else {
            return mcc.add(key, value, expiry);
        }
    }
    
    /**
     * 替换缓存
     * 
     * @param key 保存元素键
     * @param value 保存元素
     * 
     * @return 是否替换成功标志
     */
    public boolean replace(String key, Object value) {
        return mcc.replace(key, value);
    }

    /**
     * 替换缓存
     * 
     * @param key 保存元素键
     * @param value 保存元素
     * @param expiry 失效时间
     * 
     * @return 是否替换成功标志
     */
    public boolean replace(String key, Object value, Date expiry) {
        return mcc.replace(key, value, expiry);
    }

    /**
     * 获取元素
     * 
     * @param key 获取元素键
     * 
     * @return 返回键对应的值，如果不存在则返回null
     */
    public Object get(String key) {
        return mcc.get(key);
    }
    
    /**
     * 删除元素
     * 
     * @param key 删除元素键
     * 
     * @return 是否删除成功标志
     */
    public boolean delete(String key) {
        return mcc.delete(key);
    }

    /**
     * 删除元素
     * 
     * @param key 删除元素键
     * @param expiry 失效时间
     * 
     * @return 是否删除成功标志
     */
    public boolean delete(String key , Date expiry) {
        return mcc.delete(key, expiry);
    }

    /**
     * 判断key是否存在缓存中
     * 
     * @param key 键
     * 
     * @return 是否存在标志
     */
    public boolean exsits(String key) {
        // Delegates to keyExists, the same check that add uses to pick its write.
        return mcc.keyExists(key);
    }
}

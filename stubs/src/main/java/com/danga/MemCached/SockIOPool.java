/*
 * Stand-in for com.danga.MemCached.SockIOPool of the Memcached-Java-Client 2.x (package com.danga.MemCached,
 * not served by Maven Central under that name). The same client is served as
 * com.whalin:Memcached-Java-Client 3.0.2 under package com.whalin.MemCached; this class hands every call on
 * to the pool of that name there. Only the members the code calls.
 */
package com.danga.MemCached;

public class SockIOPool {

	private final com.whalin.MemCached.SockIOPool pool;

	private SockIOPool(com.whalin.MemCached.SockIOPool pool) {
		this.pool = pool;
	}

	/** the pool named "default", which a MemCachedClient made without a pool name uses */
	public static SockIOPool getInstance() {
		// Each call wraps the pool anew, unlike the 2.x library, which gives back the same
		// SockIOPool object for a name every time; the settings still all reach the one "default"
		// pool of the 3.x client.
		return new SockIOPool(com.whalin.MemCached.SockIOPool.getInstance());
	}

	public void setServers(String[] servers) {
		pool.setServers(servers);
	}

	public void setWeights(Integer[] weights) {
		pool.setWeights(weights);
	}

	public void setInitConn(int initConn) {
		pool.setInitConn(initConn);
	}

	public void setMinConn(int minConn) {
		pool.setMinConn(minConn);
	}

	public void setMaxConn(int maxConn) {
		pool.setMaxConn(maxConn);
	}

	public void setMaxIdle(int maxIdle) {
		pool.setMaxIdle(maxIdle);
	}

	public void setMaintSleep(long maintSleep) {
		pool.setMaintSleep(maintSleep);
	}

	public void setNagle(boolean nagle) {
		pool.setNagle(nagle);
	}

	public void setSocketTO(int socketTO) {
		pool.setSocketTO(socketTO);
	}

	public void setSocketConnectTO(int socketConnectTO) {
		pool.setSocketConnectTO(socketConnectTO);
	}

	public void setFailover(boolean failover) {
		pool.setFailover(failover);
	}

	public void setAliveCheck(boolean aliveCheck) {
		pool.setAliveCheck(aliveCheck);
	}

	public void initialize() {
		pool.initialize();
	}
}

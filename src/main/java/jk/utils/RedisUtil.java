/*
 * Redis helpers: one builds a sized connection pool from a URI, the other keeps a pattern
 * subscription alive on a background thread that subscribes again after any drop.
 */
package jk.utils;

import java.net.URI;

import jk.redis.Updator;

import org.apache.commons.io.IOUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

public class RedisUtil {

	// uri 如 redis://localhost:6379/2,路径为库号;timeout 毫秒
	public static JedisPool CreateJedisPool(String uri, int timeout, int maxTotal, int maxIdle) {
		GenericObjectPoolConfig cfg = new GenericObjectPoolConfig();
		cfg.setMaxTotal(maxTotal);
		cfg.setMaxIdle(maxIdle);
		return new JedisPool(cfg, URI.create(uri), timeout);
	}

	// 后台线程模式订阅,断开或异常后5秒重订
	public static void startSubscriber(final JedisPool pool, final JedisPubSub listener, final String pattern) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					Jedis j = null;
					try {
						j = pool.getResource();
						// Blocks while subscribed; after an error or a return, the connection is
						// released and the same listener subscribes again five seconds later.
						j.psubscribe(listener, pattern);
					} catch (Exception e) {
						Updator.redisLog.error("订阅异常:" + pattern, e);
					}
					finally {
						IOUtils.closeQuietly(j);
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						// An interrupt during the pause ends the thread.
						return;
					}
				}
			}
		}, "subscriber").start();
	}
}

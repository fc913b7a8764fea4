/*
 * Runs a standalone Redis publish/subscribe demonstration. It builds a Jedis pool from the
 * redisUrl system property or the default URI, then schedules three tasks on one thread pool. Two
 * tasks block inside subscribe and psubscribe with the same listener object, one on the exact
 * channel and one on a prefix pattern. A third task publishes two messages every ten seconds. Each
 * task borrows its own connection and returns it quietly in finally.
 */
package jk.redis;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jk.utils.RedisUtil;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.time.FastDateFormat;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class Demo {

	public final static String Rds_URI = "redis://REDIS_PASSWORD@redis.example:6379/2?timeout=1s";
	public final static String Ch = "fzkz:demo";

	public static void main(String[] args) {
		RandomStringUtils.randomAscii(6);
		FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
		final JedisPool jedisPool = RedisUtil.CreateJedisPool(System.getProperty("redisUrl", Rds_URI), 1000, 10, 2);
		final SubscriberListener sl = new SubscriberListener(Ch);
		ScheduledExecutorService exe = Executors.newScheduledThreadPool(10);
		// 订阅主题,不会结束,所以用schedule吧
		exe.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Jedis rdsc = null;
				try {
					rdsc = jedisPool.getResource();
					System.out.println("订阅..." + Ch);
					rdsc.subscribe(sl, Ch);
				} catch (Exception e) {
					System.out.println("订阅异常:" + e.getMessage());
				}
				finally {
					IOUtils.closeQuietly(rdsc);
				}
			}
		}, 2, 5, TimeUnit.SECONDS);
		// 模式匹配
		exe.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Jedis rdsc = null;
				try {
					rdsc = jedisPool.getResource();
					// Ch.substring(0, 5) is "fzkz:", so the pattern is "fzkz:*" and also catches
					// the second published channel below.
					System.out.println("订阅..." + Ch.substring(0, 5) + "*");
					rdsc.psubscribe(sl, Ch.substring(0, 5) + "*");
				} catch (Exception e) {
					System.out.println("订阅异常:" + e.getMessage());
				}
				finally {
					IOUtils.closeQuietly(rdsc);
				}
			}
		}, 1, 5, TimeUnit.SECONDS);
		// 发布主题
		exe.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				Jedis rdsc = null;
				try {
					rdsc = jedisPool.getResource();
					// Seconds since the epoch modulo 100, giving a tag from 0 to 99 that lets
					// successive messages be told apart.
					int id = (int) (System.currentTimeMillis() / 1000 % 100);
					rdsc.publish(Ch, "msg-demo-.java@" + id);
					// "fzkz:demo,xjy" is not the exact channel, so it reaches only the pattern
					// subscription.
					rdsc.publish(Ch + ",xjy", "msg-demo,xjy-.java@" + id);
				} catch (Exception e) {
					System.out.println("订阅异常:" + e.getMessage());
				}
				finally {
					IOUtils.closeQuietly(rdsc);
				}
			}
		}, 5, 10, TimeUnit.SECONDS);

	}

}

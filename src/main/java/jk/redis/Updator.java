/*
 * Starts the site's Redis link and keeps runtime settings in step with Redis. startRedisService
 * stores the pool in JkSlaver.jedisPool, starts a polling thread, then subscribes a
 * FzRedisSubscriberListener to "fzkz:*". Every five seconds the poller merges the default and
 * site-specific settings hashes and copies them into JkSlaver state.
 */
package jk.redis;

import java.util.Map;

import jk.JkSlaver;
import jk.utils.MyUtil;
import jk.utils.RedisUtil;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class Updator implements Runnable {
	public final static Logger redisLog = LoggerFactory.getLogger("redis");

	public static void startRedisService() {
		String rdsUrl = System
				.getProperty("redisUrl",
						"redis://REDIS_PASSWORD@redis.example:6379/2");
		try {
			JkSlaver.jedisPool = RedisUtil.CreateJedisPool(rdsUrl, 1000, 10, 2);
			
			redisLog.info("连接redis成功:" + rdsUrl);
		} catch (Exception e) {
			redisLog.error("连接redis异常", e);
		}
		new Thread(new Updator()).start();
		
		RedisUtil.startSubscriber(JkSlaver.jedisPool, new FzRedisSubscriberListener(), "fzkz:*");
	}

	@Override
	public void run() {
		Jedis j;
		while (true) {
			try {
				// Interruption during the sleep is the only way the polling loop ends.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
			j = null;
			try {
				j = JkSlaver.jedisPool.getResource();
				Map<String, String> m = j.hgetAll("fzsd:default");
				Map<String, String> m1 = j.hgetAll("fzsd:" + JkSlaver.site.code.toLowerCase());
				// 本站没有设定时把当前配置写入redis
				if (m1.isEmpty() && JkSlaver.inited) {
					JkSlaver.saveCfg2Redis();
				}
				// Site values override defaults, e.g. default pl10=500 and site pl10=450 give 450.
				m.putAll(m1);
				redisLog.debug("查询fzsd:" + m.toString());
				// The finally block still runs on continue, so the connection is returned.
				if (m.isEmpty())
					continue;
				JkSlaver.checkCom = MyUtil.getBool(m, "check_com");
				// Falls back to 60 when live_secs is absent.
				JkSlaver.liveSecs = MyUtil.getInt(m, "live_secs", 60);
				if (m.containsKey("pl10")) {
					JkSlaver.datCtrl.SbPlS1 = Integer.parseInt(m.get("pl10"));
				}
				// Keys pl21 through pl2N for N areas fill SbPlS2[0] through SbPlS2[N-1]; absent
				// keys leave entries unchanged.
				for (int i = 0; i < JkSlaver.site.areaCount; i++) {
					String key = "pl2" + (i + 1);
					if (m.containsKey(key)) {
						JkSlaver.datCtrl.SbPlS2[i] = Integer.parseInt(m.get(key));
					}
				}
				if (m.containsKey("plkg")) {
					JkSlaver.datCtrl.bpqKG = Integer.parseInt(m.get("plkg"));
				}
				if (m.containsKey("dmps")) {
					// A true flag removes dmps from missRd and a false one adds it back.
					if (MyUtil.getBool(m, "dmps")) {
						JkSlaver.site.missRd.remove("dmps");
					} else {
						JkSlaver.site.missRd.add("dmps");
					}
				}

			} catch (Exception e) {
				redisLog.error("更新设定失败:", e);
			}
			finally {
				IOUtils.closeQuietly(j);
			}
		}

	}
}

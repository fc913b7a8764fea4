/*
 * Site controller: main builds the SlaveSite from system properties, loads control data from
 * ctrl.dat or starts from zeros, starts the Redis service and only then sets inited. saveCtrlDat
 * writes the control data to that file and then into the hash fzsd:<lower-case site code>.
 */
package jk;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jk.redis.Updator;
import jk.slave.CtrlDat;
import jk.slave.SlaveSite;
import jk.sp.CommPortUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SerializationUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

//站控程序:-Dsite 站点代码,-DareaCount 机组数,-DredisUrl redis地址
public class JkSlaver {
	public static SlaveSite site;
	public static CtrlDat datCtrl;
	public static JedisPool jedisPool;
	/**
	 * Volatile so that threads other than main see the flag once startup has finished; tests reset
	 * it to false before each start.
	 */
	public static volatile boolean inited = false;
	public static boolean checkCom;
	public static int liveSecs = 60;
	// 控制数据文件,在工作目录
	public final static File CTRL_FILE = new File("ctrl.dat");

	public static void main(String[] args) throws IOException {
		// Integer.getInteger also falls back to 1 when areaCount is set but is not a number.
		site = new SlaveSite(System.getProperty("site", "demo"), Integer.getInteger("areaCount", 1));
		if (CTRL_FILE.exists()) {
			datCtrl = (CtrlDat) SerializationUtils.deserialize(FileUtils.readFileToByteArray(CTRL_FILE));
			CommPortUtil.log.info("载入控制数据:" + CTRL_FILE.getAbsolutePath());
		} else {
			datCtrl = new CtrlDat(site.areaCount);
		}
		Updator.startRedisService();
		inited = true;
	}

	/**
	 * Synchronized on the class so two saves cannot interleave their writes. Only an IOException
	 * is caught, so a Redis failure in saveCfg2Redis reaches the caller after the file is already
	 * written.
	 */
	public static synchronized void saveCtrlDat() {
		try {
			FileUtils.writeByteArrayToFile(CTRL_FILE, SerializationUtils.serialize(datCtrl));
			CommPortUtil.log.info("保存控制数据:" + CTRL_FILE.getAbsolutePath());
			// 配置也写入fzsd:站点,设定轮询读回的与命令一致
			saveCfg2Redis();
		} catch (IOException e) {
			CommPortUtil.log.error("保存控制数据失败", e);
		}
	}

	// 当前配置写入fzsd:站点,字段同Updator读取的
	public static void saveCfg2Redis() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("check_com", String.valueOf(checkCom));
		m.put("live_secs", String.valueOf(liveSecs));
		m.put("pl10", String.valueOf(datCtrl.SbPlS1));
		// One field per unit, numbered from 1: with two units, SbPlS2[0] goes to pl21 and
		// SbPlS2[1] goes to pl22.
		for (int i = 0; i < site.areaCount; i++) {
			m.put("pl2" + (i + 1), String.valueOf(datCtrl.SbPlS2[i]));
		}
		m.put("plkg", String.valueOf(datCtrl.bpqKG));
		// dmps is "true" unless the site is told not to read it.
		m.put("dmps", String.valueOf(!site.missRd.contains("dmps")));
		Jedis j = null;
		try {
			j = jedisPool.getResource();
			j.hmset("fzsd:" + site.code.toLowerCase(), m);
			Updator.redisLog.info("写入本站设定:" + m);
		}
		finally {
			IOUtils.closeQuietly(j);
		}
	}
}

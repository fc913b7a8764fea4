/*
 * Integration tests against Redis database 3 on localhost. Each test clears the database and
 * ctrl.dat, starts JkSlaver through main with two units, and then polls until the control data or
 * the site hash shows the expected values. The cases cover restoring from the file, combining
 * default and site settings, and remote commands.
 */
package jk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jk.slave.CtrlDat;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SerializationUtils;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class JkSlaverTest {

	static final String URL = "redis://localhost:6379/3";
	final Jedis rds = new Jedis(URI.create(URL));

	@Before
	public void emptyDatabase() {
		// flushDB wipes database 3 only, so settings left by one test cannot leak into the next.
		rds.flushDB();
		JkSlaver.CTRL_FILE.delete();
		// 前一测试的后台线程在新站点建好前不写配置
		JkSlaver.inited = false;
		JkSlaver.checkCom = false;
		JkSlaver.liveSecs = 60;
	}

	static void start(String site) throws Exception {
		System.setProperty("redisUrl", URL);
		System.setProperty("site", site);
		System.setProperty("areaCount", "2");
		JkSlaver.main(new String[0]);
	}

	// 等条件成立,每次未成立时发布命令(有的话)
	void await(BooleanSupplier done, String channel, String command) throws Exception {
		// Up to 120 rounds of 100 ms, about 12 s. The command is published again each round
		// because Redis drops messages sent while nobody is subscribed yet.
		for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
			if (command != null) {
				rds.publish(channel, command);
			}
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void startWritesItsConfigThatReadsBackUnchanged() throws Exception {
		CtrlDat saved = new CtrlDat(2);
		saved.SbPlS1 = 300;
		saved.SbPlS2[1] = 77;
		saved.bpqKG = 5;
		FileUtils.writeByteArrayToFile(JkSlaver.CTRL_FILE, SerializationUtils.serialize(saved));
		start("S1");
		assertTrue(JkSlaver.inited);
		assertEquals("S1", JkSlaver.site.code);
		await(() -> !rds.hgetAll("fzsd:s1").isEmpty(), null, null);
		Map<String, String> m = rds.hgetAll("fzsd:s1");
		assertEquals("false", m.get("check_com"));
		assertEquals("60", m.get("live_secs"));
		// These values come from the saved ctrl.dat; pl21 stays 0, and dmps is true because missRd
		// is empty.
		assertEquals("300", m.get("pl10"));
		assertEquals("0", m.get("pl21"));
		assertEquals("77", m.get("pl22"));
		assertEquals("5", m.get("plkg"));
		assertEquals("true", m.get("dmps"));
		// 5.5 s later, nothing may have changed the restored values.
		Thread.sleep(5500);
		assertEquals(77, JkSlaver.datCtrl.SbPlS2[1]);
		assertEquals(5, JkSlaver.datCtrl.bpqKG);
		assertTrue(JkSlaver.site.missRd.isEmpty());
	}

	@Test
	public void settingsOfDefaultAndSiteReachControlData() throws Exception {
		Map<String, String> def = new HashMap<String, String>();
		def.put("pl10", "300");
		def.put("pl21", "100");
		def.put("pl22", "120");
		def.put("live_secs", "30");
		def.put("check_com", "1");
		// Site fields win over fzsd:default: pl21 becomes 200, not 100. pl10, pl22, live_secs and
		// check_com come from the default, and dmps false puts dmps into missRd.
		rds.hmset("fzsd:default", def);
		Map<String, String> own = new HashMap<String, String>();
		own.put("pl21", "200");
		own.put("plkg", "5");
		own.put("dmps", "false");
		rds.hmset("fzsd:s2", own);
		start("S2");
		await(() -> JkSlaver.datCtrl.SbPlS2[0] == 200, null, null);
		assertEquals(300, JkSlaver.datCtrl.SbPlS1);
		assertEquals(120, JkSlaver.datCtrl.SbPlS2[1]);
		assertEquals(5, JkSlaver.datCtrl.bpqKG);
		assertEquals(30, JkSlaver.liveSecs);
		assertTrue(JkSlaver.checkCom);
		assertTrue(JkSlaver.site.missRd.contains("dmps"));
	}

	@Test
	public void remoteCommandsOutlastThePollAndTheNextStart() throws Exception {
		start("S3");
		// 本站先写入自己的设定,命令之后的轮询从这里读回
		await(() -> !rds.hgetAll("fzsd:s3").isEmpty(), null, null);
		// sdpl,2,455 sets unit 2, which is SbPlS2[1]; qdsb,3 sets bit 3 of a zero bpqKG, giving 8.
		await(() -> JkSlaver.datCtrl.SbPlS2[1] == 455, "fzkz:s3", "sdpl,2,455");
		await(() -> JkSlaver.datCtrl.bpqKG == 8, "fzkz:s3", "qdsb,3");
		Thread.sleep(5500);
		assertEquals(455, JkSlaver.datCtrl.SbPlS2[1]);
		assertEquals(8, JkSlaver.datCtrl.bpqKG);
		assertEquals("455", rds.hget("fzsd:s3", "pl22"));
		assertEquals("8", rds.hget("fzsd:s3", "plkg"));
		// The second start reloads ctrl.dat, which the commands must have saved.
		start("S3");
		Thread.sleep(5500);
		assertEquals(455, JkSlaver.datCtrl.SbPlS2[1]);
		assertEquals(8, JkSlaver.datCtrl.bpqKG);
	}
}

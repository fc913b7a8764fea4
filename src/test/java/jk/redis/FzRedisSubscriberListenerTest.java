/*
 * Calls FzRedisSubscriberListener directly for site T with two units: valid commands must change
 * the control data, and bad commands or commands for other sites must change nothing.
 */
package jk.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import jk.JkSlaver;
import jk.slave.CtrlDat;
import jk.slave.SlaveSite;
import jk.utils.RedisUtil;

import org.junit.Test;

public class FzRedisSubscriberListenerTest {

	@Test
	public void commandsSetFrequencyAndPumpBitsAndMalformedOrOtherSitesChangeNothing() {
		JkSlaver.site = new SlaveSite("T", 2);
		JkSlaver.datCtrl = new CtrlDat(2);
		JkSlaver.jedisPool = RedisUtil.CreateJedisPool("redis://localhost:6379/3", 1000, 10, 2);
		FzRedisSubscriberListener l = new FzRedisSubscriberListener();
		// sdpl,0 sets SbPlS1; sdpl,n sets SbPlS2[n-1], so 1 goes to index 0.
		l.dealMsg("fzkz:t", "sdpl,0,300");
		l.dealMsg("fzkz:t", "sdpl,1,200");
		l.dealMsg("fzkz:t", "qdsb,0");
		// A channel that names several sites still reaches T; bit 0 plus bit 3 gives a bpqKG of 9.
		l.onPMessage("fzkz:*", "fzkz:u,t", "qdsb,3");
		assertEquals(9, JkSlaver.datCtrl.bpqKG);
		l.dealMsg("fzkz:t", "tzsb,3");
		// Clearing bit 3 twice leaves 1; the second clear changes nothing.
		l.dealMsg("fzkz:t", "tzsb,3");
		// The file is deleted so that its absence proves none of the following messages saved
		// anything.
		JkSlaver.CTRL_FILE.delete();
		for (String bad : new String[] { "sdpl,x", "sdpl,2", "sdpl,3,100", "qdsb", "tzsb,a" }) {
			l.dealMsg("fzkz:t", bad);
		}
		l.onPMessage("fzkz:*", "fzkz:u", "sdpl,0,999");
		assertEquals(300, JkSlaver.datCtrl.SbPlS1);
		assertArrayEquals(new int[] { 200, 0 }, JkSlaver.datCtrl.SbPlS2);
		assertEquals(1, JkSlaver.datCtrl.bpqKG);
		assertFalse(JkSlaver.CTRL_FILE.exists());
	}
}

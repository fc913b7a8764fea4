/*
 * Runs Demo against database 3 with System.out captured, and checks that a published message
 * arrives both as a channel message and as a pattern message.
 */
package jk.redis;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DemoTest {

	@Test
	public void receivesWhatItPublishesOnChannelAndPattern() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			System.setProperty("redisUrl", "redis://localhost:6379/3");
			Demo.main(new String[0]);
			// Waits up to 200 × 100 ms for the pattern line; System.out is restored in finally
			// even if Demo fails.
			for (int i = 0; i < 200 && !out.toString("UTF-8").contains("fzkz:*\tfzkz:demo:onPMessage<---msg-demo-"); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(old);
		}
		String s = out.toString("UTF-8");
		assertTrue(s, s.contains("fzkz:demo:onMessage<---msg-demo-"));
		assertTrue(s, s.contains("fzkz:*\tfzkz:demo:onPMessage<---msg-demo-"));
	}
}

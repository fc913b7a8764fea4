/*
 * Shared SLF4J logger named "comm", used for messages about loading and saving control data.
 */
package jk.sp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommPortUtil {
	// 串口日志
	public final static Logger log = LoggerFactory.getLogger("comm");
}

/*
 * Receives Redis pub/sub messages for this site and applies commands to the shared control data in
 * JkSlaver. A channel is addressed to this site when the text after its five-character prefix,
 * split on commas, contains the site code. Pattern messages addressed here go to dealMsg, which
 * parses "command,unit,value" text, updates pump frequencies or the pump start bitmask, and then
 * persists the control data once if anything changed. Plain channel messages are only logged.
 */
package jk.redis;

import jk.JkSlaver;
import jk.sp.CommPortUtil;
import jk.utils.HexUtil;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.JedisPubSub;

public class FzRedisSubscriberListener extends JedisPubSub {

	/**
	 * Lowercased once at construction, so channel targets must be written in lowercase to match.
	 */
	private String scd = JkSlaver.site.code.toLowerCase();

	/**
	 * Example: targets "a01, b02" splits into "a01" and " b02"; trimming lets site code "b02"
	 * match.
	 */
	boolean hasMe(String targets) {
		String[] scds = targets.split(",");
		for (int i = 0; i < scds.length; i++) {
			if (scd.equals(scds[i].trim())) {
				return true;
			}
		}
		return false;
	}

	void dealMsg(String channel, String message) {
		boolean cfgChanged = false;
		try {
			// StringUtils.split drops empty tokens, so "sdpl,,500" yields only two columns and the
			// missing index throws, which the catch below logs.
			String[] cols = StringUtils.split(message, ",");
			if (cols[0].equalsIgnoreCase("sdpl")) {
				final int jzh = Integer.parseInt(cols[1]);
				int pl = Integer.parseInt(cols[2]);
				// Unit 0 addresses the first-network frequency; unit n from 1 writes SbPlS2[n-1],
				// e.g. "sdpl,2,450" sets SbPlS2[1] to 450.
				if (jzh == 0) {
					CommPortUtil.log.info("一网机组{}频率:{}->{}", jzh, JkSlaver.datCtrl.SbPlS1, pl);
					JkSlaver.datCtrl.SbPlS1 = pl;
					cfgChanged = true;
				} else {
					CommPortUtil.log.info("二网机组{}频率:{}->{}", jzh, JkSlaver.datCtrl.SbPlS2[jzh - 1], pl);
					JkSlaver.datCtrl.SbPlS2[jzh - 1] = pl;
					cfgChanged = true;
				}
			} else if ("tzsb".equalsIgnoreCase(cols[0])) {
				int jzh = Integer.parseInt(cols[1]);
				// The unit number is passed as the bit argument of the pump switch mask, and the
				// returned mask replaces bpqKG.
				int kg = HexUtil.ClearBit(JkSlaver.datCtrl.bpqKG, jzh);
				CommPortUtil.log.info("{}停止水泵:{}->{}", jzh, JkSlaver.datCtrl.bpqKG, kg);
				JkSlaver.datCtrl.bpqKG = kg;
				cfgChanged = true;
			} else if ("qdsb".equalsIgnoreCase(cols[0])) {
				int jzh = Integer.parseInt(cols[1]);
				int kg = HexUtil.SetBit(JkSlaver.datCtrl.bpqKG, jzh);
				CommPortUtil.log.info("{}启动水泵:{}->{}", jzh, JkSlaver.datCtrl.bpqKG, kg);
				JkSlaver.datCtrl.bpqKG = kg;
				cfgChanged = true;
			}
		} catch (Exception e) {
			Updator.redisLog.error(channel + ":处理消息失败:" + message, e);
		}
		// Saving sits outside the try, so an exception from saveCtrlDat propagates to the
		// subscriber callback.
		if (cfgChanged) {
			JkSlaver.saveCtrlDat();
		}
	}

	@Override
	public void onMessage(String channel, String message) {
		Updator.redisLog.info(channel + ":接收消息:" + message);

		// Direct channel messages are only logged even when addressed to this site; commands are
		// acted on only through onPMessage.
		if (channel.startsWith("fzkz:")) {
			if (hasMe(channel.substring(5))) {
				Updator.redisLog.info(channel + ":给我的命令:" + message);
			}
		}

		return;

	}

	@Override
	public void onSubscribe(String channel, int subscribedChannels) {
		Updator.redisLog.info("{},注册订阅,onSubscribe:{}", scd, channel);
	}

	@Override
	public void onUnsubscribe(String channelName, int subscribedChannels) {
		Updator.redisLog.info("{},取消订阅onUnsubscribe:{}", scd, channelName);
	}

	@Override
	public void onPMessage(String pattern, String channel, String message) {
		super.onPong(pattern);
		System.out.println(pattern + "\t" + channel + ":onPMessage<---"
				+ message);
		// Assumes the matched channel begins with a five-character prefix such as "fzkz:", which
		// the "fzkz:*" subscription guarantees.
		if (hasMe(channel.substring(5))) {
			dealMsg(channel, message);
		}
	}

	@Override
	public void onPSubscribe(String pattern, int subscribedChannels) {
		super.onPSubscribe(pattern, subscribedChannels);
		System.out
				.println("onPSubscribe:" + pattern + "\t" + subscribedChannels);
	}

	@Override
	public void onPUnsubscribe(String pattern, int subscribedChannels) {
		super.onPUnsubscribe(pattern, subscribedChannels);
		System.out.println("onPUnsubscribe:" + pattern + "\t"
				+ subscribedChannels);
	}

	@Override
	public void onPong(String pattern) {
		super.onPong(pattern);
		System.out.println("onPong:" + pattern);
	}
}

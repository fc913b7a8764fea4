/*
 * Pub/sub listener that prints each received message, and each subscription under its given name,
 * to standard output.
 */
package jk.redis;

import redis.clients.jedis.JedisPubSub;

//打印收到的消息
public class SubscriberListener extends JedisPubSub {

	private String name;

	public SubscriberListener(String name) {
		this.name = name;
	}

	@Override
	public void onMessage(String channel, String message) {
		System.out.println(channel + ":onMessage<---" + message);
	}

	@Override
	public void onPMessage(String pattern, String channel, String message) {
		// DemoTest looks for exactly this tab-separated form.
		System.out.println(pattern + "\t" + channel + ":onPMessage<---" + message);
	}

	@Override
	public void onSubscribe(String channel, int subscribedChannels) {
		System.out.println(name + ",onSubscribe:" + channel);
	}
}

/*
 * Reuses IMChatService's notification path for headline and normal messages instead of chat ones,
 * under a separate "notice" channel.
 */
package com.zh.im.service;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;

/**
 * 系统消息服务：收到通知类消息（headline、normal）时发通知
 */
public class IMSystemMsgService extends IMChatService {

	/**
	 * The superclass field initializers run before this body, so these assignments replace the
	 * chat defaults before any start.
	 */
	public IMSystemMsgService() {
		channel = "notice";
		channelName = "系统消息";
		filter = new OrFilter(new MessageTypeFilter(Message.Type.headline), new MessageTypeFilter(Message.Type.normal));
	}
}

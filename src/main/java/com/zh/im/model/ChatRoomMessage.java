/*
 * Static fields describing the current chat room; each is null until set, and ChatRoomActivity
 * reads the name, service and password from them.
 */
package com.zh.im.model;

/**
 * 当前聊天室的信息（由门户返回后填入）
 */
public class ChatRoomMessage {

	public static String ChatRoomDescription;
	public static String ChatRoomIdentity;
	public static String ChatRoomName;
	public static String ChatRoomPassword;
	public static String ChatRoomService;
	public static String ChatRoomTopic;
}

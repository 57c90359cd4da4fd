package com.zh.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;
import backend.BackEnd;
import com.ymhx.journey.R;
import com.ymhx.journey.Support;
import com.zh.im.activity.ChatRoomActivity;
import com.zh.im.manager.XmppConnectionManager;
import com.zh.im.model.LoginConfig;
import com.zh.db.BasicString;
import com.zh.im.service.*;
import com.zh.often.OftenMethod;
import com.zh.user.LoginActivity;
import java.util.*;
import obderia.com.zh.main.MainPTActivity;
import obderia.com.zh.test.TestActivity;
import org.jivesoftware.smack.*;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat job through the home tile, its failure toasts, and the three IM services. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * The back-end stores the SHA1 of a password, and these XMPP logins send that same hash.
	 */
	static final String PW = OftenMethod.SHA1("pw");
	static BackEnd be;
	Context app = RuntimeEnvironment.getApplication();
	List<XMPPConnection> open = new ArrayList<>();

	@BeforeClass
	public static void start() {
		be = Support.backEnd();
	}

	@After
	public void close() {
		// The manager's connection is collected at teardown so that one opened by the app or by
		// managed() is closed too. Nulls are skipped below.
		open.add(XmppConnectionManager.getInstance().getConnection());
		for (XMPPConnection c : open)
			if (c != null) c.disconnect();
	}

	/**
	 * Creates the user on the back-end, then logs it in on its own plain connection.
	 */
	XMPPConnection member(String phone) throws Exception {
		be.createUser(phone, PW, "n");
		return connect(phone);
	}

	XMPPConnection connect(String phone) throws Exception {
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", 5222);
		cc.setSecurityMode(SecurityMode.disabled);
		cc.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(cc);
		open.add(c);
		c.connect();
		c.login(phone, PW);
		return c;
	}

	/**
	 * Unlike connect(), this logs in on the connection owned by the app's XmppConnectionManager,
	 * which is what the services under test listen on.
	 */
	XMPPConnection managed(String phone) throws Exception {
		be.createUser(phone, PW, "n");
		LoginConfig lc = new LoginConfig();
		lc.setXmppHost("127.0.0.1");
		lc.setXmppPort(5222);
		XmppConnectionManager.getInstance().init(lc);
		XMPPConnection c = XmppConnectionManager.getInstance().getConnection();
		c.connect();
		c.login(phone, PW);
		return c;
	}

	void waitToast(String text) throws Exception {
		Support.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void chatRoomThroughHomeTile() throws Exception {
		Support.login("13900000811", "pw");
		MainPTActivity home = Robolectric.buildActivity(MainPTActivity.class).setup().get();
		home.findViewById(R.id.main_rl_content_navigation).performClick();
		Intent[] next = new Intent[1];
		// The tile's login runs off the main thread, so the loop keeps idling the looper until an
		// activity start shows up.
		Support.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(ChatRoomActivity.class.getName(), next[0].getComponent().getClassName());
		// The three services must be started in exactly this order.
		for (Class<?> s : new Class<?>[] { IMChatService.class, ReConnectService.class, IMSystemMsgService.class })
			assertEquals(s.getName(), shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
		ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class, next[0]).setup();
		MultiUserChat other = new MultiUserChat(member("13900000812"), be.roomJid());
		other.join("other", be.roomPassword());
		other.sendMessage("有人吗");
		ListView list = room.get().findViewById(R.id.chat_room_lv_message);
		// A room line is the sender's nickname, a full-width colon and the body, for example
		// "other：有人吗".
		Support.waitFor(() -> list.getCount() > 0 && "other：有人吗".equals(list.getItemAtPosition(list.getCount() - 1)));
		Button send = room.get().findViewById(R.id.chat_room_btn_send);
		send.performClick(); // empty field: nothing is sent
		((EditText) room.get().findViewById(R.id.chat_room_et_content)).setText("我在");
		send.performClick();
		// The app joins the room with the logged-in phone number as its nickname.
		String me = be.roomJid() + "/13900000811";
		Support.waitFor(() -> {
			Message m = other.pollMessage();
			// The room also echoes other's own message back from its own nickname, so anything not
			// from the app's occupant is dropped and polling continues.
			if (m == null || !me.equals(m.getFrom())) return false;
			assertEquals("我在", m.getBody());
			return true;
		});
		room.destroy();
		// Destroying the activity must make the app leave the room.
		Support.waitFor(() -> other.getOccupant(me) == null);
	}

	/** Clicks the tile and waits for the toast; the progress dialog is closed with it. */
	void fails(View tile, String text) throws Exception {
		tile.performClick();
		waitToast(text);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginFailuresToastOrGoToLogin() throws Exception {
		String[] phones = { "13900000813", "13900000819" };
		Class<?>[] homes = { MainPTActivity.class, TestActivity.class };
		for (int i = 0; i < homes.length; i++) {
			// Both preference files are wiped, so each home activity starts with no stored login.
			app.getSharedPreferences("userInfo", 0).edit().clear().commit();
			app.getSharedPreferences("eim_login_set", 0).edit().clear().commit();
			Activity home = Robolectric.buildActivity(homes[i].asSubclass(Activity.class)).setup().get();
			View tile = home.findViewById(R.id.main_rl_content_navigation);
			tile.performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			Support.login(phones[i], "pw");
			app.getSharedPreferences("userInfo", 0).edit().putString("USER_PW", "wrong").commit();
			fails(tile, app.getString(R.string.message_invalid_username_password));
			String url = BasicString.baseUrl;
			// Appending "?" makes the portal answer with its web page, which cannot be parsed as
			// the expected JSON.
			BasicString.baseUrl = url + "?"; // the portal's web page, not a JSON reply
			try {
				fails(tile, "连接失败！");
			} finally {
				BasicString.baseUrl = url;
			}
			// Nothing listens on this port. The setting stays in place until the next loop pass
			// clears the preferences.
			app.getSharedPreferences("eim_login_set", 0).edit().putInt("xmpp_port", 5299).commit();
			fails(tile, app.getString(R.string.message_server_unavailable));
		}
	}

	/** Starts the service, sends a message of the other type, then one of its type: only that one is shown. */
	void notifies(Class<? extends Service> service, Message.Type other, Message.Type type, String phone) throws Exception {
		// Logs in through the manager first, because the service reads messages from that
		// connection.
		managed(phone);
		Robolectric.buildService(service).create().startCommand(0, 0);
		XMPPConnection sender = member(phone + "1");
		// Sends the wrong type first and then the right one. Once a notification appears, the
		// earlier message has already been handled, so a count of one proves it was ignored.
		for (Message.Type t : new Message.Type[] { other, type }) {
			Message m = new Message(phone + "@127.0.0.1", t);
			m.setBody("消息" + t);
			sender.sendPacket(m);
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Support.waitFor(() -> shadowOf(nm).size() > 0);
		// For example, the chat service receives a headline and then a chat, and only the chat
		// produces a notification.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("消息" + type, n.extras.getString(Notification.EXTRA_TEXT));
		// The title is the sender's full JID as Smack reports it.
		assertEquals(sender.getUser(), n.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void chatServiceNotifiesChatMessages() throws Exception {
		notifies(IMChatService.class, Message.Type.headline, Message.Type.chat, "13900000814");
	}

	@Test
	public void systemMsgServiceNotifiesNotices() throws Exception {
		notifies(IMSystemMsgService.class, Message.Type.chat, Message.Type.headline, "13900000815");
	}

	@Test
	public void reConnectServiceLogsInAgainAfterErrorClose() throws Exception {
		XMPPConnection c = managed("13900000816");
		app.getSharedPreferences("eim_login_set", 0).edit().putString("username", "13900000816").putString("password", PW).commit();
		Robolectric.buildService(ReConnectService.class).create().startCommand(0, 0);
		// The connection id is recorded so the wait can tell a fresh login from the original
		// session.
		String id = c.getConnectionID();
		// The first connection is closed by the server with an error, which is the case the
		// reconnect service acts on.
		connect("13900000816"); // same user and resource: the server closes the first with a conflict error
		Support.waitFor(() -> c.isAuthenticated() && !id.equals(c.getConnectionID()));
	}
}

/*
 * Runs a home screen that shows an auto-scrolling image banner, a grid of tiles and a settings
 * popup, and reads the stored login from the "userInfo" preferences. Some tiles open web pages or
 * video. Others first require a stored user name and otherwise send the user to LoginActivity with
 * a "handleWh" tag. The chat tile runs a chain on background threads: fetch room info over HTTP,
 * parse it in handler, log in over XMPP in IMLogin, then post an IM_LOGIN result back to handler,
 * which on success starts three services and opens ChatRoomActivity. The banner is driven by
 * TimerRunnable posting page indexes to pagerHandler until onDestroy clears flag.
 */
package obderia.com.zh.test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.ymhx.journey.R;
import com.zh.adv.ViewPagerAdapter;
import com.zh.db.BasicString;
import com.zh.db.GlobalVariable;
import com.zh.db.HtttpPostMethod;
import com.zh.im.activity.ChatRoomActivity;
import com.zh.im.manager.XmppConnectionManager;
import com.zh.im.model.ChatRoomMessage;
import com.zh.im.model.LoginConfig;
import com.zh.im.service.IMChatService;
import com.zh.im.service.IMSystemMsgService;
import com.zh.im.service.ReConnectService;
import com.zh.journey.BaseActivity;
import com.zh.journey.film.VideoActivity;
import com.zh.often.JsonTool;
import com.zh.often.MyWebView;
import com.zh.often.NetWorkUtils;
import com.zh.often.OfenMethod;
import com.zh.user.LoginActivity;
import com.zh.user.ModpasswordActivity;

import obderia.com.zh.main.GameActivity;
import obderia.com.zh.main.MenuPopPicAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class TestActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ImageButton ibSet;
	/**
	 * Holds the "userInfo" preferences, set in initView; TOKEN, USER_NAME and USER_PW are read
	 * here and blanked by logout.
	 */
	private SharedPreferences sp = null;
	private String userName = "";
	private String password = "";
	private String plateNumber = "";
	private String token = "";
	private final int GET_WEATHER = 1;// 查询天气
	private final int GET_PIC = 2;// 查询天气图片
	private final int QUERY_BINDING = 3;// 查询绑定车牌号
	private final int GET_CITY_CODE = 4;// 查询城市编码
	private final int LOGOUT = 5;// 查询注销

	private int drawCh[] = new int[] { R.drawable.loading_1, R.drawable.loading_1,
			R.drawable.loading_1 };

	private Double myLatitude;// 地理信息
	private Double myLongitude;
	private RelativeLayout rlPser;
	private RelativeLayout rlConsult;
	private RelativeLayout rlGac;
	private RelativeLayout rlCag;
	private RelativeLayout rlInform;
	private RelativeLayout rlLocation;
	private RelativeLayout rlNavigation;
	private RelativeLayout rlMall;
	private TextView tvWheather;
	private ImageView ivWheater;
	private TextView tvCity;

	/**
	 * Written on the main thread in onDestroy and read by TimerRunnable on a pool thread; volatile
	 * makes the write visible so the loop ends.
	 */
	volatile boolean flag = true;
	int type = 1;

	private PopupWindow setPw;
	private ListView mMenuListView;
	private View mMenuView;
	/**
	 * Index order must match the cases in the menu's onItemClick; entry 0 is relabelled each time
	 * the menu opens.
	 */
	private String[] mMenuName = { "用户登录", "修改密码", "联系客服", "关于我们", "个人资料" };

	private Context mContext = null;
	/**
	 * setAdv submits one task and then calls shutdown, so any later submit to this pool is
	 * rejected with an exception.
	 */
	ExecutorService es = Executors.newFixedThreadPool(3);
	private ViewPager viewPager;
	private ImageView[] circles;
	private ViewPagerAdapter viewPagerAdapter;
	private LinearLayout scrollPointContainer;// 滚动点
	private ArrayList<View> viewPagerViews;

	/**
	 * Shared between the pager listener on the main thread and TimerRunnable, which posts and then
	 * advances it.
	 */
	private volatile int pageIn = 0;

	/**
	 * Placeholder sizes; initView and initPage overwrite both from the default display.
	 */
	private int swidth = 720;
	private int sheight = 1024;
	/**
	 * Each map has the single key "adv" holding a drawable id; the list size is the modulus
	 * pagerHandler uses to wrap pages.
	 */
	private ArrayList<HashMap<String, Integer>> topAdvList = new ArrayList<HashMap<String, Integer>>();

	/**
	 * Keeps the indicator dots in step with the visible banner page and lets auto-scroll resume
	 * from where the user dragged.
	 */
	private class pageChangeListener implements ViewPager.OnPageChangeListener {

		private ImageView[] imageViews;

		public pageChangeListener(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Records the scrolled position so the next auto-scroll tick continues from the page
			// the user is on.
			pageIn = arg0;
		}

		@Override
		public void onPageSelected(int arg0) {
			// Wraps the position onto the dot array; for example, with 2 dots, position 3 gives
			// dot 1.
			int temIn = arg0 % imageViews.length;
			// 得到当前页的位置
			for (int i = 0; i < imageViews.length; i++) {
				// Set on every pass while each other dot is reset, so after the loop exactly one
				// dot shows the selected image.
				imageViews[temIn].setBackgroundResource(R.drawable.ic_focus_select);
				if (temIn != i) {
					imageViews[i].setBackgroundResource(R.drawable.ic_focus);
				}
			}
		}

	}

	/**
	 * Created on the main thread, so setCurrentItem runs on the UI thread even though
	 * TimerRunnable posts from a worker.
	 */
	private Handler pagerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					int temIn = msg.arg1;
					// For example, arg1 = 5 with 2 banners selects item 1; an empty list would
					// divide by zero, which the catch absorbs.
					int chIn = temIn % topAdvList.size();
					viewPager.setCurrentItem(chIn);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	private class TimerRunnable implements Runnable {
		public void run() {
			// Posts the current index first and then sleeps, so the first message goes out at once
			// with index 0.
			while (flag) {
				Message msg = pagerHandler.obtainMessage();
				msg.arg1 = pageIn;
				msg.what = 1;
				pagerHandler.sendMessage(msg);
				try {
					Thread.sleep(3000);
					// Advanced only after a full 3-second sleep; an interrupt skips the increment
					// and the loop retries while flag holds.
					pageIn++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The codes handled by handler: room-info reply from getRoomData and XMPP login result from
	 * IMLogin.
	 */
	protected final static int GET_ROOM_DATA = 1;
	protected final static int IM_LOGIN = 10;// IM登录

	/**
	 * Built in IMLogin, updated by its worker thread on success, and saved by handler when
	 * IM_LOGIN arrives with status 0.
	 */
	LoginConfig loginConfig;

	@Override
	protected void onDestroy() {
		// Lets TimerRunnable leave its loop after at most one more 3-second sleep.
		flag = false;
		super.onDestroy();
	}

	/**
	 * Loads two fixed banner images and sizes the pager to the screen width; it needs mContext and
	 * topAdvList ready, which initView ensures.
	 */
	void initPage() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("adv", R.drawable.test_g001);
		topAdvList.add(map);
		map = new HashMap<String, Integer>();
		map.put("adv", R.drawable.test_g002);
		topAdvList.add(map);
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		scrollPointContainer = (LinearLayout) findViewById(R.id.scroll_point_container);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		swidth = wm.getDefaultDisplay().getWidth();
		sheight = wm.getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		// Height is 3/8 of the width; for example, a 720 px screen gives a 270 px banner.
		params.height = swidth * 3 / 8;
		params.width = swidth;
		viewPager.setLayoutParams(params);
		RelativeLayout vprl = (RelativeLayout) findViewById(R.id.viewpager_container);
		// The container reuses the same params object, so it gets the same size as the pager.
		vprl.setLayoutParams(params);
		viewPagerViews = new ArrayList<View>();
		// viewPagerViews must be created before setAdv, which appends one page per entry to it.
		setAdv(topAdvList);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.test_main_activity);
		// Set before initPage, since setAdv builds its views with mContext.
		mContext = this;
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		rlPser = (RelativeLayout) findViewById(R.id.main_rl_content_pserv);
		rlConsult = (RelativeLayout) findViewById(R.id.main_rl_content_consultation);
		rlGac = (RelativeLayout) findViewById(R.id.main_rl_gac);
		rlCag = (RelativeLayout) findViewById(R.id.main_rl_cag);
		rlInform = (RelativeLayout) findViewById(R.id.main_rl_content_inform);
		rlLocation = (RelativeLayout) findViewById(R.id.main_rl_content_location);
		rlNavigation = (RelativeLayout) findViewById(R.id.main_rl_content_navigation);
		rlMall = (RelativeLayout) findViewById(R.id.main_rl_content_mail);
		// 设置
		ibSet = (ImageButton) findViewById(R.id.main_ib_setting);
		rlPser.setOnClickListener(this);
		rlConsult.setOnClickListener(this);
		rlGac.setOnClickListener(this);
		rlCag.setOnClickListener(this);
		rlInform.setOnClickListener(this);
		rlLocation.setOnClickListener(this);
		rlNavigation.setOnClickListener(this);
		rlMall.setOnClickListener(this);
		ibSet.setOnClickListener(this);
		token = sp.getString("TOKEN", "");
		userName = sp.getString("USER_NAME", "");

		// Stores the device's local IP into the shared BasicString.url static.
		String netIP = NetWorkUtils.getLocalIpAddress(this);
		BasicString.url = netIP;
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		swidth = wm.getDefaultDisplay().getWidth();
		initPage();

		// Calls the update library's check with the Wi-Fi-only limit turned off, so the check also
		// runs on mobile data.
		updateVersion();
	}

	void updateVersion() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh bundle for each click; only the GameActivity cases put a "url" into it.
		Bundle bundle = new Bundle();
		String gameUrl;

		switch (v.getId()) {

		case R.id.main_ib_setting:
			initTypePopupWindow();

			break;
		case R.id.main_rl_gac:
			gameUrl = "http://m.ctrip.com/webapp/you";
			bundle.putString("url", gameUrl);
			openActivity(GameActivity.class, bundle);
			break;
		case R.id.main_rl_cag:
			gameUrl = "http://m.cncn.com/jingdian";
			bundle.putString("url", gameUrl);
			openActivity(GameActivity.class, bundle);
			break;
		case R.id.main_rl_content_pserv:
			openActivity(VideoActivity.class);
			break;
		case R.id.main_rl_content_mail:
			userName = sp.getString("USER_NAME", "");
			// A stored name of two or more characters counts as logged in; logout stores "", which
			// fails the check.
			if (userName.length() > 1) {
				openActivity(MyWebView.class);
			} else {
				disPlay("请先登录！");
				// The tag names the requested screen and is passed to LoginActivity under
				// "handleWh".
				goLogin("MyWebView");
			}
			break;
		case R.id.main_rl_content_location:
			gameUrl = "http://h.4399.com/android/list_hot.htm";
			bundle.putString("url", gameUrl);
			openActivity(GameActivity.class, bundle);

			break;
		case R.id.main_rl_content_navigation:
			loginChatRoom();
			break;
		default:
			break;
		}
	}

	public void click_on_set(View v) {
		this.finish();
	}

	/**
	 * Static, so the two-press window is shared by all instances in the process.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to exitBy2Click, and false is returned without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;

	}

	/**
	 * The first press arms a 2000 ms window and the timer clears it. A second press inside the
	 * window finishes the activity and ends the process with System.exit(0).
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "双击退出", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					// The timer is used once, so it is cancelled to end its thread.
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}

	}

	/**
	 * Opens a URI in a browser. A "file" scheme is sent to the stock browser activity by class
	 * name; any other scheme is resolved by the system through the browsable category.
	 */
	void startBrower2(Context context, Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(uri);

		// NEW_TASK lets the given context start the activity even if it is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		boolean needPack = false;
		// file 协议需指定系统浏览器打开
		String scheme = uri.getScheme();
		if (scheme != null && scheme.startsWith("file")) {
			needPack = true;
		}
		if (needPack) {
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
		} else {
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
		}
		context.startActivity(intent);
	}

	/**
	 * 初始化设置菜单
	 */
	private void initTypePopupWindow() {
		// Re-read on each open so that item 0 reads logout when a name is stored and login when it
		// is not.
		userName = sp.getString("USER_NAME", "");
		if (userName.length() > 1) {
			mMenuName[0] = "账号注销";
		} else {
			mMenuName[0] = "用户登录";
		}
		mMenuView = LayoutInflater.from(this).inflate(R.layout.menu_popupwin_pic,
				null);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// A third of the screen width, for example 240 px on a 720 px screen; focusable true lets
		// Back and outside taps dismiss it.
		setPw = new PopupWindow(mMenuView, width * 1 / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside-touch dismissal takes effect on older
		// platform versions.
		setPw.setBackgroundDrawable(new BitmapDrawable());
		setPw.setAnimationStyle(R.style.ModePopupAnimation);
		mMenuListView = (ListView) mMenuView.findViewById(R.id.menu_pop_list);
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Read again at click time, since the stored login may have changed after the menu
				// was built.
				userName = sp.getString("USER_NAME", "");
				setPw.dismiss();
				// arg2 is the list position, which follows the order of mMenuName.
				switch (arg2) {
				case 0:// 登录
					if (userName.length() > 1) {
						logout();
					} else {
						openActivity(LoginActivity.class);
					}
					break;
				case 1:// 修改密码
					if (userName.length() > 1) {
						openActivity(ModpasswordActivity.class);
					} else {
						Toast.makeText(mContext, "登录后才可以修改密码", Toast.LENGTH_LONG)
								.show();
						goLogin("ModpasswordActivity");
					}
					break;
				case 2:// 联系客服
					OfenMethod.cllPhone(TestActivity.this, "4000-000-000");
					break;
				case 3:// 关于我们
					// Shown as the version only if getAppVersionName throws.
					String versionStr = "2.3.6";
					try {
						versionStr = OfenMethod.getAppVersionName(mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(mContext, "当前版本为 " + versionStr, Toast.LENGTH_LONG)
							.show();
					break;
				case 4:// 个人中心
					if (userName.length() > 1) {
						openActivity(PersonInformActivity.class);
					} else {
						Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
						goLogin("PersonInformActivity");
					}
					break;
				default:
					break;
				}
			}
		});
		// 加载数据适配器
		MenuPopPicAdapter adapter = new MenuPopPicAdapter(this, mMenuName, drawCh);
		mMenuListView.setAdapter(adapter);
		if (setPw == null) {
			// 设置popwindow
			DisplayMetrics metric2 = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric2);
			int width2 = metric.widthPixels;
			setPw = new PopupWindow(mMenuView, width2 * 1 / 3,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			setPw.setBackgroundDrawable(new BitmapDrawable());
			setPw.setAnimationStyle(R.style.ModePopupAnimation);
		}
		// Toggles the popup: a tap while it is showing closes it.
		if (setPw.isShowing()) {
			setPw.dismiss();
		} else {
			setPw.showAsDropDown(ibSet, 10, 30);

		}
	}

	/**
	 * 跳转到登录操作页面
	 */
	private void goLogin(String wh) {
		// Opens LoginActivity carrying the caller's tag under "handleWh".
		Bundle bundle = new Bundle();
		bundle.putString("handleWh", wh);
		openActivity(LoginActivity.class, bundle);
	}

	/**
	 * 跳转到登录操作页面
	 */
	private void logout() {// 只在本机注销，改变SP
		// Each key is committed separately and synchronously, and no server is contacted.
		sp.edit().putString("TOKEN", "").commit();
		sp.edit().putString("USER_NAME", "").commit();
		sp.edit().putString("USER_PW", "").commit();

		openActivity(LoginActivity.class);
	}

	/**
	 * Builds one full-width page and one indicator dot per entry, with dot 0 highlighted to match
	 * pager item 0. It then attaches the adapter and listener and starts the single auto-scroll
	 * task.
	 */
	private void setAdv(ArrayList<HashMap<String, Integer>> advList) {
		if (advList.size() == 0) {
			// An empty list shows an empty toast and returns before any pager, listener or timer
			// setup, so no auto-scroll runs.
			Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
			return;
		}
		int lon = advList.size();
		circles = new ImageView[lon];
		for (int i = 0; i < lon; i++) {
			HashMap<String, Integer> map = advList.get(i);
			ImageView iv = new ImageView(mContext);

			LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(swidth,
					160);

			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(ltp);
			iv.setImageResource(map.get("adv"));
			// The tag stores the page's index in the list.
			iv.setTag(i);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			viewPagerViews.add(iv);

			RelativeLayout pointLayout = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			pointLayout.setLayoutParams(rl);
			ImageView circle = new ImageView(mContext);
			// Each dot is 20 by 20 px with a 15 px left gap from the previous one.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(20, 20);
			lp.setMargins(15, 0, 0, 0);

			circle.setLayoutParams(lp);
			circles[i] = circle;
			if (i == 0) {
				circles[i].setBackgroundResource(R.drawable.ic_focus_select);
			} else {
				circles[i].setBackgroundResource(R.drawable.ic_focus);

			}
			pointLayout.addView(circle);

			scrollPointContainer.addView(pointLayout);
		}

		viewPagerAdapter = new ViewPagerAdapter(viewPagerViews);
		viewPager.setAdapter(viewPagerAdapter);
		// The listener gets the same circles array, so its modulus equals the banner count.
		viewPager.setOnPageChangeListener(new pageChangeListener(circles));
		es.submit(new TimerRunnable());
		// shutdown does not stop the task just submitted; it keeps running until flag is cleared.
		es.shutdown();
	}

	/** 登录聊天室 */
	public void loginChatRoom() {
		userName = sp.getString("USER_NAME", "");
		password = sp.getString("USER_PW", "");
		if (TextUtils.equals(userName, "")) {
			disPlay("请先登录！");
			goLogin("chartRoom");
		} else {
			getRoomData();
		}
	}

	private void getRoomData() {
		// The dialog stays up through both background steps and is dismissed in handler on failure
		// or on any IM_LOGIN result.
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reqValue = userName;
				String verifyCode = getMyUUID();
				verifyCode = OfenMethod.SHA1(password);
				String urlPath = BasicString.baseUrl
						+ "modules/ChatRoom/Action/ChatRoomAction.php";
				// Obtained from handler, so the reply is processed on the main thread.
				Message msg = handler.obtainMessage();
				String returnStr = "";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("method", "GetChatRoomInfo");
				try {
					// If the request throws, returnStr stays "", which handler treats as a failed
					// connection.
					returnStr = HtttpPostMethod.sendPost(urlPath, params, mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.what = GET_ROOM_DATA;
				msg.obj = returnStr;
				msg.sendToTarget();
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ROOM_DATA: {
				String returnStr = msg.obj.toString();

				// Replies shorter than 3 characters, such as "" or "[]", are treated as a failed
				// connection.
				if (returnStr.length() < 3) {
					disPlay("连接失败！");
					dissProgressDialog();
				} else {
					try {
						// Expects a "Result" object holding Token, ChatRoomName and
						// ChatRoomPassword. A missing key becomes the string "null" through
						// String.valueOf. A missing Result throws and lands in the catch.
						HashMap<String, Object> dataMap = JsonTool.parseJson(returnStr);

						HashMap<String, Object> dataMapResult = (HashMap<String, Object>) dataMap
								.get("Result");
						GlobalVariable.glToken = String.valueOf(dataMapResult
								.get("Token"));
						ChatRoomMessage.ChatRoomName = String.valueOf(dataMapResult
								.get("ChatRoomName"));
						ChatRoomMessage.ChatRoomPassword = String.valueOf(dataMapResult
								.get("ChatRoomPassword"));
						ChatRoomMessage.ChatRoomService = mContext
								.getString(R.string.xmpp_service_name);

						// The dialog is left showing; the IM_LOGIN case dismisses it.
						IMLogin();

					} catch (Exception e) {
						e.printStackTrace();
						disPlay("连接失败！");
						dissProgressDialog();
					}
				}
				break;
			}
			case IM_LOGIN: {
				int IM_STATUS = msg.arg1;
				// Dismissed before the switch, so it closes for every status, including unlisted
				// ones, which show no message.
				dissProgressDialog();
				switch (IM_STATUS) {
				// Status 0 is success: save the config, start the chat, reconnect and
				// system-message services, then open the room.
				case 0:
					// 保存进入Room的LoginConfig
					saveLoginConfig(loginConfig);
					// 保存会话信息
					Intent chatServer = new Intent(mContext, IMChatService.class);
					mContext.startService(chatServer);
					// 重连消息服务
					Intent reConnectService = new Intent(mContext,
							ReConnectService.class);
					mContext.startService(reConnectService);
					Intent imSystemMsgService = new Intent(mContext,
							IMSystemMsgService.class);
					mContext.startService(imSystemMsgService);
					// 进入聊天室
					openChatRoom("");
					break;
				// Status 3 means rejected credentials, 4 any other XMPP error, and 5 a non-XMPP
				// exception.
				case 3:
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.message_invalid_username_password),
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.message_server_unavailable),
							Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(
							mContext,
							mContext.getResources().getString(R.string.unrecoverable_error),
							Toast.LENGTH_SHORT).show();
					break;

				}

				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Builds a UUID whose high 64 bits are the ANDROID_ID hash and whose low bits combine the
	 * device-id hash, shifted left 32, with the SIM serial hash. A null identifier becomes the
	 * text "null" through string concatenation.
	 */
	private String getMyUUID() {
		TelephonyManager tm = (TelephonyManager) this.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;

		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();

		androidId = ""
				+ Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(
				androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		String uniqueId = deviceUuid.toString();

		return uniqueId;
	}

	private void IMLogin() {
		// The defaults apply only when the keys are absent; the same password value is then passed
		// through OfenMethod.SHA1.
		String imPhone = sp.getString("USER_NAME", "10000000000");
		String imPassword = OfenMethod.SHA1(sp.getString("USER_PW", "123456"));

		loginConfig = getLoginConfig();
		loginConfig.setPassword(imPassword);
		loginConfig.setUsername(imPhone);
		// The manager is initialised with this config before the worker thread asks it for a
		// connection.
		XmppConnectionManager.getInstance().init(loginConfig);

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = null;
				try {
					XMPPConnection connection = XmppConnectionManager.getInstance()
							.getConnection();
					// connect, then login, then the available presence; login needs an open
					// connection, and presence is sent only once logged in.
					connection.connect();
					connection.login(imPhone, imPassword);
					connection.sendPacket(new Presence(Presence.Type.available));
					loginConfig.setUsername(imPhone);
					loginConfig.setPassword(imPassword);
					loginConfig.setOnline(true);
					message = handler.obtainMessage(IM_LOGIN, 0, 0);

				} catch (Exception xee) {
					if (xee instanceof XMPPException) {
						XMPPException xe = (XMPPException) xee;
						final XMPPError error = xe.getXMPPError();
						// Stays 0 when the exception carries no XMPPError, which falls through to
						// status 4.
						int errorCode = 0;
						if (error != null) {
							errorCode = error.getCode();
						}
						// Both 401 and 403 map to status 3, the invalid-credentials message.
						if (errorCode == 401) {
							message = handler.obtainMessage(IM_LOGIN, 3, 0);
						} else if (errorCode == 403) {
							message = handler.obtainMessage(IM_LOGIN, 3, 0);
						} else {
							message = handler.obtainMessage(IM_LOGIN, 4, 0);
						}
					} else {
						// Any exception that is not an XMPPException, such as a network failure,
						// maps to status 5.
						message = handler.obtainMessage(IM_LOGIN, 5, 0);
					}
				}
				// Every path above assigns message, so exactly one IM_LOGIN result reaches
				// handler.
				message.sendToTarget();
			}
		}).start();

	}

	/**
	 * Returns a new config read from the "eim_login_set" preferences, using resource values as
	 * defaults for host, port and flags. isFirstStart defaults to true.
	 */
	public LoginConfig getLoginConfig() {
		SharedPreferences preferences = getSharedPreferences("eim_login_set",
				Context.MODE_PRIVATE);
		LoginConfig loginConfig = new LoginConfig();
		loginConfig.setXmppHost(preferences.getString("xmpp_host", this
				.getResources().getString(R.string.xmpp_host)));
		loginConfig.setXmppPort(preferences.getInt("xmpp_port", this.getResources()
				.getInteger(R.integer.xmpp_port)));
		loginConfig.setUsername(preferences.getString("username", null));
		loginConfig.setPassword(preferences.getString("password", null));
		loginConfig.setXmppServiceName(preferences.getString("xmpp_service_name",
				"conference.127.0.0.1"));

		loginConfig.setAutoLogin(preferences.getBoolean("isAutoLogin", this
				.getResources().getBoolean(R.bool.is_autologin)));
		loginConfig.setNovisible(preferences.getBoolean("isNovisible", this
				.getResources().getBoolean(R.bool.is_novisible)));
		loginConfig.setRemember(preferences.getBoolean("isRemember", this
				.getResources().getBoolean(R.bool.is_remember)));
		loginConfig.setFirstStart(preferences.getBoolean("isFirstStart", true));
		return loginConfig;
	}

	/**
	 * Writes each field with its own commit. "is_online" is stored, but getLoginConfig does not
	 * read it back.
	 */
	public void saveLoginConfig(LoginConfig loginConfig) {
		SharedPreferences preferences = getSharedPreferences("eim_login_set",
				Context.MODE_PRIVATE);
		preferences.edit().putString("xmpp_host", loginConfig.getXmppHost()).commit();
		preferences.edit().putInt("xmpp_port", loginConfig.getXmppPort()).commit();
		preferences.edit()
				.putString("xmpp_service_name", loginConfig.getXmppServiceName())
				.commit();
		preferences.edit().putString("username", loginConfig.getUsername()).commit();
		preferences.edit().putString("password", loginConfig.getPassword()).commit();
		preferences.edit().putBoolean("isAutoLogin", loginConfig.isAutoLogin())
				.commit();
		preferences.edit().putBoolean("isNovisible", loginConfig.isNovisible())
				.commit();
		preferences.edit().putBoolean("isRemember", loginConfig.isRemember()).commit();
		preferences.edit().putBoolean("is_online", loginConfig.isOnline()).commit();
		preferences.edit().putBoolean("isFirstStart", loginConfig.isFirstStart())
				.commit();
	}

	private void openChatRoom(String Nickname) {
		try {
			String serviceName = ChatRoomMessage.ChatRoomService;

			// 用户名加聊天服务名组成JID
			String to = userName + "@" + serviceName;
			Intent chat = new Intent(mContext, ChatRoomActivity.class);
			chat.putExtra("to", to);
			chat.putExtra("userName", userName);
			mContext.startActivity(chat);

			dissProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

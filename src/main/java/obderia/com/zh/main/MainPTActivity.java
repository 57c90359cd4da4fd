/*
 * Runs the app's home screen: a tile grid that opens other screens or web pages, an auto-rotating
 * image banner with indicator dots, a settings popup, and a chat-room entry that logs into XMPP.
 * Login state is read from the "userInfo" preferences (USER_NAME, USER_PW, TOKEN), and any user
 * name longer than one character counts as logged in. Background threads never touch views; they
 * post Messages to two Handlers on the UI thread. The chat path runs getRoomData's HTTP request,
 * then the GET_ROOM_DATA handler case, then IMLogin's connection thread, then the IM_LOGIN case,
 * which starts services and opens the room. The banner loop runs on the executor until onDestroy
 * clears flag.
 */
package obderia.com.zh.main;

import android.annotation.SuppressLint;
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
import com.zh.often.NetWorkUtils;
import com.zh.often.OfenMethod;
import com.zh.user.LoginActivity;
import com.zh.user.ModpasswordActivity;

import obderia.com.zh.test.PersonInformActivity;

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

public class MainPTActivity extends BaseActivity implements View.OnClickListener {

	/**主菜单图钉和文字*/
	private RelativeLayout rlPser,rlConsult, rlGac, rlCag, rlInform, rlLocation, rlNavigation, rlMall;
	/**底部图钉按钮*/
	private ImageButton ibSet;
	private ImageView ivWheater;
	private TextView tvCity;
	private TextView tvWheather;
	private Double myLatitude;
	private Double myLongitude;

	/**退出程序*/
	private static Boolean isExit = false;
	
	/**获取用户信息*/
	private SharedPreferences sp = null;
	/**用户名、密码、终端号、Token、*/
	private String userName="", password="",plateNumber="", token="";

	/**popu中菜单*/
	private PopupWindow setPw;
	private View mMenuView;
	private ListView mMenuListView;
	/**
	 * Indices match the positions handled by the popup's item listener (0 login/logout, 1 change
	 * password, 2 support call, 3 version, 4 profile); entry 0 is rewritten each time the popup
	 * opens.
	 */
	private String[] mMenuName = {"用户登录", "修改密码", "联系客服", "关于我们", "个人资料"};
	/**获取天气信息*/
	private final int GET_WEATHER = 1;
	private final int GET_PIC = 2;
	/**查询车牌绑定情况*/
	private final int QUERY_BINDING = 3;
	private final int GET_CITY_CODE = 4;
	/**退出接口*/
	private final int LOGOUT = 5;
	
	private Context mContext = null;
	
	/**
	 * setAdv submits the banner loop here and then calls shutdown; shutdown refuses later
	 * submissions but lets the submitted loop keep running until flag turns false.
	 */
	ExecutorService es = Executors.newFixedThreadPool(3);
	/**
	 * Written by the page-change listener on the UI thread and by the timer loop on the executor
	 * thread; volatile makes each thread see the other's latest value.
	 */
	private volatile int pageIn = 0;
	/**
	 * The defaults are replaced with the real display width in initView and initPage before setAdv
	 * uses swidth.
	 */
	private int swidth=720, sheight = 1024;

	// 广告页相关
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Each map holds one drawable resource id under the key "adv", which is the key setAdv reads.
	 */
	private ArrayList<HashMap<String, Integer>> topAdvList = new ArrayList<HashMap<String, Integer>>();
	private ArrayList<View> viewPagerViews;
	private ImageView[] circles;
	private LinearLayout scrollPointContainer;

	/**
	 * arg1 carries an ever-growing page counter from the timer loop; the modulo wraps it to a real
	 * page, e.g. with two images a counter of 5 gives 5 % 2 = 1, the second page. An exception
	 * from the modulo or setCurrentItem is caught and logged.
	 */
	private Handler pagerHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					try {
						int temIn=msg.arg1 ;
						int chIn=temIn % topAdvList.size();
						viewPager.setCurrentItem(chIn);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		};
	};

	@Override
	protected void initView() {
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.test_main_activity);
		mContext = this;
		// The same preferences file is rewritten by logout and read again by the menu and chat
		// checks, so its values are re-read at each use rather than cached.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		rlPser = (RelativeLayout) findViewById(R.id.main_rl_content_pserv);
		rlConsult = (RelativeLayout) findViewById(R.id.main_rl_content_consultation);
		rlGac = (RelativeLayout) findViewById(R.id.main_rl_gac);
		rlCag = (RelativeLayout) findViewById(R.id.main_rl_cag);
		rlInform = (RelativeLayout) findViewById(R.id.main_rl_content_inform);
		rlLocation = (RelativeLayout) findViewById(R.id.main_rl_content_location);
		rlNavigation = (RelativeLayout) findViewById(R.id.main_rl_content_navigation);
		rlMall = (RelativeLayout) findViewById(R.id.main_rl_content_mail);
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
		
		/**加载数据*/
		token = sp.getString("TOKEN", "");
		userName=sp.getString("USER_NAME", "");
		String netIP=NetWorkUtils.getLocalIpAddress(this);
		// Stores the device's local IP address in a static field that other classes can read.
		BasicString.url = netIP;
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		swidth=wm.getDefaultDisplay().getWidth();
		// initPage looks up the pager and dot container, so it has to run after setContentView.
		initPage();
		//检测版本升级情况
		updateVersion();
	}
	
	/**
	 *检测版本升级
	*/
	void updateVersion(){
		// With false, the update check runs on any network type, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	// 初始化viewpager的页面
	void initPage() {
		HashMap<String, Integer> map;
		map = new HashMap<String, Integer>();
		map.put("adv", R.drawable.test_g001);
		topAdvList.add(map);

		map = new HashMap<String, Integer>();
		map.put("adv", R.drawable.test_g002);
		topAdvList.add(map);

		
		
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		scrollPointContainer = (LinearLayout) findViewById(R.id.scroll_point_container);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		 swidth=wm.getDefaultDisplay().getWidth();
		 sheight=wm.getDefaultDisplay().getHeight();
		 
		 
		
		
		ViewGroup.LayoutParams params=viewPager.getLayoutParams();
		 int wd=swidth;
		// The banner height is 3/8 of the screen width; for example, a 720 px wide screen gives a
		// 270 px tall banner.
		params.height=wd*3/8;
		params.width=wd;
		viewPager.setLayoutParams(params);
		RelativeLayout vprl=(RelativeLayout) findViewById(R.id.viewpager_container);
		// The same LayoutParams object is given to the container, so the container and the pager
		// get the same width and height.
		vprl.setLayoutParams(params);
		
		viewPagerViews = new ArrayList<View>();
		// The list must exist before setAdv, because setAdv adds one ImageView per advert to it.
		setAdv(topAdvList);
		
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// One bundle serves each web tile, which passes its target address to GameActivity under
		// the key "url".
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.main_rl_content_pserv:
				openActivity( VideoActivity.class);
				break;
			case R.id.main_rl_gac://查看更多（百度 webView地址）
				String pmUrl="https://lvyou.baidu.com";
				bundle.putString("url", pmUrl);
				openActivity(GameActivity.class,bundle);
			
			break;
			case R.id.main_rl_cag://百度 webView地址
				String cag="http://map.baidu.com/mobile/webapp/place/hotelzt/";
				bundle.putString("url", cag);
				openActivity(GameActivity.class,bundle);
				break;
			case R.id.main_rl_content_location:
				String gameUrl="http://h.4399.com/android/list_hot.htm";
				bundle.putString("url", gameUrl);
				openActivity(GameActivity.class,bundle);
				break;
			case R.id.main_rl_content_navigation://进入聊天室
				// The stored user is checked before any network work starts.
				loginChatRoom();
				break;
			case R.id.main_rl_content_mail:
				openActivity(ChooseTicketActivity.class);
				
				break;
			case R.id.main_ib_setting://打开菜单弹出框
				initTypePopupWindow();
				break;
			
		}
	}

	/**
	 * 关闭当前页面
	 * 
	 * @param v
	 */
	public void click_on_set(View v) {
		this.finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go to the double-press check; the superclass is not called, and false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * 退出程序：双击退出
	 */
	private void exitBy2Click() {
		// isExit is static, so it is shared across instances. The first press sets it and
		// schedules a reset after 2000 ms, and a second press inside that window finishes the
		// activity and ends the process with System.exit(0).
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "双击退出", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling after the single run stops the Timer's background thread.
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * A URI whose scheme starts with "file" is sent explicitly to the named browser activity; any
	 * other scheme is resolved implicitly through the VIEW action and the BROWSABLE category.
	 * FLAG_ACTIVITY_NEW_TASK allows the start from any Context, including one that is not an
	 * Activity.
	 */
	void startBrower2(Context context, Uri uri) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData( uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean explicitMode = false;
		String scheme = uri.getScheme();
		if (scheme != null && scheme.startsWith("file")) {
			explicitMode = true;
		}
		if (explicitMode) {
			intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
		} else {
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
		}
		context.startActivity(intent);
	}

	
	
	private void initTypePopupWindow(){
		//如果有登录，则显示注销，否则显示登录
		userName=sp.getString("USER_NAME", "");
		if(userName.length()>1){
			mMenuName[0]="账号注销";
		}else{
			mMenuName[0]="用户登录";
		}
		
 		mMenuView = LayoutInflater.from(this).inflate(R.layout.menu_popupwin_pic, null);
		
 		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// The popup is one third of the screen width, e.g. 360 px on a 1080 px display. It is
		// focusable, and together with the background drawable this lets a touch outside or the
		// back key dismiss it.
		setPw = new PopupWindow(mMenuView, width/3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setPw.setBackgroundDrawable(new BitmapDrawable());
		setPw.setAnimationStyle(R.style.ModePopupAnimation);
		mMenuListView = (ListView) mMenuView.findViewById(R.id.menu_pop_list);
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name is read again at click time, since it may have changed while the popup
				// was open.
				userName=sp.getString("USER_NAME", "");
				// The popup is closed before acting, so it does not stay over the next screen.
				setPw.dismiss();
				switch (position) {
					case 0://登录/注销
						if(userName.length()>1){
							logout();
						}else{
							openActivity(LoginActivity.class);
						}
						break;
						
					case 1://修改密码
						if(userName.length()>1){
							openActivity(ModpasswordActivity.class);
						}else{
							Toast.makeText(mContext, "登录后才可以修改密码", Toast.LENGTH_LONG).show();
							goLogin("ModpasswordActivity");
						}
						break;
						
					case 2://联系客服
						OfenMethod.cllPhone(MainPTActivity.this, "4000-000-000");
						break;
						
					case 3://关于我们
						String versionStr="2.3.6";
						try {
							// If the lookup throws, the literal version string set just above is
							// shown instead.
							versionStr = OfenMethod.getAppVersionName(mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(mContext, "当前版本为 "+versionStr, Toast.LENGTH_LONG).show();
						break;
						
					case 4://个人资料
						if(userName.length()>1){
							openActivity(PersonInformActivity.class);
						}else{
							Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
							goLogin("PersonInformActivity");
						}
						break;
						
					default:
						break;
					}
			}
		});
		
		// The adapter gets the current menu labels and the drawCh icon ids.
		MenuPopPicAdapter adapter = new MenuPopPicAdapter(this, mMenuName, drawCh);
		mMenuListView.setAdapter(adapter);
		if (setPw == null) {
			DisplayMetrics metric2 = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric2);
			int width2 = metric.widthPixels;
			setPw = new PopupWindow(mMenuView, width2/3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			setPw.setBackgroundDrawable(new BitmapDrawable());
			setPw.setAnimationStyle(R.style.ModePopupAnimation);
		}
		if (setPw.isShowing()) {
			setPw.dismiss();
		} else {
			// The popup drops down from the settings button, offset 10 px right and 30 px down.
			setPw.showAsDropDown(ibSet, 10, 30);//这里控制Popupwindow的显示位置
		}
	}
	
	/**
	 *登录带返回参数
	*/
	private void goLogin(String wh){
		// The tag under "handleWh" names the feature that asked for login: "ModpasswordActivity",
		// "PersonInformActivity" or "chartRoom".
		Bundle bundle = new Bundle();
		bundle.putString("handleWh", wh);
		openActivity(LoginActivity.class, bundle);
	}
	
	/**
	 *注销
	*/
	private void logout(){
		// These lines clear the three values that the login checks read, with a synchronous commit
		// for each. An empty USER_NAME makes later length > 1 checks fail, so the menu shows login
		// again.
		sp.edit().putString("TOKEN", "").commit();
		sp.edit().putString("USER_NAME", "").commit();
		sp.edit().putString("USER_PW","").commit();
		openActivity(LoginActivity.class);
	}
	
	private int[] drawCh={
			R.drawable.loading_1,
			R.drawable.loading_1,
			R.drawable.loading_1
	};
	
	
	/**
	// 设置 轮播的 图片
	 * @param advList：广告图片资源列表
	 */
	private void setAdv(ArrayList<HashMap<String, Integer>> advList) {
		// An empty list builds no pages and dots and starts no timer loop.
		if (advList.size() != 0) {
			int lon = advList.size();
			circles = new ImageView[lon];
			

			for (int i = 0; i < lon; i++) {
				HashMap<String, Integer> map = advList.get(i);
				final ImageView iv = new ImageView(mContext);
				
				// Each image is sized to the screen width by 160 px and center-cropped.
				final LinearLayout.LayoutParams ltp=new LinearLayout.LayoutParams(swidth, 160);
				
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(ltp);
				iv.setImageResource(map.get("adv"));
				// The tag records the advert's index in the list.
				iv.setTag(i);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				
				viewPagerViews.add(iv);

				RelativeLayout pointLayout = new RelativeLayout(mContext);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pointLayout.setLayoutParams(rl);

				final ImageView circle = new ImageView(mContext);
				
				// Each dot is 20×20 px with a 15 px left margin.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(20, 20);
				lp.setMargins(15, 0, 0, 0);
				circle.setLayoutParams(lp);

				circles[i] = circle;

				// 默认选中第一张图片
				if (i == 0) {
					// The first dot starts highlighted because the pager opens on page 0.
					circles[i].setBackgroundResource(R.drawable.ic_focus_select);
				} else {
					circles[i].setBackgroundResource(R.drawable.ic_focus);
				}
				
				pointLayout.addView(circle);
				
				// Dots are added in the same order as the pages, so dot i matches page i.
				scrollPointContainer.addView(pointLayout);
			}
			
			viewPagerAdapter = new ViewPagerAdapter(viewPagerViews);
			viewPager.setAdapter(viewPagerAdapter);
			viewPager.setOnPageChangeListener(new pageChangeListener(circles));
			// The loop is submitted before shutdown; the reverse order would reject the task.
			es.submit(new TimerRunnable());
			es.shutdown();
		} else {
			Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps the dot highlight and the shared page counter pageIn in step with the pager, whether
	 * pages change by swipe or by the timer.
	 */
	private class pageChangeListener implements ViewPager.OnPageChangeListener {
		private ImageView[] imageViews;

		public pageChangeListener(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// The position of the leftmost visible page goes into pageIn, so after a swipe the
			// timer loop carries on from the page the user reached.
			pageIn=arg0;

		}

		public void onPageSelected(int arg0) {
			// The modulo keeps the index within the dot array. For example, with two dots and arg0
			// = 1, temIn = 1, so dot 1 is highlighted and dot 0 is reset.
			int temIn=arg0%imageViews.length;		
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[temIn].setBackgroundResource(R.drawable.ic_focus_select);
				if (temIn != i) {
					imageViews[i].setBackgroundResource(R.drawable.ic_focus);
				}
			}
		}
	}

	// /定时器（每隔3秒跳转到下一页）
	private class TimerRunnable implements Runnable {
		public void run() {
			// Each pass posts the current pageIn, sleeps 3 s, then adds one. With two images, the
			// pages shown go 0, 1, then counter 2 % 2 = 0 wraps back. If the sleep is interrupted,
			// that pass skips the increment and the loop continues.
			while (flag) {
				Message msg = pagerHandler.obtainMessage();
				msg.arg1 = pageIn;
				msg.what = 1;
				pagerHandler.sendMessage(msg);
				try {
					Thread.sleep(3000);
					pageIn = pageIn + 1;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * volatile lets the executor thread see the false written by onDestroy on the UI thread.
	 */
	volatile boolean flag=true;

	int type=1;
	

	/**
	 *登录IM,并得到信息
	*/
	public void loginChatRoom() {
		userName = sp.getString("USER_NAME", "");
		password = sp.getString("USER_PW", "");
		
		// An empty stored name sends the user to login with the tag "chartRoom" instead of
		// fetching room data.
		if(TextUtils.equals(userName, "")){
			disPlay("请先登录！");
			goLogin("chartRoom");
		}else{
			getRoomData();
		}
	}
	

	/**
	 *获取IM群信息
	 */
	@SuppressLint("HandlerLeak") private void getRoomData() {
		// The progress dialog shown here is dismissed by the handler on failure or after the IM
		// login result.
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
					String s = userName;
					String s2 = getMyUUID();
					String sd = OfenMethod.SHA1(password);
				
					String urlPath = BasicString.baseUrl + "modules/ChatRoom/Action/ChatRoomAction.php";
					Message msg = handler.obtainMessage();
					String returnStr = "";
					HashMap<String, String> params = new HashMap<String, String>();
					// The request carries only the method name. If sendPost throws, returnStr
					// stays "", which the handler treats as a failed connection.
					params.put("method", "GetChatRoomInfo");
					try {
						returnStr = HtttpPostMethod.sendPost(urlPath, params, mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.what = GET_ROOM_DATA;
					msg.obj = returnStr;
					msg.sendToTarget();
			};
		}).start();
	}
	/**
	 * The value 1 is shared with the banner's message code, but the two are posted to different
	 * Handlers, so they do not clash.
	 */
	protected final static int GET_ROOM_DATA = 1;

 	/**
 	 * Created on the UI thread, so both cases run there and may touch views and show Toasts.
 	 */
 	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 聊天室信息返回
                case GET_ROOM_DATA:
                	String returnStr = msg.obj.toString();
            		// A reply shorter than three characters, including the "" left by a failed
            		// request, is reported as a connection failure.
            		if(returnStr.length()<3){
            			disPlay("连接失败！");
            			dissProgressDialog();
            			break;
            		}
                	try {
                		HashMap<String, Object> dataMap=JsonTool.parseJson(returnStr);
    					// The reply must be a JSON object with a "Result" object; its Token,
    					// ChatRoomName and ChatRoomPassword go into static fields. String.valueOf
    					// turns a missing key into the text "null", and a missing "Result" throws,
    					// which the catch reports as a failure.
    					HashMap<String, Object> dataMapResult=(HashMap<String, Object>) dataMap.get("Result");
						GlobalVariable.glToken = String.valueOf(dataMapResult.get("Token"));
						ChatRoomMessage.ChatRoomName = String.valueOf(dataMapResult.get("ChatRoomName"));
						ChatRoomMessage.ChatRoomPassword = String.valueOf(dataMapResult.get("ChatRoomPassword"));
						ChatRoomMessage.ChatRoomService = mContext.getString(R.string.xmpp_service_name);
	                	// IMLogin runs only after the room fields are filled; the dialog stays
	                	// open until the IM_LOGIN reply arrives.
	                	IMLogin();
					} catch (Exception e) {
						e.printStackTrace();
						disPlay("连接失败！");
						dissProgressDialog();
					}
                	
                	break;
                	
                case IM_LOGIN:
                	// Status codes set by the IMLogin thread: 0 success, 3 bad credentials, 4
                	// server unavailable, 5 any other error.
                	int IM_STATUS = msg.arg1;
                	dissProgressDialog();
                	switch (IM_STATUS) {
                	case 0 /* success */:
                		// The config filled in by IMLogin is saved to "eim_login_set" before the
                		// three services are started.
                		saveLoginConfig(loginConfig);
                		Intent chatServer = new Intent(mContext, IMChatService.class);
                		mContext.startService(chatServer);//开启聊天消息监听
                		Intent reConnectService = new Intent(mContext, ReConnectService.class);
                		mContext.startService(reConnectService);//开启重连服务
                		Intent imSystemMsgService = new Intent(mContext, IMSystemMsgService.class);
                		mContext.startService(imSystemMsgService);//开启获取系统消息
                		
                		//跳转到聊天室页面
                		openChatRoom("");
                		break;

                	case 3 /* invalid username/password */:
                		// 登录失败
                		Toast.makeText(mContext,mContext.getResources().getString(R.string.message_invalid_username_password),Toast.LENGTH_SHORT).show();
                		break;
                	case 4 /* server unavailable */:
                		// 登录失败,无网络
                		Toast.makeText(mContext,mContext.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT).show();
                		break;
                	case 5 /* unrecoverable error */:
                		// 登录失败，未知错误
                		Toast.makeText(mContext,mContext.getResources().getString(R.string.unrecoverable_error),Toast.LENGTH_SHORT).show();
                		break;
                	default:
                		break;
                	}
                	break;
            }
        };
    };
    
    /**
     * The value 10 differs from GET_ROOM_DATA, so both message kinds can share one handler.
     */
    protected final static int IM_LOGIN = 10;
    /**
     * Builds a UUID from hash codes: the high 64 bits come from the Android ID hash, and the low
     * 64 bits from the device-id hash in the upper 32 bits ORed with the SIM-serial hash.
     * Prefixing "" turns a null value into the text "null", so hashCode cannot throw.
     */
    private String getMyUUID() {
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber(); 
        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        return uniqueId;
        }

    private void IMLogin() {
    	final String imPhone = sp.getString("USER_NAME","13800000000");
    	// The stored password is hashed with the SHA1 helper, and that same hash is used for the
    	// login and saved in the config; the default values apply only when the keys are absent.
    	final String imPassword = OfenMethod.SHA1(sp.getString("USER_PW", "123456"));
    	loginConfig = getLoginConfig();
    	loginConfig.setPassword(imPassword);
    	loginConfig.setUsername(imPhone);
    	// 登录 辅助用户
    	XmppConnectionManager.getInstance().init(loginConfig);
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			XMPPConnection connection;
    			Message message;
    			try {
    				connection = XmppConnectionManager.getInstance().getConnection();
    				// The order is connect, then login, then an available presence; login needs an
    				// open connection, and the presence after login marks the user online.
    				connection.connect();
    				connection.login(imPhone, imPassword);
    				connection.sendPacket(new Presence(Presence.Type.available));
    				loginConfig.setUsername(imPhone);
    				loginConfig.setPassword(imPassword);
    				loginConfig.setOnline(true);
    				message = handler.obtainMessage(IM_LOGIN, 0, 0);	// sucessful
    			} catch (Exception xee) {
    				if (xee instanceof XMPPException) {
    					XMPPException xe = (XMPPException) xee;
    					XMPPError error = xe.getXMPPError();
    					int errorCode = 0;
    					if (error != null) {
    						errorCode = error.getCode();
    					}
    					// XMPP error codes 401 and 403 both map to status 3. Any other code, or no
    					// error object (code 0), maps to 4; exceptions that are not XMPP
    					// exceptions map to 5.
    					if (errorCode == 401) {
    						// 用户名或密码错误
    						message = handler.obtainMessage(IM_LOGIN, 3, 0);
    					} else if(errorCode == 403){
    						// 用户名或密码错误
    						message = handler.obtainMessage(IM_LOGIN, 3, 0);
    					}else {
    						// 服务不可用
    						message = handler.obtainMessage(IM_LOGIN, 4, 0);
    					}
    				} else {
    					// 未知错误
    					message = handler.obtainMessage(IM_LOGIN, 5, 0);
    				}
    			}
    			// Every path above assigns message, so exactly one result is posted to the
    			// handler.
    			message.sendToTarget();
    		}
    	}).start();
    }
	
	LoginConfig loginConfig;

	@Override
	protected void onDestroy() {
		// Clearing flag ends the banner loop after its current sleep.
		flag = false;
		super.onDestroy();
	}

	 /**
	 *得到配置
	* @return 
	*/
	public LoginConfig getLoginConfig() {
		// Mode 0 is MODE_PRIVATE. Any key that is absent falls back to a resource value or a
		// literal default, and isFirstStart defaults to true.
		SharedPreferences preferences = getSharedPreferences("eim_login_set", 0);
		LoginConfig loginConfig = new LoginConfig();
		loginConfig.setXmppHost(preferences.getString("xmpp_host",getResources().getString(R.string.xmpp_host)));
		loginConfig.setXmppPort(preferences.getInt("xmpp_port",getResources().getInteger(R.integer.xmpp_port)));
		loginConfig.setUsername(preferences.getString("username", null));
		loginConfig.setPassword(preferences.getString("password", null));
		loginConfig.setXmppServiceName(preferences.getString("xmpp_service_name", "conference.127.0.0.1"));
		
		loginConfig.setAutoLogin(preferences.getBoolean("isAutoLogin",
				getResources().getBoolean(R.bool.is_autologin)));
		loginConfig.setNovisible(preferences.getBoolean("isNovisible",
				getResources().getBoolean(R.bool.is_novisible)));
		loginConfig.setRemember(preferences.getBoolean("isRemember", getResources().getBoolean(R.bool.is_remember)));
		loginConfig.setFirstStart(preferences.getBoolean("isFirstStart", true));
		return loginConfig;
	}
	 /**
	 *保存设置
	* @param loginConfig 
	*/
	public void saveLoginConfig(LoginConfig loginConfig) {
		// Each setting is written and committed in its own edit, synchronously, before the
		// services are started.
		SharedPreferences preferences = getSharedPreferences("eim_login_set",0);
		preferences.edit()
				.putString("xmpp_host", loginConfig.getXmppHost())
				.commit();
		preferences.edit()
				.putInt("xmpp_port",loginConfig.getXmppPort()).commit();
		preferences.edit()
				.putString("xmpp_service_name",loginConfig.getXmppServiceName())
				.commit();
		preferences.edit()
				.putString("username", loginConfig.getUsername()).commit();
		preferences.edit()
				.putString("password", loginConfig.getPassword()).commit();
		preferences.edit()
				.putBoolean("isAutoLogin", loginConfig.isAutoLogin())
				.commit();
		preferences.edit()
				.putBoolean("isNovisible", loginConfig.isNovisible())
				.commit();
		preferences.edit()
				.putBoolean("isRemember", loginConfig.isRemember()).commit();
		preferences.edit().putBoolean("is_online", loginConfig.isOnline())
				.commit();
		preferences.edit().putBoolean("isFirstStart",
				loginConfig.isFirstStart()).commit();
	}
	 /**
	 *跳转到聊天室页面
	 * @param Nickname
	 */
	private void openChatRoom(String Nickname) {
		try {
			String serviceName = ChatRoomMessage.ChatRoomService;
			// The address is the stored user name joined to the service name with "@"; for
			// example, user "u1" and service "svc" give "u1@svc".
			String to = userName+"@"+serviceName;
			Intent chat = new Intent(mContext,ChatRoomActivity.class);
			chat.putExtra("to", to);
			chat.putExtra("userName", userName);
			mContext.startActivity(chat);
			// The dialog is dismissed only after the chat activity has started; any exception is
			// logged.
			dissProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

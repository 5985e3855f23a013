/*
 * Runs the main screen. A bottom RadioGroup swaps four tab fragments inside one FrameLayout, and a
 * side drawer shows a header and menu that follow the login state kept in MyApplication. initTab
 * puts the first tab in place and records it as currentFragment. Every later tab change goes from
 * onCheckedChanged to a clickTabNLayout method, which creates that tab's fragment on first use and
 * hands it to addOrShowFragment. Fragments are hidden rather than removed, so each keeps its state
 * once added. The drawer header is rebuilt each time the drawer opens, and the menu items open
 * other screens or log out, some of them only when logged in.
 */
package com.welrotix.googgossip.UV;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotix.googgossip.Fragment.Home1Fragment;
import com.welrotix.googgossip.Fragment.Home2Fragment;
import com.welrotix.googgossip.Fragment.Home3Fragment;
import com.welrotix.googgossip.Fragment.Home4Fragment;
import com.welrotix.googgossip.R;
import com.welrotix.googgossip.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class HomeActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private MyApplication myApplication = null;//全局类
	
	private RadioGroup home_tab_menu;//底部tab导航
	private FrameLayout home_main_content;//mian内容区
	public DrawerLayout dl;//侧拉菜单
	/**菜单里的个人信息*/
	private TextView textView_user_name;//明子
	private TextView textView_user_signature;//个性签名
	private ImageView imageView_user_hand;//用户头像
	/**菜单选项*/
	private LinearLayout menu_keep;//我的收藏
	private LinearLayout menu_repse;//我的评论
	private LinearLayout menu_set;//设置
	private LinearLayout menu_out;//退出
	/**
	 * Image settings built in initUI and used only for the avatar load in onDrawerOpened. Every
	 * placeholder (while loading, for an empty address and on failure) is the same default
	 * user_hand picture, and loaded images are cached in memory and on disk and drawn with rounded
	 * corners.
	 */
	private DisplayImageOptions options;
	/**显示是否登录*/
	private TextView menu_text_islogin;

	private Fragment home1Fragment, home2Fragment, home3Fragment,
			home4Fragment;// 首页的四个fragment
	/**
	 * The tab fragment now on screen. addOrShowFragment hides it before showing another, so it
	 * must already be set before the first tab change; initTab sets it in onCreate.
	 */
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments live only in the fields below, which a recreate (rotation) starts
		// empty, so the fragment manager must not bring back the old ones: initTab adds a fresh
		// first tab, and the RadioGroup's restored check reselects the tab that was shown.
		super.onCreate(null);
		setContentView(R.layout.activity_home);
		initUI();
		initDrawerLayout();
		initTab();
	}
	
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		myApplication = (MyApplication) getApplication();
		dl = (DrawerLayout)findViewById(R.id.drawer_layout);
		/**菜单选项设置*/
		menu_keep = (LinearLayout)findViewById(R.id.menu_keep);
		menu_keep.setOnClickListener(this);
		menu_repse = (LinearLayout)findViewById(R.id.menu_repse);
		menu_repse.setOnClickListener(this);
		menu_set = (LinearLayout)findViewById(R.id.menu_set);
		menu_set.setOnClickListener(this);
		menu_out = (LinearLayout)findViewById(R.id.menu_out);
		menu_out.setOnClickListener(this);
		
		home_main_content = (FrameLayout) findViewById(R.id.home_main_content);
		home_tab_menu = (RadioGroup) findViewById(R.id.home_tab_menu);
		home_tab_menu.setOnCheckedChangeListener(this);
		menu_text_islogin = (TextView)findViewById(R.id.menu_text_islogin);
		imageView_user_hand = (ImageView)findViewById(R.id.imageView_user_hand);
		textView_user_name = (TextView)findViewById(R.id.textView_user_name);
		textView_user_signature = (TextView)findViewById(R.id.textView_user_signature);
		
		/**图片配置*/
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_hand) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.user_hand)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.user_hand) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
			.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
			.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
			.displayer(new RoundedBitmapDisplayer(110))// 设置成圆角图片
		.build();// 构建完成
	}
	
	
	@Override
	protected void onDestroy() {
		// ImageLoader is a process-wide singleton, so this empties the memory cache for every
		// screen, not only this avatar. The disk cache enabled in options is left as it is.
		super.onDestroy();
		/**清除内存中的缓存*/
		ImageLoader.getInstance().getMemoryCache().clear();
	}
	
	
	/**
	 * 初始化侧拉菜单
	 */
	private void initDrawerLayout() {
		// Only onDrawerOpened does any work. Because the header is rebuilt from MyApplication on
		// every open, a login or logout made in another screen shows up the next time the drawer
		// is pulled out.
		dl.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int arg0) {
				
			}
			
			@Override
			public void onDrawerSlide(View arg0, float arg1) {
				
			}
			
			// When logged in, getRoodData().getData() supplies the avatar and the name. A null
			// avatar falls back to the bundled user_hand picture; otherwise ImageLoader fetches
			// the avatar with options. The signature line is blanked in both branches, and
			// menu_text_islogin shows the log-out text when logged in and the log-in text
			// otherwise.
			@Override
			public void onDrawerOpened(View arg0) {
				/**此方法触发侧滑菜单被打开后的方法*/
				if(myApplication.isLogin()){
					/**设置用户头像*/
					if(myApplication.getRoodData().getData().getAvatar() == null){
						/**当用户没有头像时，则使用默认头像*/
						imageView_user_hand.setImageDrawable(getResources().getDrawable(R.drawable.user_hand));
					}else{
						/**显示用户自己的头像*/
						ImageLoader.getInstance().displayImage(myApplication.getRoodData().getData().getAvatar(), imageView_user_hand, options);
					}
					/**设置用户名*/
					textView_user_name.setText(myApplication.getRoodData().getData().getName());
					/**设置用户签名*/
					textView_user_signature.setText("");
					/**修改登录或者未登录*/
					menu_text_islogin.setText(getString(R.string.home_activity_drawerlay_menu_outlogin));
				}else{
					/**使用默认头像*/
					imageView_user_hand.setImageDrawable(getResources().getDrawable(R.drawable.user_hand));
					/**设置用户名为未登录*/
					textView_user_name.setText("未登录");
					/**设置用户签名为空*/
					textView_user_signature.setText("");
					/**修改登录或者未登录*/
					menu_text_islogin.setText(getString(R.string.home_activity_drawerlay_menu_login));
				}
			}
			
			@Override
			public void onDrawerClosed(View arg0) {
				
			}
		});
	}
	
	
	/**
	 * 初始化Tab事件
	 */
	private void initTab(){
		if (home1Fragment == null) {
			home1Fragment = new Home1Fragment();
		}
		// Adds the first tab only if it is not already attached, and makes it currentFragment.
		if(!home1Fragment.isAdded()){
			getSupportFragmentManager().beginTransaction()
			.add(R.id.home_main_content, home1Fragment)
			.commit();
			currentFragment = home1Fragment;
		}
	}
	
	
	/**
	 * 实现页面的切换
	 * 
	 * @param transaction
	 * @param fragment
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// The transition is set before the early return. When the chosen tab is already current,
		// the transaction is simply never committed, so nothing on screen changes.
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		if (currentFragment == fragment)
			return;

		// Hiding instead of replacing keeps each tab's fragment and view alive. A fragment is
		// added to home_main_content once and only shown on later visits. Example: tab 1 is
		// current and tab 2 is chosen for the first time, so tab 1 is hidden and tab 2 is added;
		// choosing tab 1 again hides tab 2 and shows tab 1.
		if (!fragment.isAdded()) { // 如果fragment还没有added
			transaction.hide(currentFragment)
					.add(R.id.home_main_content, fragment).commit();
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}
		// Set after the commit so the next switch hides this fragment.
		currentFragment = fragment;
	}
	
	/**
	 * 首页
	 */
	private void clickTab1Layout() {
		// Each clickTabN method has this shape: create the tab's fragment lazily on its first
		// selection, then pass a freshly begun transaction to addOrShowFragment, because a
		// committed FragmentTransaction cannot be committed again.
		if (home1Fragment == null) {
			home1Fragment = new Home1Fragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				home1Fragment);
	}
	
	/**
	 * 第二个tab页面
	 */
	private void clickTab2Layout(){
		if(home2Fragment == null){
			home2Fragment = new Home2Fragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(), home2Fragment);
	}
	
	/**
	 * 第三个tab页面
	 */
	private void clickTab3Layout(){
		if(home3Fragment == null){
			home3Fragment = new Home3Fragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(), home3Fragment);
	}
	
	/**
	 * 第四个tab页面
	 */
	private void clickTab4Layout(){
		if(home4Fragment == null){
			home4Fragment = new Home4Fragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(), home4Fragment);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids not listed here fall to default, and the current tab stays as it is.
		switch (checkedId) {
		case R.id.radioButton1:
			clickTab1Layout();
			break;
		case R.id.radioButton2:
			clickTab2Layout();
			break;
		case R.id.radioButton3:
			clickTab3Layout();
			break;
		case R.id.radioButton4:
			clickTab4Layout();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * only warn, since the current time is far more than 2000 ms past it.
	 */
	private long exitTime = 0;// 定义退出时间

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back works as a double press. The first press, or any press more than 2000 ms after the
		// last warning, shows toast_exit and records the time; a second press within 2000 ms ends
		// the app. Example: a warning at t=10000 and another press at 11500 gives 1500, which is
		// not above 2000, so the app exits; a press at 12500 instead warns again. The key is
		// consumed in both cases.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			/**两秒内再次按返回键则退出程序*/
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_exit), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// System.exit ends the whole process, so any other activities in the task and the
				// state held in MyApplication go with it.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Favorites and comments need a login. Without one, only toast_login is shown and the
		// drawer stays open. Settings opens whether or not the user is logged in.
		case R.id.menu_keep:
			if(myApplication.isLogin()){
				/**跳转到我的收藏*/
				startActivity(new Intent(HomeActivity.this, KeepActivity.class));
				dl.closeDrawer(Gravity.START);
			}else{
				Toast.makeText(HomeActivity.this, getString(R.string.toast_login), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_repse:
			if(myApplication.isLogin()){
				/**跳转到我的评论*/
				startActivity(new Intent(HomeActivity.this, RepseActivity.class));
				dl.closeDrawer(Gravity.START);
			}else{
				Toast.makeText(HomeActivity.this, getString(R.string.toast_login), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_set:
				/**跳转到设置*/
				startActivity(new Intent(HomeActivity.this, SettingActivity.class));
				dl.closeDrawer(Gravity.START);
			break;
		// When logged in, the flag is cleared in MyApplication and the header is reset here
		// directly, because onDrawerOpened only refreshes it on the next open; the drawer stays
		// open. When logged out, the same item opens LoginActivity, whose success path sets the
		// state the drawer reads.
		case R.id.menu_out:
			if(myApplication.isLogin()){
				/**退出登录*/
				myApplication.setLogin(false);//设置用户为未登录
				/**使用默认头像*/
				imageView_user_hand.setImageDrawable(getResources().getDrawable(R.drawable.user_hand));
				/**设置用户名为未登录*/
				textView_user_name.setText("未登录");
				/**设置用户签名为空*/
				textView_user_signature.setText("");
				/**修改登录或者未登录*/
				menu_text_islogin.setText(getString(R.string.home_activity_drawerlay_menu_login));
				Toast.makeText(HomeActivity.this, getString(R.string.toast_out_login_success), Toast.LENGTH_SHORT).show();
			}else{
				/**跳转到登录*/
				startActivity(new Intent(HomeActivity.this, LoginActivity.class));
				dl.closeDrawer(Gravity.START);
			}
			break;

		default:
			break;
		}
	}

}

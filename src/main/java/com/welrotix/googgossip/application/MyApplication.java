/*
 * Application object that initialises the shared ImageLoader at startup and holds the session in
 * three plain fields.
 */
package com.welrotix.googgossip.application;

import android.app.Application;

import com.welrotix.googgossip.data.bean.RoodLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局类：登录状态只保存在内存中，退出程序后需要重新登录
 */
public class MyApplication extends Application {
	/**
	 * The login flag, the token and the RoodLogin are set separately, with no link between them,
	 * so logging in or out must update all three together. On each process start, login is false
	 * and the other two are null.
	 */
	private boolean login = false;
	private String token;
	private RoodLogin roodData;

	@Override
	public void onCreate() {
		super.onCreate();
		// 各界面的 displayImage 都依赖已初始化的 ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public RoodLogin getRoodData() {
		return roodData;
	}

	public void setRoodData(RoodLogin roodData) {
		this.roodData = roodData;
	}
}

package com.norvonor.firefox;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class OtcApplication extends Application {

	private static OtcApplication instance;

	public static DisplayImageOptions displayOptions;

	public static OtcApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(displayOptions).build());
	}
}

/*
 * Sets up app-wide state at process start. It stores itself for static access and configures
 * Universal Image Loader to cache in memory and to download through ApiClient.
 */
package com.norvonor.firefox;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.norvonor.firefox.api.ApiClient;

import java.io.IOException;
import java.io.InputStream;

public class OtcApplication extends Application {

	private static OtcApplication instance;

	public static DisplayImageOptions displayOptions;

	public static OtcApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run; AccountManager2 reaches its
		// preferences through it.
		instance = this;
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(displayOptions)
				// images from the API (the captcha) go through the API client, its base URL and cookies
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						// The extra argument is ignored, and a non-2xx status reaches the loader
						// as the IOException from openStream.
						return ApiClient.openStream(imageUri);
					}
				}).build());
	}
}

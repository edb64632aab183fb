package com.norvonor.firefox.http.util;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;

public class ImageSizeUtils {

	/**
	 * Reads only the header. With inJustDecodeBounds no pixels are allocated, and both sizes come
	 * back as -1 if decoding fails. The stream is left consumed.
	 */
	public static ImageSize decodeSize(InputStream data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(data, null, opts);
		return new ImageSize(opts.outWidth, opts.outHeight);
	}

	/**
	 * Returns 1 unless the source is larger than the target in both dimensions; otherwise it
	 * returns the larger rounded ratio. For example, 4000x3000 into 1000x1000 gives max(4, 3) = 4.
	 * The result need not be a power of two.
	 */
	public static int calculateInSampleSize(
			ImageSize source, ImageSize target) {
		int inSampleSize = 1;
		int sw = source.width;
		int sh = source.height;
		int tw = target.width;
		int th = target.height;
		if (sw > tw && sh > th) {
			// Calculate ratios of width and height
			final int widthRatio = Math.round((float) sw / (float) tw);
			final int heightRatio = Math.round((float) sh / (float) th);

			inSampleSize = Math.max(widthRatio, heightRatio);
		}
		return inSampleSize;
	}

	/**
	 * Computes the size of a view, falling back to its max size and then to the screen size.
	 *
	 * @param imageAware the view to measure
	 * @return {@link ImageSize image size} of the view
	 */
	public static ImageSize getImageSize(View imageAware) {
		ImageSize imageSize = new ImageSize();
		imageSize.width = getViewWidth(imageAware);
		imageSize.height = getViewHeight(imageAware);
		return imageSize;
	}

	/**
	 * Fallback order: the laid-out height unless WRAP_CONTENT, then a positive layout height
	 * (MATCH_PARENT and WRAP_CONTENT are negative), then mMaxHeight, then the screen height. A
	 * null view gives 0.
	 */
	private static int getViewHeight(View view) {
		int height = 0;
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = view.getHeight();
			}

			// Get actual image height
			if (height <= 0 && params != null) height = params.height;

			// Get max image height (from configuration parameter)
			if (height <= 0) height = readImageViewField(view, "mMaxHeight");

			// Check on maximum screen height
			if (height <= 0) {
				DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
				height = displayMetrics.heightPixels;
			}
		}
		return height;
	}

	/**
	 * Uses the same fallback order as getViewHeight, applied to width.
	 */
	private static int getViewWidth(View view) {
		int width = 0;
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
				width = view.getWidth();
			}

			// Get actual image width
			if (width <= 0 && params != null) width = params.width;

			// Get max image width (from configuration parameter)
			if (width <= 0) width = readImageViewField(view, "mMaxWidth");

			// Check on maximum screen width
			if (width <= 0) {
				DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
				width = displayMetrics.widthPixels;
			}
		}
		return width;
	}

	/**
	 * Only values strictly between 0 and Integer.MAX_VALUE count. A missing field, a non-ImageView
	 * argument or any reflection failure yields 0.
	 */
	private static int readImageViewField(Object imageView, String fieldName) {
		int fieldValue = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldVal = field.getInt(imageView);
			if (fieldVal > 0 && fieldVal < Integer.MAX_VALUE) {
				fieldValue = fieldVal;
			}
		} catch (Exception e) {
		}
		return fieldValue;
	}


	/**
	 * This is a image size value which presents the width and height of a image or a view.
	 */
	public static class ImageSize {
		/**
		 * The width of a image or a view.
		 */
		int width;
		/**
		 * The height of a image or a view.
		 */
		int height;

		public ImageSize() {
		}

		/**
		 * Construct a image size object with width and height.
		 */
		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			return "ImageSize{" +
					"width=" + width +
					", height=" + height +
					'}';
		}
	}
}

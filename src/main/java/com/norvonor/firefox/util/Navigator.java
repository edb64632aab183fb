/*
 * Builds explicit intents for app screens and starts them, copying an optional Bundle into the
 * intent's extras. Every plain-start variant ends in the three-argument startActivity. Both
 * for-result variants end in startActivityForResult, which takes no extras.
 */
package com.norvonor.firefox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Starts the app's screens; extras go in as the intent's own extras. */
public class Navigator {

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// A null bundle leaves the intent without extras instead of failing.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting an activity from a context that is not an Activity, such as the application,
		// needs FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the new screen in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		// There is no bundle parameter, so a screen started for a result gets no extras through
		// this class. The result returns to the activity's onActivityResult with this requestCode.
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	public static void startForResult(Activity activity, Class<?> cls, int requestCode) {
		startActivityForResult(activity, cls, requestCode);
	}

	public static void open(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void open(Context context, Class<?> cls, Bundle bundle) {
		startActivity(context, cls, bundle);
	}

	public static void start(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void openWithExtras(Context context, Class<?> cls, Bundle bundle) {
		startActivity(context, cls, bundle);
	}

	public static void startWithExtras(Context context, Class<?> cls, Bundle bundle) {
		startActivity(context, cls, bundle);
	}

	public static void startWithBundle(Context context, Class<?> cls, Bundle bundle) {
		startActivity(context, cls, bundle);
	}

	public static void startActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
		startActivity(context, cls, bundle);
	}
}

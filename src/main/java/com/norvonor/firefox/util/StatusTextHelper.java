package com.norvonor.firefox.util;

import android.content.res.Resources;
import android.widget.TextView;

import com.norvonor.firefox.trade.OrderStatus;

/** Shows an order status as the string resource of the same name. */
public class StatusTextHelper {

	public static void apply(TextView view, OrderStatus status) {
		Resources res = view.getResources();
		view.setText(res.getIdentifier(status.name(), "string", view.getContext().getPackageName()));
	}

	public static void setStatusText(TextView view, OrderStatus status) {
		apply(view, status);
	}
}

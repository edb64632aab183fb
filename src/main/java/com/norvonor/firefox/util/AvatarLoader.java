/*
 * Colours a TextView avatar with an oval background whose hue comes from the name's hash, so the
 * same name always gets the same colour, and sets white text; bind makes the same call.
 */
package com.norvonor.firefox.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/** Gives an initials avatar a round background whose colour follows the name. */
public class AvatarLoader {

	public static void load(String name, TextView head) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		// Masking the sign bit keeps the hue in 0..359; e.g. a hash of -1 becomes 2147483647,
		// which gives hue 127.
		circle.setColor(Color.HSVToColor(new float[]{(name.hashCode() & 0x7fffffff) % 360, 0.5f, 0.85f}));
		head.setBackgroundDrawable(circle);
		head.setTextColor(Color.WHITE);
	}

	public static void bind(String name, TextView head) {
		load(name, head);
	}
}

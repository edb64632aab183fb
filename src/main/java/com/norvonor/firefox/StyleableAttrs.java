package com.norvonor.firefox;

/** The styleable arrays that the custom views read, under the names they use. */
public final class StyleableAttrs {

	public static final class TitleViewStyleable {
		public static final int[] TitleView = R.styleable.TitleView;
	}
}

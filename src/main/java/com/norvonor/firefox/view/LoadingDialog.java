/*
 * A spinner dialog that shows one image animated with R.anim.progress_anim. Every constructor
 * calls setupView, which sets the layout, allows closing by the back key or by touching outside,
 * and starts the animation at once.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.norvonor.firefox.R;

public class LoadingDialog extends Dialog {

	  ImageView loadingImage;

	  public LoadingDialog(Context context) {
		    super(context, R.style.cart_dialog);
		    setupView();
		  }

	  public LoadingDialog(Context context, int themeResId) {
		    super(context, themeResId);
		    setupView();
		  }

	  public LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		    super(context, cancelable, cancelListener);
		    setupView();
		  }

	  private void setupView() {
		    setContentView(R.layout.dialog_loading);
		    this.setCanceledOnTouchOutside(true);
		    this.setCancelable(true);
		    loadingImage = (ImageView) findViewById(R.id.loading_loading);
		    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);
		    animation.setDuration(500);
		    animation.setInterpolator(new Interpolator() {
			      // Progress is snapped to twelfths: input 0.55 gives floor(6.6)/12 = 0.5. Over
			      // the 500 ms duration the image jumps in 12 steps of about 42 ms instead of
			      // turning smoothly.
			      private final int steps = 12;

			      @Override
			      public float getInterpolation(float input) {
			        return (float) Math.floor(input * steps) / steps;
			      }
			    });
		    loadingImage.startAnimation(animation);
		  }
	}

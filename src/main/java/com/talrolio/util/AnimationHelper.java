/*
 * Makes an endless, constant-speed spin of a view about its own center, one full turn every 800
 * ms; the three other factory names return the same kind of animation.
 */
package com.talrolio.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 刷新按钮的旋转动画
 */
public class AnimationHelper {
	public static Animation createAnimation() {
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	public static Animation getRefreshAnimation() {
		// Each call builds a new instance, so views started from separate calls never share one
		// animation object.
		return createAnimation();
	}

	public static Animation createReloadAnimation() {
		return createAnimation();
	}

	public static Animation getRotateAnimation() {
		return createAnimation();
	}
}

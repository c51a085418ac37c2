/*
 * Tells the scroller when its scroll animation ends, and it treats a cancel the same way as an
 * end. The view is held weakly, so a pending animation does not keep a discarded scroller alive.
 * The animator given at construction is the one passed back, not the callback's argument.
 */
package unnamed;

import android.animation.Animator;
import android.annotation.TargetApi;

import com.zalsavan.gtv.view.HorizColumnScroll;

import java.lang.ref.WeakReference;

@TargetApi(11)
public class ScrollAnimatorListener implements Animator.AnimatorListener {

	/**
	 * Cleared once the scroller is collected, after which callbacks do nothing.
	 */
	private final WeakReference<HorizColumnScroll> scrollRef;
	private final Animator animator;

	public ScrollAnimatorListener(HorizColumnScroll scroll, Animator anim) {
		this.scrollRef = new WeakReference<HorizColumnScroll>( scroll );
		this.animator = anim;
	}

	@Override
	public void onAnimationStart(android.animation.Animator animation) {
	}

	@Override
	public void onAnimationEnd(android.animation.Animator animation) {
		HorizColumnScroll scroll = scrollRef.get();
		if (scroll != null) {
			scroll.onScrollAnimationEnd(animator);
		}
	}

	@Override
	public void onAnimationCancel(android.animation.Animator animation) {
		HorizColumnScroll scroll = scrollRef.get();
		if (scroll != null) {
			scroll.onScrollAnimationEnd(animator);
		}
	}

	@Override
	public void onAnimationRepeat(android.animation.Animator animation) {
	}

}

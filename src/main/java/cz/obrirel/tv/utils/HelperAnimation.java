package cz.obrirel.tv.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import static android.animation.ValueAnimator.INFINITE;
import static android.animation.ValueAnimator.RESTART;
import static android.animation.ValueAnimator.REVERSE;

/**
 * Builds preconfigured ValueAnimators for rotation, shaking along an axis, and free-form value
 * animations delivered to a listener.
 */
public final class HelperAnimation {

	private static final String TAG = "___HelperAnimation";

	@NonNull
	public static ValueAnimator rotationAnim(@NonNull final View view) {
		return rotationAnim(view, INFINITE);
	}

	/**
	 * Generate anim for roatation views
	 *
	 * @param view        animated view
	 * @param repeatCount repeat count of anim
	 * @see HelperAnimation#generator(AnimatorUpdateListener, float, int)
	 */
	@NonNull
	public static ValueAnimator rotationAnim(@NonNull final View view, int repeatCount) {
		// Full turn from 0 to 360 degrees on the view's rotation property.
		return common(common(view), repeatCount, RESTART);
	}

	/**
	 * standard animation with options
	 *
	 * @param shake  shake percent
	 * @param type   use one of {@link IShakeType}
	 */
	@NonNull
	public static ValueAnimator shakeAnim(@NonNull final View view, @IShakeType String type, @FloatRange(from = 0f, to = 1f) final float shake) {
		return shakeAnim(view, type, shake, INFINITE);
	}

	/**
	 * standard animation with options
	 *
	 * @param shake       shake percent
	 * @param type        use one of {@link IShakeType}
	 * @param repeatCount repeat count of anim
	 */
	@NonNull
	public static ValueAnimator shakeAnim(@NonNull final View view, @IShakeType String type, @FloatRange(from = 0f, to = 1f) final float shake, int repeatCount) {
		// REVERSE repeat mode makes the view swing back and forth between -shake and +shake.
		return common(common(view, type, shake), repeatCount, REVERSE);
	}

	/**
	 * standard animation with options
	 *
	 * @param shakePx   shake with pixels
	 * @param type      use one of {@link IShakeType}
	 */
	@NonNull
	public static ValueAnimator shakeAnim(@NonNull final View view, @IShakeType String type, final int shakePx) {
		return shakeAnim(view, type, shakePx, INFINITE);
	}

	/**
	 * standard animation with options
	 *
	 * @param shakePx     shake with pixels
	 * @param type        use one of {@link IShakeType}
	 * @param repeatCount repeat count of anim
	 */
	@NonNull
	public static ValueAnimator shakeAnim(@NonNull final View view, @IShakeType String type, final int shakePx, int repeatCount) {
		return common(common(view, type, shakePx), repeatCount, REVERSE);
	}

	/**
	 * Generate animation with options
	 *
	 * @param shake     normalPos is translate by
	 * @see HelperAnimation#generator(AnimatorUpdateListener, float, int)
	 */
	@NonNull
	public static ValueAnimator generator(AnimatorUpdateListener listener, @FloatRange(from = 0f, to = 1f) float shake) {
		return generator(listener, shake, REVERSE);
	}

	/**
	 * Generate animation with options
	 *
	 * @param shake     normalPos is translate by
	 * @param mode      mode of repeating anim
	 * @see HelperAnimation#generator(AnimatorUpdateListener, float, int)
	 */
	@NonNull
	public static ValueAnimator generator(AnimatorUpdateListener listener, @FloatRange(from = 0f, to = 1f) float shake, int mode) {
		// The listener receives values from -shake to +shake, and the animation always repeats
		// indefinitely. Only the repeat mode can be chosen.
		return common(common(listener, ValueAnimator.ofFloat(-1 * shake, shake)), INFINITE, mode);
	}

	/**
	 * Generate animation with options
	 *
	 * @param shake     normalPos is translate by
	 * @see HelperAnimation#generator(AnimatorUpdateListener, float, int)
	 */
	@NonNull
	public static ValueAnimator generator(AnimatorUpdateListener listener, int shake) {
		return generator(listener, shake, REVERSE);
	}

	/**
	 * Generate animation with options
	 *
	 * @param shake     normalPos is translate by
	 * @param mode      mode of repeating anim
	 * @return standard
	 */
	@NonNull
	public static ValueAnimator generator(AnimatorUpdateListener listener, int shake, int mode) {
		return common(common(listener, ValueAnimator.ofInt(-1 * shake, shake)), INFINITE, mode);
	}

	@NonNull
	private static ObjectAnimator common(@NonNull final View view, @IShakeType String type, final float shake) {
		// ObjectAnimator resolves the setter from the property name at runtime, so type must name
		// a View property such as translationX.
		return ObjectAnimator.ofFloat(view, type, -1 * shake, shake);
	}

	@NonNull
	private static ObjectAnimator common(@NonNull final View view, @IShakeType String type, final int shake) {
		return ObjectAnimator.ofInt(view, type, -1 * shake, shake);
	}

	@NonNull
	private static ObjectAnimator common(@NonNull final View view) {
		return ObjectAnimator.ofFloat(view, IShakeType.rotation, 0, 360);
	}

	@NonNull
	private static <A extends ValueAnimator> A common(final AnimatorUpdateListener listener, @NonNull final A animator) {
		animator.addUpdateListener(listener);
		return animator;
	}

	@NonNull
	private static <A extends ValueAnimator> A common(@NonNull final A animator, int repeatCount, int mode) {
		animator.setRepeatCount(repeatCount);
		animator.setRepeatMode(mode);
		// Every animator built here runs 500 ms per cycle, whatever its repeat settings.
		animator.setDuration(500);
		// Maps the elapsed fraction 0..1 through sin(fraction × π/2), so progress eases out and
		// reaches 1 at the end of a cycle: a rotation ends at 360 degrees, a shake at its end value.
		animator.setInterpolator(HelperAnimation::interpolation);
		return animator;
	}

	/**
	 * sine interpolation of anim progress
	 */
	private static float interpolation(float input) {
		return (float) Math.sin(input * Math.PI / 2);
	}


	private static void deafCallback(@NonNull final ValueAnimator animator) {
	}

	/**
	 * update callback for anim
	 */
	public interface IHelperAnimator {

		void event();
	}

	/**
	 * Anim shaking type
	 */
	@StringDef(value = {
			IShakeType.rotation, IShakeType.yAxis, IShakeType.xAxis
	})
	public @interface IShakeType {

		// These strings are View property names passed to ObjectAnimator, so they must match View
		// setters exactly.
		String rotation = "rotation";
		String yAxis = "translationY";
		String xAxis = "translationX";
	}

	@IntDef({IMode.INFINITE, IMode.RESTART, IMode.REVERSE})
	public @interface IMode {

		int INFINITE = ValueAnimator.INFINITE;
		int RESTART = ValueAnimator.RESTART;
		int REVERSE = ValueAnimator.REVERSE;
	}

	/**
	 * anim axis
	 */
	@IntDef({IAxis.x, IAxis.y})
	public @interface IAxis {

		int x = Integer.MIN_VALUE;
		int y = Integer.MAX_VALUE;
	}
}

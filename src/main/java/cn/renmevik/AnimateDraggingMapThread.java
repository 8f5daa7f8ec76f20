/*
 * Runs map animations (fling, zoom, tilt and rotation) on one background worker thread at a time,
 * with each frame pushing a new value into the MapView or its controller. Every start method goes
 * through startThreadAnimating, which stops and joins any running worker, clears the shared
 * volatile stopped flag and launches a new thread. Each animation loop polls stopped and exits
 * when it is set or when its target is reached. The timed loops divide elapsed uptime by a
 * duration and shape the fraction with an Android interpolator.
 */
package cn.renmevik;

import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * 地图动画
 * **/ 
class AnimateDraggingMapThread {

	private static final float DRAGGING_ANIMATION_TIME = 400.0f;

	private static final int DEFAULT_SLEEP_TO_REDRAW = 20; // ms(50fps)

	/**
	 * Milliseconds per zoom level of change, so a zoom from 12 to 14 lasts 2 × 400 = 800 ms.
	 */
	private static final float DOUBLETAP_ANIMATION_TIME = 400.0f; // ms

	/**
	 * Milliseconds per degree of change for tilt and rotation, so a tilt from 0 to 45 lasts 45 ×
	 * 30 = 1350 ms.
	 */
	private static final float OVERLOOK_ANIMATION_TIME = 30.0f; // ms

	/**
	 * Volatile so that a loop on the worker thread sees a stop requested from another thread; only
	 * startThreadAnimating sets it back to false.
	 */
	private volatile boolean stopped;

	private final MapView mapView;

	/**
	 * Holds the running worker, or null; the worker sets it back to null in its finally block, and
	 * stopAnimatingSync waits for that.
	 */
	private volatile Thread currentThread = null;

	private double targetLatitude = 0f;
	private double targetLongitude = 0f;
	private int targetZoom = 0;

	protected AnimateDraggingMapThread(MapView p_mapView) {
		this.mapView = p_mapView;
	}

	/**
	 * Only requests a stop and does not wait; the loop ends at its next check of stopped, which
	 * can be one sleep (20 or 100 ms) later.
	 */
	protected void stopAnimating() {
		this.stopped = true;
	}

	protected boolean isAnimating() {
		return (currentThread != null) && !stopped;
	}

	/**
	 * Joins the current worker until the field reads null; an interrupt is swallowed and the loop
	 * joins again, so the caller blocks until the worker has cleared currentThread.
	 */
	protected void stopAnimatingSync() {
		this.stopped = true;
		Thread worker;
		while ((worker = currentThread) != null) {
			try {
				worker.join();
			} catch (InterruptedException e1) {

			}
		}
	}

	/**
	 * The old worker must have exited before stopped is cleared; clearing it first would let the
	 * old loop keep running beside the new one.
	 */
	protected void startThreadAnimating(final Runnable runnable) {
		stopAnimatingSync();
		this.stopped = false;
		this.currentThread = new Thread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					 currentThread = null;
				}
			}
		}, "Animating Thread");
		currentThread.start();
	}

	/**
	 * Fling that starts at (endX, endY) and shifts by velocity times a linearly decaying factor.
	 * The total shift over 400 ms approaches half the velocity: velocityX 1000 moves about 500
	 * along x.
	 */
	protected void startDragging(final float velocityX, final float velocityY,
			final float startX, final float startY, final float endX,
			final float endY, final boolean notifyListener) {
 
		clearTargetValues();

		startThreadAnimating(new Runnable() {
			public void run() {
				float currentX = endX;
				float currentY = endY;

				final LinearInterpolator interpolator = new LinearInterpolator();
				final long startTime = SystemClock.uptimeMillis();
				float lastElapsed = 0;

				while (!stopped) {

					// Calculate the time that has passed
					final float elapsed = (SystemClock.uptimeMillis() - startTime)
							/ DRAGGING_ANIMATION_TIME;

					// Check if another frame should be calculated
					if (elapsed >= 1.0f) {
						break;
					}
					final float interpolatedTime = interpolator
							.getInterpolation(elapsed);
					// elapsed - lastElapsed is the fraction of the 400 ms that passed since the last
					// frame, scaled by the linear decay (1 - t). Example: at t = 0.5 with a 0.05
					// step, offset = 0.5 * 0.05 = 0.025 of the velocity.
					float drawOffset = (1 - interpolatedTime)
							* (elapsed - lastElapsed);

					float newX = (drawOffset * velocityX) + currentX;
					float newY = (drawOffset * velocityY) + currentY;
					mapView.getMapController().dragToAnimate(currentX,
							currentY, newX, newY, false);
					Log.d("showmap_debug", "newX = " + newX + ",newY = " + newY);

					try {
						Thread.sleep(DEFAULT_SLEEP_TO_REDRAW);
					} catch (InterruptedException e) {
						stopped = true;
					}

					lastElapsed = elapsed;
					currentX = newX;
					currentY = newY;
				}
			}
		});
	}

	/**
	 * Velocity is fixed at zero here, so every frame passes (endX, endY) as both the start and the
	 * end to dragToAnimate for about 400 ms, forwarding notifyListener each time.
	 */
	protected void startMoveing(final float startX, final float startY,
			final float endX, final float endY, final boolean notifyListener) {

		clearTargetValues();

		startThreadAnimating(new Runnable() {
			public void run() {
				float velocityX = 0f;
				float velocityY = 0f;
				float currentX = endX;
				float currentY = endY;

				final LinearInterpolator interpolator = new LinearInterpolator();
				final long startTime = SystemClock.uptimeMillis();
				float lastElapsed = 0;

				while (!stopped) {

					// Calculate the time that has passed
					final float elapsed = (SystemClock.uptimeMillis() - startTime)
							/ DRAGGING_ANIMATION_TIME;

					// Check if another frame should be calculated
					if (elapsed >= 1.0f) {
						break;
					}
					final float interpolatedTime = interpolator
							.getInterpolation(elapsed);
					float drawOffset = (1 - interpolatedTime)
							* (elapsed - lastElapsed);

					float newX = (drawOffset * velocityX) + currentX;
					float newY = (drawOffset * velocityY) + currentY;
					mapView.getMapController().dragToAnimate(currentX, currentY,
							newX, newY, notifyListener);

					try {
						Thread.sleep(DEFAULT_SLEEP_TO_REDRAW);
					} catch (InterruptedException e) {
						stopped = true;
					}

					lastElapsed = elapsed;
					currentX = newX;
					currentY = newY;
				}
			}
		});
	}

	/**
	 * Runs for |dest − start| × 400 ms. The default AccelerateInterpolator maps a time fraction t
	 * to t², so a zoom from 12 to 14 over 800 ms is at 12 + 0.25 × 2 = 12.5 after 400 ms.
	 */
	protected void startZooming(final double start_scale, final int dest_scale) {
		startThreadAnimating(new Runnable() {
			@SuppressWarnings("static-access")
			public void run() {
				if (dest_scale == start_scale)// 缩放级别不变
					return;
				final AccelerateInterpolator interpolator = new AccelerateInterpolator();
				final long startTime = SystemClock.uptimeMillis();
				double target = dest_scale;
				double start = start_scale;
				double duration = Math.abs(target - start)
						* DOUBLETAP_ANIMATION_TIME;
				// The flag is raised for the whole animation and lowered on every exit: at the
				// target, on interrupt, and after the loop when a stop comes from outside.
				mapView.getMapController().set_zooming_map(true);

				while (!stopped) {

					// Calculate the time that has passed
					final double elapsed = (SystemClock.uptimeMillis() - startTime)
							/ duration;
					float interpolatedTime = interpolator
							.getInterpolation((float) elapsed);
					long start_time = System.currentTimeMillis();

					//缩放过程中，地图scale值计算
					double animating_scale = start
							+ (interpolatedTime * (target - start));

					// 判定动画是否结束
					if (((dest_scale > start_scale) && (animating_scale >= dest_scale))
							|| ((dest_scale < start_scale) && (animating_scale <= dest_scale))) {
						mapView.getMapController().set_zooming_map(false);
						// Only this path commits dest_scale with setZoom and mapChanged; a stop
						// from outside leaves the last intermediate scale in place.
						mapView.setZoom(dest_scale);
						mapView.mapChanged();
						break;
					}

					//根据当前地图的scale比例计算 米/像素单位
					double m_temp = mapView.getMapController()
							.get_pix_by_scale(animating_scale);
					//传入经纬度转地图单位参数  ，重新绘制地图
					mapView.set_pix_to_mecartor_param(m_temp);
					long run_time = System.currentTimeMillis() - start_time;
					// Sleeps for the rest of the 20 ms frame; a frame that took longer starts the
					// next one at once.
					if (run_time < DEFAULT_SLEEP_TO_REDRAW) {
						try {
							Thread.sleep(DEFAULT_SLEEP_TO_REDRAW - run_time);
						} catch (InterruptedException e) {
							mapView.getMapController().set_zooming_map(false);
							stopped = true;
						}
					}

				}
				mapView.getMapController().set_zooming_map(false);
			}
		});
	}

	/**
	 * 地图动画:俯视
	 * **/
	protected void startOverlookingAnimation(final int start_overLook,
			final int dest_overLook) {
		// Tilt is eased by t² over |dest − start| × 30 ms in frames about 100 ms apart; from 0 to
		// 45 it lasts 1350 ms and reads 11 after 675 ms (45 × 0.25, truncated).
		startThreadAnimating(new Runnable() {
			@SuppressWarnings("static-access")
			public void run() {
				if (dest_overLook == start_overLook)// 角度不变，无需动画
					return;
				final AccelerateInterpolator interpolator = new AccelerateInterpolator();
				final long startTime = SystemClock.uptimeMillis();
				double target = dest_overLook;
				double start = start_overLook;
				double duration = Math.abs(target - start)
						* OVERLOOK_ANIMATION_TIME;

				while (!stopped) {

					// Calculate the time that has passed
					final double elapsed = (SystemClock.uptimeMillis() - startTime)
							/ duration;
					float interpolatedTime = interpolator
							.getInterpolation((float) elapsed);
					long start_time = System.currentTimeMillis();

					// The cast truncates the eased difference toward zero, so the value reaches
					// dest_overLook only once the whole difference is covered.
					int animating_overLook = start_overLook
							- (int) (interpolatedTime * (start_overLook - dest_overLook));
					if (((dest_overLook > start_overLook) && (animating_overLook >= dest_overLook))
							|| ((dest_overLook < start_overLook) && (animating_overLook <= dest_overLook))) {

						mapView.setOverlooking(dest_overLook);
						break;
					}
					mapView.setOverlooking(animating_overLook);

					long run_time = System.currentTimeMillis() - start_time;
					if (run_time < 100) {
						try {
							Thread.sleep(100 - run_time);
						} catch (InterruptedException e) {
							stopped = true;
						}
					}

				}
			}
		});
	}

	/**
	 * Resets only targetZoom; targetLatitude and targetLongitude keep their last values.
	 */
	private void clearTargetValues() {
		targetZoom = 0;

	}

	private void setTargetValues(int targetZoom, double targetLatitude,
			double targetLongitude) {
		this.targetZoom = targetZoom;
		this.targetLatitude = targetLatitude;
		this.targetLongitude = targetLongitude;
	}

	/**
	 * Does nothing while an animation is running, so unlike the other start methods it never cuts
	 * one short.
	 */
	protected void startRotate(final float rotate) {

		if (!isAnimating()) {

			clearTargetValues();

			startThreadAnimating(new Runnable() {// 启动旋转线程
						public void run() {
							// Starts from the current rotation with its sign flipped. From 0
							// toward −30 it steps 0, −5 … −30 and ends on the sixth step after
							// five 20 ms sleeps; if rotate is above the start, the first step
							// falls below it and is clamped at once.
							int nRotation = 0 - mapView.getnRotation();
							while (!stopped) {
								// Steps 5 degrees per 20 ms frame and is clamped at rotate, where
								// the animation ends.
								nRotation -= 5;
								if (nRotation < rotate)// 不超过目标角度
									nRotation = (int) rotate;
								mapView.setRotation(nRotation);
								if (nRotation == (int) rotate)
									break;
								try {
									Thread.sleep(DEFAULT_SLEEP_TO_REDRAW);
								} catch (InterruptedException e) {
									stopped = true;
								}

							}
						}
					});
		}
	}
	/**
	 * Uses the tilt duration of |dest − start| × 30 ms, but multiplies the eased difference by 20,
	 * so the target is reached once t² ≥ 0.05. From 0 to 90 the duration is 2700 ms, yet the
	 * animation ends after about 604 ms.
	 */
	protected void startRotationAnimation(final int start_rotation,
            final int dest_rotation) {
		startThreadAnimating(new Runnable() {
			@SuppressWarnings("static-access")
			public void run() {
				if (dest_rotation == start_rotation)// 角度不变，无需动画
					return;
				final AccelerateInterpolator interpolator = new AccelerateInterpolator();
				final long startTime = SystemClock.uptimeMillis();
				double target = dest_rotation;
				double start = start_rotation;
				double duration = Math.abs(target - start)
						* OVERLOOK_ANIMATION_TIME;

				while (!stopped) {

					// Calculate the time that has passed
					final double elapsed = (SystemClock.uptimeMillis() - startTime)
							/ duration;
					float interpolatedTime = interpolator
							.getInterpolation((float) elapsed);
					long start_time = System.currentTimeMillis();

					int animating_rotation = start_rotation - (int) (interpolatedTime
							* (start_rotation - dest_rotation) * 20);// 角度渐变到目标角度
					if (((dest_rotation > start_rotation) && (animating_rotation >= dest_rotation))
							|| ((dest_rotation < start_rotation) && (animating_rotation <= dest_rotation))) {

						mapView.setRotation(dest_rotation);
						break;
					}
					mapView.setRotation(animating_rotation);
					long run_time = System.currentTimeMillis() - start_time;
					if (run_time < 100) {
						try {
							Thread.sleep(100 - run_time);
						} catch (InterruptedException e) {
							stopped = true;
						}
					}

				}
			}
		});
	}

	protected int getTargetZoom() {
		return this.targetZoom;
	}

	protected double getTargetLatitude() {
		return this.targetLatitude;
	}

	protected double getTargetLongitude() {
		return this.targetLongitude;
	}
}

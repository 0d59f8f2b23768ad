/*
 * Loads an image from assets, scales it to the given size and spins it on a background thread for
 * as long as the surface exists. surfaceCreated starts the loop and surfaceDestroyed stops it and
 * waits for it to finish. The loop and the UI thread share the volatile running flag and the
 * holder. Each frame turns the image 9 degrees and then sleeps 30 ms, so a full turn takes 40
 * frames.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.uc.paysdk.lib.logger.Logs;

import java.io.IOException;

/**
 * 用于渲染旋转的surfaceView
 */
public class RotateSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	protected SurfaceHolder holder;
	private volatile boolean running = true;
	private Thread renderThread;
	private Bitmap bitmap;

	public RotateSurfaceView(Context context, String icon, int width, int height)
	{
		super(context);
		// Places the surface above the window it belongs to.
		setZOrderOnTop(true);

		// If the asset cannot be opened, the callback is never registered, so rendering does not
		// start from surface events.
		try {
			bitmap = BitmapFactory.decodeStream(context.getAssets().open(icon));
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

			holder = getHolder();
			holder.addCallback(this);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		Logs.d("SurfaceRotateView", "surfaceCreated ...");
		startRendering();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		stopRendering();
	}

	/**
	 * The thread object is reused while it exists. Calling start() again on a thread that has
	 * already started throws IllegalThreadStateException, which is swallowed here.
	 */
	public void startRendering() {
		running = true;
		if(renderThread == null) {
			renderThread = new Thread(new RotateDrawLoop());
		}
		try {
			renderThread.start();
		} catch (IllegalThreadStateException e) {
			// 线程已经在运行
		}
	}

	/**
	 * The interrupt wakes the loop from its sleep, and join waits until it stops touching the
	 * canvas. Clearing the field makes the next startRendering build a fresh thread.
	 */
	public void stopRendering() {
		running = false;
		if(renderThread != null) {
			renderThread.interrupt();
			try {
				renderThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			renderThread = null;
		}
	}

	class RotateDrawLoop implements Runnable {
		private boolean canvasLocked;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		private final int frameDelayMs = 30;	// 每帧间隔
		private final int maxFrames = 1200;
		private final int angleStep = 9;    	// 每帧旋转角度

		@Override
		public void run() {
			int rotate = 0;
			while(running) {
				Canvas canvas = null;
				try {
					if(!canvasLocked) {
						// lockCanvas returns null while the surface is not ready; the continue
						// below still runs the finally block, posts nothing and retries without
						// sleeping.
						canvas = holder.lockCanvas(null);
						canvasLocked = true;

						synchronized(holder) {
							if(canvas == null) {
								canvasLocked = false;
								Logs.d("SurfaceRotateView", "canvas = null");
								continue;
							}
							canvas.save();
							canvas.drawColor(Color.WHITE);
							// The angle runs 9, 18, ..., 360; the next step gives 369, which
							// becomes 9.
							rotate = rotate + angleStep;
							if(rotate > 360) {
								rotate = rotate % 360;
							}

							// Rotation is about the view centre while the bitmap is drawn at 0,0,
							// so it spins about its own centre when the bitmap matches the view
							// size.
							canvas.rotate(rotate, getWidth()/2, getHeight()/2);
							canvas.drawBitmap(bitmap, 0, 0, paint);
							canvas.restore();
						}
					}

					if(running) {
						try {
							Thread.sleep(frameDelayMs);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The frame is posted even if drawing threw, so the canvas is always released.
					if(canvas != null) {
						holder.unlockCanvasAndPost(canvas);
						canvasLocked = false;
					}
				}
			}
		}
	}
}

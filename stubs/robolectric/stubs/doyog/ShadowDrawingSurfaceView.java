// Stand-in for the display surface: a SurfaceView shadow whose holder draws into a bitmap the size of
// the view (Robolectric's own holder gives no canvas). A run reads the picture with getBitmap().
package stubs.doyog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();
	private final ReentrantLock lock = new ReentrantLock();
	private Bitmap bitmap;

	/** The surface exists once the view is in a window, as on a device. */
	@Implementation
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
		}
	}

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	/** A copy of the picture last posted to the surface, or null before the first. */
	public Bitmap getBitmap() {
		lock.lock();
		try {
			return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		} finally {
			lock.unlock();
		}
	}

	private class Holder extends FakeSurfaceHolder {

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		/** Null while the view has no size, or when another thread keeps the surface locked for 1 s. */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			int w = view.getWidth(), h = view.getHeight();
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if ((w <= 0 || h <= 0) && lp != null) {
				w = lp.width;
				h = lp.height;
			}
			try {
				if (w <= 0 || h <= 0 || !lock.tryLock(1, TimeUnit.SECONDS)) {
					return null;
				}
			} catch (InterruptedException e) {
				return null;
			}
			// The bitmap is kept and drawn over from one lock to the next, so an unchanged area
			// still shows the earlier picture; a real surface does not promise to keep its content
			// between unlockCanvasAndPost and lockCanvas.
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			if (lock.isHeldByCurrentThread()) {
				lock.unlock();
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}
}

// Stands in for the OpenGL surface view: a frame validates and lays out the display tree and draws nothing.
package yo.app.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import rs.lib.ThreadController;
import rs.lib.display.Renderer;
import rs.lib.display.TouchEvent;
import rs.lib.event.Signal;

/**
 * Frames are rendered on demand on the GL thread: on resize, touch and stage invalidation.
 */
public class GlView extends View {
	/**
	 * Dispatches a TouchEvent for each MotionEvent, on the main thread.
	 */
	public Signal onTouch = new Signal();
	private Renderer myRenderer;
	private ThreadController myThread;
	private boolean myIsFramePending;
	private int myFrameCount;

	private Runnable myFrame = new Runnable() {
		public void run() {
			myIsFramePending = false;
			myFrameCount++;
			myRenderer.onDrawFrame(null);
		}
	};

	public GlView(Context context, Renderer renderer, ThreadController thread) {
		super(context);
		myRenderer = renderer;
		myThread = thread;
	}

	@Override
	protected void onSizeChanged(final int width, final int height, int oldWidth, int oldHeight) {
		myThread.post(new Runnable() {
			public void run() {
				myRenderer.onSurfaceChanged(null, width, height);
			}
		});
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		onTouch.dispatch(new TouchEvent(e, System.currentTimeMillis()));
		final MotionEvent copy = MotionEvent.obtain(e);
		myThread.post(new Runnable() {
			public void run() {
				myRenderer.getStage().dispatchMotionEvent(copy);
				copy.recycle();
			}
		});
		requestRender();
		return true;
	}

	public void requestRender() {
		if (myIsFramePending) return;
		myIsFramePending = true;
		myThread.post(myFrame);
	}

	public int getFrameCount() {
		return myFrameCount;
	}
}

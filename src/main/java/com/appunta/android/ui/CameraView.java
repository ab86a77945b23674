/*
 * Runs a camera preview for as long as the view's surface exists: the camera is opened and bound
 * when the surface is created, rotated to match and restarted when the surface changes, and
 * stopped and released when it is destroyed. If opening fails, camera stays null and the later
 * callbacks do nothing.
 */
package com.appunta.android.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Preview of the back camera, run from the view's own surface callbacks.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera, or returns null when there is
			// none; the next line then throws, which is caught below.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that opened but could not be bound, so it is not left held.
			if (camera != null)
				camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null)
			return;
		camera.stopPreview();
		// A surface taller than it is wide is taken as portrait, and the preview is turned 90
		// degrees; otherwise it is not rotated.
		camera.setDisplayOrientation(height > width ? 90 : 0);
		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null)
			return;
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}

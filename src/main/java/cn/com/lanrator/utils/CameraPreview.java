/*
 * Binds a given Camera to a SurfaceView: the constructor registers this object as the surface
 * holder's callback, the preview starts once the surface exists and stops when it is destroyed.
 */
package cn.com.lanrator.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 在SurfaceView上显示摄像头预览
 */
public class CameraPreview implements SurfaceHolder.Callback {
	private Camera mCamera;

	public CameraPreview(Context context, Camera camera, SurfaceView sv) {
		mCamera = camera;
		sv.getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview display must be attached before startPreview. Any failure, such as an
			// IOException from the holder, is only printed, and the preview stays off.
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		holder.removeCallback(this); // the screen opens a new preview when it comes back
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
		}
	}
}

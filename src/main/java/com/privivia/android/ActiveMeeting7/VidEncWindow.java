/*
 * Owns the camera for local video. open() starts a preview into the given SurfaceView at the
 * configured size and frame rate and registers this object for preview frames. startEncode creates
 * the hardware encoder sized from the actual preview, and from then on each frame is handed to it.
 * stopEncode tears the encoder down, and close does the same and also releases the camera. The
 * context must be the meeting activity, since the constructor casts it and its static config and
 * encoder flag are read throughout.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.Toast;

/**
 * 本地摄像头采集窗口：预览到会议界面的SurfaceView；发送视频时把预览帧交给AvcEncoder硬件编码
 */
public class VidEncWindow implements Camera.PreviewCallback {

	/**
	 * Static, so it holds the parameters of the most recently opened camera, and close leaves it
	 * set.
	 */
	public static Camera.Parameters mParameters = null;	//当前摄像头参数

	private ActiveMeeting7Activity mContext;
	private SurfaceView mSurface;
	private Camera mCamera = null;
	private AvcEncoder mEncoder = null;
	private byte[] mPacket;
	private int mWidth = 640;
	private int mHeight = 480;

	public VidEncWindow(Context context, SurfaceView surface) {
		mContext = (ActiveMeeting7Activity) context;
		mSurface = surface;
	}

	// 打开摄像头(有前置取前置)，按设置的分辨率和帧率预览
	public boolean open() {
		try {
			// With more than one camera, the front-facing constant is passed as the camera id;
			// otherwise the back one is used.
			mCamera = Camera.open(Camera.getNumberOfCameras() > 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT
					: Camera.CameraInfo.CAMERA_FACING_BACK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If opening failed or returned null, a toast is shown and false is returned with no
		// camera held.
		if (mCamera == null) {
			Toast.makeText(mContext, mContext.getString(R.string.find_camera_isnull), Toast.LENGTH_SHORT).show();
			return false;
		}
		mParameters = mCamera.getParameters();
		// previewSize is written as width*height, e.g. "640*480" splits into 640 and 480. Any
		// other shape skips the size but still applies the frame rate. A non-number throws and is
		// handled below.
		String[] size = ActiveMeeting7Activity.configEntity.previewSize.split("\\*");
		try {
			if (size.length == 2)
				mParameters.setPreviewSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
			mParameters.setPreviewFrameRate(ActiveMeeting7Activity.configEntity.frameRate);
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			e.printStackTrace();	// 摄像头不支持时用它原来的参数
			// Reread so that mParameters matches what the camera really uses after the rejected
			// change.
			mParameters = mCamera.getParameters();
		}
		// Width and height come from the camera, not the config, so the encoder and its buffer
		// match the real frames.
		mWidth = mParameters.getPreviewSize().width;
		mHeight = mParameters.getPreviewSize().height;
		// A failure here is only logged, and open still returns true with no preview running.
		try {
			mCamera.setPreviewDisplay(mSurface.getHolder());
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void close() {
		// The encoder goes first, so frames that arrive during shutdown are ignored by
		// onPreviewFrame.
		stopEncode();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	// 开始发送视频；硬件编码器失败过(isCanAvcEncoder为false)就不再用它
	public void startEncode() {
		// With the flag off, any running encoder is closed. Otherwise a new one is made only when
		// none exists and the camera is open, so repeated calls keep the existing encoder.
		if (!ActiveMeeting7Activity.isCanAvcEncoder) {
			stopEncode();
		} else if (mEncoder == null && mCamera != null) {
			mEncoder = new AvcEncoder(mContext, mWidth, mHeight, ActiveMeeting7Activity.configEntity.frameRate,
					ActiveMeeting7Activity.configEntity.flow);
			// Room for one frame at 1.5 bytes per pixel plus 1024 bytes, e.g. 640x480 gives 460800
			// + 1024 = 461824 bytes.
			mPacket = new byte[mWidth * mHeight * 3 / 2 + 1024];
		}
	}

	public void stopEncode() {
		if (mEncoder != null) {
			mEncoder.close();
			mEncoder = null;
		}
	}

	// 编好的视频包交给引擎发送；引擎的这个接口树中没有，包留在本地
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive while no encoder exists are dropped.
		if (mEncoder != null)
			mEncoder.offerEncoder(data, mPacket);
	}
}

/*
 * Finds the first front-facing camera, opens it with a throwaway SurfaceTexture as the preview
 * target, and asks for one still picture. The result arrives later, asynchronously, in
 * PhotoCallback. That callback releases the camera, writes the bytes to a fixed cache file and
 * then calls the listener; takePhoto itself returns before any of this happens.
 */
package avalon.clockvault.clockvault.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import avalon.clockvault.clockvault.listener.BreakinPhotoListener;

/**
 * Takes one JPEG with the front camera, without a visible preview, writes it to a temporary file and
 * hands both to the listener.
 */
@SuppressWarnings("deprecation")
public class FrontCameraCapture {
	public void takePhoto(Context context, BreakinPhotoListener listener) {
		int frontId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The loop stops at the first front camera. With none, frontId stays -1 and nothing is
		// taken or reported.
		for (int i = 0; i < Camera.getNumberOfCameras() && frontId < 0; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontId = i;
			}
		}
		if (frontId < 0) {
			return;
		}
		try {
			Camera camera = Camera.open(frontId);
			// The old camera API needs a preview target before startPreview; this texture is never
			// drawn.
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			// Only the JPEG callback is given; the shutter and raw callbacks are null.
			camera.takePicture(null, null, new PhotoCallback(context, listener));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class PhotoCallback implements Camera.PictureCallback {
		final Context context;
		final BreakinPhotoListener listener;

		PhotoCallback(Context context, BreakinPhotoListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The camera is released before writing, so it is free again even if the write fails.
			camera.stopPreview();
			camera.release();
			// Every capture reuses breakin.jpg in the cache, replacing the previous one.
			File temp = new File(context.getCacheDir(), "breakin.jpg");
			try {
				FileOutputStream out = new FileOutputStream(temp);
				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Called even after a failed write, still with the JPEG bytes.
			listener.saveBreakinPhoto(temp.getAbsolutePath(), data);
		}
	}
}

package engine.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * A picture file, decoded and uploaded on the first bind (on the GL thread).
 */
public final class Texture {
	private final String path;
	private final int[] id = new int[1];
	private boolean isUploaded;

	public Texture(String path) {
		this.path = path;
	}

	/**
	 * Binds on the active unit. A file that can't be decoded leaves id 0, which binds no texture.
	 */
	public final void bind() {
		if(!this.isUploaded) {
			this.isUploaded = true;
			this.upload();
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.id[0]);
	}

	private final void upload() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// GL blends unpremultiplied colours
		options.inPremultiplied = false;
		Bitmap bitmap = BitmapFactory.decodeFile(this.path, options);
		if(bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// ARGB_8888 copies out as RGBA bytes
		ByteBuffer bytes = ByteBuffer.allocate(width * height * 4);
		bitmap.copyPixelsToBuffer(bytes);
		bytes.rewind();
		bitmap.recycle();
		GLES20.glGenTextures(1, this.id, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.id[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bytes);
		// ES 2 samples a non-power-of-two texture only when it is clamped
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}
}

package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class GlTexture {
	private String filePath;
	private int height;
	private int internalFormat;
	private int target;
	private int[] textureId;
	private int width;

	/**
	 * Makes GL calls, so it needs a current GL context on the calling thread.
	 */
	public GlTexture(Context context, String filePath, boolean generateMipmaps, boolean filterAnisotropy, boolean clampEdge) {
		super();
		this.textureId = new int[1];
		this.target = GLES20.GL_TEXTURE_2D;
		this.filePath = filePath;
		Bitmap bitmap = this.loadBitmap(context, filePath);
		this.uploadBitmap(bitmap, generateMipmaps, filterAnisotropy, clampEdge);
	}

	private final void uploadBitmap(Bitmap bitmap, boolean generateMipmaps, boolean filterAnisotropy, boolean clampEdge) {
		// A failed load leaves textureId[0] at 0, so binding it binds no texture.
		if(bitmap == null) {
			return;
		}
		this.target = GLES20.GL_TEXTURE_2D;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.internalFormat = 6408;
		if(bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
			this.internalFormat = 6406;
		}
		else if(bitmap.getConfig() == Bitmap.Config.RGB_565) {
			this.internalFormat = 6407;
		}

		// Sized for 4 bytes per pixel, e.g. 256×256 needs 262144 bytes.
		ByteBuffer bytes = ByteBuffer.allocate(this.width * this.height * 4);
		bitmap.copyPixelsToBuffer(bytes);
		// Copying advances the position, and GL must read from the start.
		bytes.rewind();
		this.uploadBuffer(bytes, generateMipmaps, filterAnisotropy, clampEdge);
	}

	private final void uploadBuffer(ByteBuffer buffer, boolean generateMipmaps, boolean filterAnisotropy, boolean clampEdge) {
		GLES20.glGenTextures(1, this.textureId, 0);
		GLES20.glBindTexture(this.target, this.textureId[0]);
		// In GL ES 2.0 the internal format must equal the pixel format.
		GLES20.glTexImage2D(this.target, 0, this.internalFormat, this.width, this.height, 0, this.internalFormat, this.internalFormat == 6407 ? 33635 : 5121, buffer);
		if(generateMipmaps) {
			GLES20.glTexParameteri(this.target, 10240, 9729);
			GLES20.glTexParameteri(this.target, 10241, 9987);
			GLES20.glHint(33170, 4353);
			GLES20.glGenerateMipmap(this.target);
			if(filterAnisotropy) {
				// Anisotropic filtering, capped at 8
				float[] maxAnisotropy = new float[1];
				GLES20.glGetFloatv(34047, maxAnisotropy, 0);
				// Uses the device maximum, capped at 8. A device reporting 16 gets 8, and one
				// reporting 4 gets 4.
				GLES20.glTexParameterf(this.target, 34046, Math.min(maxAnisotropy[0], 8f));
			}
		}
		else {
			GLES20.glTexParameteri(this.target, 10240, 9729);
			GLES20.glTexParameteri(this.target, 10241, 9729);
		}

		if(clampEdge) {
			GLES20.glTexParameteri(this.target, 10242, 33071);
			GLES20.glTexParameteri(this.target, 10243, 33071);
		}

		GLES20.glBindTexture(this.target, 0);
	}

	public final void bind(int textureUnit) {
		// textureUnit is a zero-based index. Passing a GL_TEXTUREn value would add the base twice.
		GLES20.glActiveTexture(textureUnit + 33984);
		GLES20.glBindTexture(this.target, this.textureId[0]);
	}

	public final Bitmap loadBitmap(Context context, String filePath) {
		Bitmap bitmap = null;
		try (InputStream stream = context.getAssets().open(filePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Keeps color channels unmultiplied by alpha.
			options.inPremultiplied = false;
			return BitmapFactory.decodeStream(stream, null, options);
		}
		catch(IOException e) {
			// Returns null when the asset can't be opened.
			return bitmap;
		}
	}

	public final void dispose() {
		GLES20.glDeleteTextures(1, this.textureId, 0);
	}
}

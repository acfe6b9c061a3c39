/*
 * Loads a picture from the app's assets, uploads it as an OpenGL ES 2 texture and binds it for
 * drawing. The constructor decodes the asset with loadBitmap. uploadBitmap then picks an internal
 * format from the bitmap config and copies the pixels into a byte buffer, which uploadBuffer
 * passes to glTexImage2D along with filter and wrap settings. The constructor makes GL calls, so
 * it needs a current GL context on the calling thread; bind and dispose then act on the single
 * texture name held in textureId.
 */
package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class GlTexture {
	private String filePath;
	private int height;
	private int internalFormat;
	private int target;
	/**
	 * A one-slot array because glGenTextures and glDeleteTextures take an array and an offset;
	 * slot 0 holds the texture name.
	 */
	private int[] textureId;
	private int width;

	public GlTexture(Context context, String filePath, boolean generateMipmaps, boolean filterAnisotropy, boolean clampEdge) {
		super();
		this.textureId = new int[1];
		this.target = GLES20.GL_TEXTURE_2D;
		this.filePath = filePath;
		Bitmap bitmap = this.loadBitmap(context, filePath);
		this.uploadBitmap(bitmap, generateMipmaps, filterAnisotropy, clampEdge);
	}

	private final void uploadBitmap(Bitmap bitmap, boolean generateMipmaps, boolean filterAnisotropy, boolean clampEdge) {
		// A missing or undecodable asset generates no texture, so textureId[0] keeps its initial
		// 0.
		if(bitmap == null) {
			return;
		}
		this.target = GLES20.GL_TEXTURE_2D;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.internalFormat = GLES20.GL_RGBA;
		// ARGB_8888 and every other config stay GL_RGBA; ALPHA_8 maps to one channel and RGB_565
		// to three.
		if(bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
			this.internalFormat = GLES20.GL_ALPHA;
		}
		else if(bitmap.getConfig() == Bitmap.Config.RGB_565) {
			this.internalFormat = GLES20.GL_RGB;
		}

		// Sized at four bytes per pixel, e.g. 256 by 128 gives 131072 bytes; the rewind below
		// resets the position to 0 so GL reads from the first pixel.
		ByteBuffer bytes = ByteBuffer.allocate(this.width * this.height * 4);
		bitmap.copyPixelsToBuffer(bytes);
		bytes.rewind();
		this.uploadBuffer(bytes, generateMipmaps, filterAnisotropy, clampEdge);
	}

	private final void uploadBuffer(ByteBuffer buffer, boolean generateMipmaps, boolean filterAnisotropy, boolean clampEdge) {
		GLES20.glGenTextures(1, this.textureId, 0);
		GLES20.glBindTexture(this.target, this.textureId[0]);
		// GL_RGB uploads as packed 5-6-5 shorts to match RGB_565 pixel data; the other formats use
		// one byte per channel.
		GLES20.glTexImage2D(this.target, 0, this.internalFormat, this.width, this.height, 0, this.internalFormat, this.internalFormat == GLES20.GL_RGB ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE, buffer);
		if(generateMipmaps) {
			GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
			GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_FASTEST);
			// Mipmaps are generated only after level 0 is uploaded, because they are built from
			// it.
			GLES20.glGenerateMipmap(this.target);
			if(filterAnisotropy) {
				// Anisotropic filtering, capped at 8
				float[] maxAnisotropy = new float[1];
				GLES20.glGetFloatv(GLES11Ext.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropy, 0);
				GLES20.glTexParameterf(this.target, GLES11Ext.GL_TEXTURE_MAX_ANISOTROPY_EXT, Math.min(maxAnisotropy[0], 8f));
			}
		}
		else {
			GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		}

		if(clampEdge) {
			GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}

		// Unbinding leaves no texture bound on the active unit once setup is done.
		GLES20.glBindTexture(this.target, 0);
	}

	public final void bind(int textureUnit) {
		// textureUnit is a zero-based index, e.g. 2 selects GL_TEXTURE2.
		GLES20.glActiveTexture(textureUnit + GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(this.target, this.textureId[0]);
	}

	public final Bitmap loadBitmap(Context context, String filePath) {
		try (InputStream stream = context.getAssets().open(filePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Keeps the colour channels unpremultiplied by alpha, as they are stored in the file.
			options.inPremultiplied = false;
			return BitmapFactory.decodeStream(stream, null, options);
		}
		catch(IOException e) {
			// A read failure returns null, which uploadBitmap treats as nothing to upload.
			return null;
		}
	}

	public final void dispose() {
		GLES20.glDeleteTextures(1, this.textureId, 0);
	}
}

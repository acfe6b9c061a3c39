package engine.core.display;

import android.opengl.GLES20;

import rs.lib.mp.pixi.DisplayObject;

/**
 * A display object drawn with GL: the renderer calls doGlInit once on the GL thread, then
 * doRender every frame.
 */
public abstract class GlLayer extends DisplayObject {
	// Set by the renderer when doGlInit has run
	boolean isGlInitialized;

	public abstract void doGlInit();

	/**
	 * transform maps the layer's local coordinates to clip space.
	 */
	public abstract void doRender(float[] transform);

	public Renderer getRenderer() {
		return this.getStage().renderer;
	}

	/**
	 * Binds on the active unit. filter 1 is GL_NEAREST, 2 is GL_LINEAR.
	 */
	protected void bindBaseTexture(Texture texture, int filter) {
		texture.bind();
		int f = filter == 1 ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, f);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, f);
	}
}

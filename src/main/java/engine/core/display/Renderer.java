package engine.core.display;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rs.lib.mp.Ticker;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Stage;

/**
 * Ticks the ticker and draws the GL layers of its stage, every frame.
 */
public final class Renderer implements GLSurfaceView.Renderer {
	private final Ticker ticker;
	private final Stage stage;
	private final float[] projection = new float[16];
	private final float[] transform = new float[16];
	private int width;
	private int height;

	public Renderer(Ticker ticker) {
		this.ticker = ticker;
		this.stage = new Stage(this);
	}

	public final Stage getStage() {
		return this.stage;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		this.ticker.tick(SystemClock.uptimeMillis());
		// Pixels, y down: (0, 0) is the top-left corner
		Matrix.orthoM(this.projection, 0, 0f, this.width, this.height, 0f, -1f, 1f);
		this.render(this.stage, 0f, 0f);
	}

	/**
	 * Depth first over visible objects; x and y sum the positions down from the stage.
	 */
	private void render(DisplayObject dob, float x, float y) {
		if(!dob.isVisible()) {
			return;
		}
		x += dob.getX();
		y += dob.getY();
		if(dob instanceof GlLayer) {
			GlLayer layer = (GlLayer) dob;
			if(!layer.isGlInitialized) {
				layer.isGlInitialized = true;
				layer.doGlInit();
			}
			Matrix.translateM(this.transform, 0, this.projection, 0, x, y, 0f);
			layer.doRender(this.transform);
		}
		if(dob instanceof DisplayObjectContainer) {
			List<DisplayObject> children = ((DisplayObjectContainer) dob).getChildren();
			// By index: a layer may change the list while it renders
			for(int i = 0; i < children.size(); i++) {
				this.render(children.get(i), x, y);
			}
		}
	}
}

/*
 * Shows one landscape full-screen on a GL ES 2 surface and plays it while the activity is resumed.
 * onCreate builds a stage model, resolves the "landscape" extra to a LandscapeInfo through
 * createInfo, makes the landscape from that info, and hangs the landscape's view container on a
 * Renderer's stage. The Renderer ticks the stage model's ticker on every frame. The lifecycle
 * methods then pair the surface's pause and resume with the landscape's content play, and dispose
 * the landscape at the end.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.landscape.catalog.LandscapeCatalog;

import engine.core.display.Renderer;

import rs.lib.mp.Platform;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.model.YoStageModel;

/**
 * Shows one landscape, playing. Extras: "landscape", a catalog id or a folder holding
 * manifest.json (default the first catalog item), and "sunElevation" in degrees.
 */
public class MainActivity extends Activity {
	public static final String EXTRA_LANDSCAPE = "landscape";
	public static final String EXTRA_SUN_ELEVATION = "sunElevation";
	private static final float DEFAULT_SUN_ELEVATION = 30f;
	private YoStageModel stageModel;
	private Landscape landscape;
	private Renderer renderer;
	private GLSurfaceView surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Platform.context is lateinit, so reading it before this line throws; SpriteTree reads it
		// to open assets, so it must be set before any landscape is built.
		Platform.Companion.setContext(getApplicationContext());
		this.stageModel = new YoStageModel();
		this.stageModel.setSunElevation(getIntent().getFloatExtra(EXTRA_SUN_ELEVATION, DEFAULT_SUN_ELEVATION));
		LandscapeInfo info = this.createInfo(getIntent().getStringExtra(EXTRA_LANDSCAPE));
		try {
			// The landscape class needs a no-argument constructor; any reflective failure becomes
			// an unchecked exception and ends onCreate.
			this.landscape = info.getLandscapeClass().getDeclaredConstructor().newInstance();
		}
		catch(ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		this.landscape.setInfo(info);
		this.landscape.setStageModel(this.stageModel);
		this.landscape.init();
		// The Renderer ticks this ticker from onDrawFrame, so landscape animation runs on the GL
		// thread, once per drawn frame.
		this.renderer = new Renderer(this.stageModel.ticker);
		this.renderer.getStage().addChild(this.landscape.getView().getContainer());
		this.surfaceView = new GLSurfaceView(this);
		this.surfaceView.setEGLContextClientVersion(2);
		// Asks GLSurfaceView to keep the context across pauses, so textures and programs made in
		// doGlInit can survive where the device allows it.
		this.surfaceView.setPreserveEGLContextOnPause(true);
		this.surfaceView.setRenderer(this.renderer);
		setContentView(this.surfaceView);
	}

	/**
	 * A null id picks the first catalog item. A catalog id is matched by building an info for
	 * every item and comparing ids, and an unknown id throws. Any other string is taken as a
	 * folder path.
	 */
	private LandscapeInfo createInfo(String landscape) {
		LandscapeCatalog catalog = LandscapeCatalog.INSTANCE;
		String root = getFilesDir().getPath() + "/landscapes";
		if(landscape == null) {
			return catalog.createLandscapeInfo(root, catalog.getItems()[0]);
		}
		if(LandscapeCatalog.isYowindowId(landscape)) {
			for(LandscapeCatalog.CatalogItem item : catalog.getItems()) {
				LandscapeInfo info = catalog.createLandscapeInfo(root, item);
				if(info.getId().equals(landscape)) {
					return info;
				}
			}
			throw new IllegalArgumentException("No catalog landscape " + landscape);
		}
		// A picture landscape: a folder holding manifest.json, photo.png and mask.png
		LandscapeInfo info = new LandscapeInfo(landscape);
		try (InputStream stream = new FileInputStream(new File(landscape, "manifest.json"))) {
			info.setManifest(LandscapeManifest.loadJson(stream));
		}
		catch(IOException e) {
			// A missing or unreadable manifest becomes an IllegalArgumentException, carrying the
			// folder path and the cause.
			throw new IllegalArgumentException("No manifest.json in " + landscape, e);
		}
		// Folder landscapes always use the base Landscape class, with the folder as their local
		// path.
		info.setLandscapeClass(Landscape.class);
		info.setLocalPath(landscape);
		return info;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent without the extra leaves the sun where it is instead of resetting it to 30
		// degrees.
		if(intent.hasExtra(EXTRA_SUN_ELEVATION)) {
			this.stageModel.setSunElevation(intent.getFloatExtra(EXTRA_SUN_ELEVATION, DEFAULT_SUN_ELEVATION));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.surfaceView.onResume();
		// The surface resumes before content plays; onPause undoes the same steps in reverse
		// order.
		this.landscape.setContentPlay(true);
	}

	@Override
	protected void onPause() {
		this.landscape.setContentPlay(false);
		this.surfaceView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		this.landscape.dispose();
		super.onDestroy();
	}

	public Landscape getLandscape() {
		return this.landscape;
	}

	public Renderer getRenderer() {
		return this.renderer;
	}
}

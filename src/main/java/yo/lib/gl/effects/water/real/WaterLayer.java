/*
 * Draws an animated water surface as one alpha-blended quad, using a water shader that samples the
 * landscape display texture, a water mask, a ripple texture and two of 64 animated wave frames.
 * doGlInit copies the landscape's water configuration, builds the four uniform parameter arrays,
 * loads the GPU resources and then calls setWindSpeed, which rescales speeds and shader parameters
 * from a wind speed. Each doRender call advances the time phases and wind offsets by the elapsed
 * time and then uploads every uniform before drawing. doStageAdded subscribes to sky changes, and
 * doStageRemoved unsubscribes and disposes the GL objects, so doGlInit must have run before
 * setWindSpeed, doRender or removal.
 */
package yo.lib.gl.effects.water.real;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlTexture;
import app.gl.QuadMesh;
import app.gl.RotationMatrix;
import app.gl.ShaderProgram;
import app.gl.Vector2;
import app.gl.Vector4;
import app.model.weather.WeatherState;

import engine.core.color.ColorUtils;
import engine.core.display.GlLayer;
import engine.core.display.Texture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import rs.lib.mp.Log;
import rs.lib.mp.Platform;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.geom.Point;

import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.WaterInfo;
import yo.lib.gl.stage.model.YoStageModel;
import yo.lib.gl.stage.sky.model.SkyModel;

public final class WaterLayer extends GlLayer {
    private GlTexture[] geoWaves;
    private float height;
    private float lastTime;
    private float[] params;
    private float[] params2;
    private float[] params3;
    private float[] params4;
    private QuadMesh quad;
    private GlTexture ripple;
    private ShaderProgram shader;
    private long timeStart;
    private float width;
    private final LandscapeView landscapeView;
    private final Texture waterMaskTexture;
    private final Texture landscapeDisplayTexture;
    /**
     * Number of wave animation frames loaded in doGlInit; doRender wraps frame indices modulo this
     * value.
     */
    private final int NUM_GEO_TEXTURES = 64;
    /**
     * Working configuration: setWindSpeed writes wind-derived speeds into it and doRender reads
     * speeds from it, while other base values keep coming from getConfig.
     */
    private WaterInfo currentConfig = new WaterInfo();
    /**
     * Never changed in the shown code; it is uploaded unchanged as the fog_params uniform on every
     * frame.
     */
    private float[] fogParams = new float[]{1.0f, 1.0f, 1.0f, 0.0f};
    private RotationMatrix rot = new RotationMatrix();
    /**
     * Two animation phases, x for the low-frequency speed and y for the main speed, each kept in
     * [0, 1) by doRender.
     */
    private Vector2 time = new Vector2();
    private Vector4 windOffset = new Vector4();
    /**
     * The unit x direction, scaled each frame to move the wind offsets.
     */
    private Vector2 windDir = new Vector2(1.0f, 0.0f);
    private final Point tempPoint = new Point();

    /**
     * Starts at 200 by 200; since width and height begin at 0, setSize's early-return check cannot
     * skip this first assignment.
     */
    public WaterLayer(LandscapeView landscapeView, Texture waterMaskTexture, Texture landscapeDisplayTexture) {
        this.landscapeView = landscapeView;
        this.waterMaskTexture = waterMaskTexture;
        this.landscapeDisplayTexture = landscapeDisplayTexture;
        setSize(200.0f, 200.0f);
    }

    /**
     * Uses the sun when its elevation is above zero and otherwise the moon, then gets its stage
     * point, diameter and observed flag and asks the landscape how much light passes at that point
     * with a radius of half the diameter. The values it derives feed only the debug log line.
     */
    private final void reflectSky() {
        boolean isSun = getStageModel().getAstro().getSunMoonState().sunPosition.elevation > 0;
        getSkyModel().isCoveredWithClouds();
        float sunDiameter;
        boolean isShining;
        if (isSun) {
            getSkyModel().getSunPointInsideStage(this.tempPoint);
            sunDiameter = getSkyModel().getSunDiameter();
            isShining = getSkyModel().isSunObserved();
        }
        else {
            getSkyModel().getMoonPointInsideStage(this.tempPoint);
            sunDiameter = getSkyModel().getMoonDiameter();
            isShining = getSkyModel().isMoonObserved();
        }
        float shineLevel = this.landscapeView.getSunShineThroughLevel(
                this.tempPoint.x,
                this.tempPoint.y,
                sunDiameter / 2.0f
        );
        // Shining stays true only when the body is observed and the landscape lets a nonzero
        // amount of its light through.
        if (isShining) {
            isShining = shineLevel != 0.0f;
        }
        globalToLocal(this.tempPoint, this.tempPoint);
        WeatherState weatherState = getStageModel().getWeather().wind;
        Log.debug('\n'
                + "    airColor="
                + ColorUtils.toHexString(getStageModel().air.color)
                + '\n'
                + "    visibilityM="
                + getStageModel().air.getVisibilityM()
                + '\n'
                + "    windSpeed="
                + weatherState.speed
                + '\n'
                + "    windDirection="
                + weatherState.direction
                + '\n'
                + "    isShining="
                + isShining
                + '\n'
                + "    ");
    }

    /**
     * The event's contents are ignored; any sky change triggers a full recompute.
     */
    private final void onSkyChange(DeltaEvent ev) {
        this.reflectSky();
    }

    @Override
    public void doGlInit() {
        // The working config starts as a clone, so the speeds that setWindSpeed writes go to
        // currentConfig instead of the manifest's WaterInfo.
        this.currentConfig = this.getConfig().clone();
        this.params = new float[]{this.getConfig().getCamY(), this.getConfig().getAngleX(), this.getConfig().getAngleZ(), this.getConfig().getBiasY()};
        this.params2 = new float[]{this.getConfig().getDirZ(), this.getConfig().getFresnelF0(), this.getConfig().getWaveHeight(), this.getConfig().getOpacity()};
        // Slot 2 starts at zero and is filled by setWindSpeed with the scaled low-frequency wave
        // height.
        this.params3 = new float[]{this.getConfig().getLengthyReflections(), this.getConfig().getSmoothReflections(), 0.0f, this.getConfig().getLfWaveFrequency()};
        this.params4 = new float[]{this.getConfig().getLfWaveChoppy(), 0.0f, 0.0f, 0.0f};
        this.windOffset = new Vector4(0.0f, 0.0f, 0.0f, 0.0f);
        this.time = new Vector2(0.0f, 0.0f);
        Context context = Platform.Companion.getContext();
        this.shader = new ShaderProgram(context, "shaders/water.glsl");
        this.quad = new QuadMesh();
        this.ripple = new GlTexture(context, this.getConfig().getNormals(), true, true, false);
        geoWaves = new GlTexture[this.NUM_GEO_TEXTURES];

        // Loads the frames anim0.png through anim63.png in order, so array index equals frame
        // number.
        for (int i = 0; i < this.NUM_GEO_TEXTURES; i++) {
            String path = String.format("textures/anim/anim%d.png", i);
            this.geoWaves[i] = new GlTexture(context, path, false, false, false);
        }

        // Must run after the params arrays exist, because setWindSpeed writes into them. With 19
        // the strength clamps to 1 and the force is about 2.76.
        setWindSpeed(19.0f);
        // Resetting both values makes the first frame's deltaTime measure from the end of
        // initialisation.
        timeStart = System.currentTimeMillis();
        lastTime = 0.0F;
    }

    @Override
    protected void doStageAdded() {
        final class AddedSkyChangeHandler extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object event) {
                invoke((DeltaEvent) event);
                return Unit.INSTANCE;
            }

            public final void invoke(DeltaEvent event) {
                ((WaterLayer) receiver).onSkyChange(event);
            }

            AddedSkyChangeHandler(WaterLayer layer) {
                super(1, layer, WaterLayer.class, "onSkyChange", "onSkyChange(Lrs/lib/mp/event/DeltaEvent;)V", 0);
            }
        }
        // The function reference binds this layer as receiver; reflectSky then runs once so the
        // state matches the current sky.
        this.getSkyModel().onChange.add(new AddedSkyChangeHandler(this));
        this.reflectSky();
    }

    @Override
    protected void doStageRemoved() {
        // The reference equals the one added in doStageAdded, so it removes that listener
        final class RemovedSkyChangeHandler extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object event) {
                invoke((DeltaEvent) event);
                return Unit.INSTANCE;
            }

            public final void invoke(DeltaEvent event) {
                ((WaterLayer) receiver).onSkyChange(event);
            }

            RemovedSkyChangeHandler(WaterLayer layer) {
                super(1, layer, WaterLayer.class, "onSkyChange", "onSkyChange(Lrs/lib/mp/event/DeltaEvent;)V", 0);
            }
        }
        this.getSkyModel().onChange.remove(new RemovedSkyChangeHandler(this));
        // Releases the GL objects created in doGlInit; only the wave frames are null-checked, so
        // the shader and ripple must already exist.
        this.shader.dispose();
        this.ripple.dispose();

        for (int i = 0; i < this.NUM_GEO_TEXTURES; i++) {
            GlTexture texture = this.geoWaves[i];
            if (texture != null) {
                texture.dispose();
            }
        }
    }

    @Override
    public void doRender(float[] transform) {
        // Seconds since initialisation; the difference from lastTime gives this frame's step, so
        // animation speed does not depend on frame rate.
        float timeSec = (System.currentTimeMillis() - this.timeStart) / 1000.0F;
        float deltaTime = timeSec - this.lastTime;
        this.lastTime = timeSec;
        this.rot.setRotation(this.getConfig().getAngleZ(), this.getConfig().getAngleX(), 0.0f);
        this.time.getValues()[0] += this.currentConfig.getWaterSpeedLf() * deltaTime;
        this.time.getValues()[1] += this.currentConfig.getWaterSpeed() * deltaTime;
        // Keeps only the fractional part: 1.3 becomes 0.3 and -0.2 becomes 0.8, because
        // floor(-0.2) is -1.
        this.time.getValues()[0] -= (float) Math.floor(this.time.getValues()[0]);
        this.time.getValues()[1] -= (float) Math.floor(this.time.getValues()[1]);
        // Both increments use the wind direction scaled by deltaTime, the first by the wind speed
        // and the second by the low-frequency wind speed from currentConfig.
        this.windOffset.add(this.windDir.rotate(0.0f).scale(this.currentConfig.getWindSpeed() * deltaTime),
                this.windDir.rotate(0.0f).scale(deltaTime * this.currentConfig.getLfWindSpeed()));

        // Keep the offsets wrapped into their ranges
        while (this.windOffset.getValues()[0] > 27.0F) {
            // For example, 28.5 becomes 1.5; the loop form also handles a step larger than one
            // period.
            this.windOffset.getValues()[0] -= 27.0F;
        }
        while (this.windOffset.getValues()[0] < -27.0F) {
            this.windOffset.getValues()[0] += 27.0F;
        }
        while (this.windOffset.getValues()[1] > 27.0F) {
            this.windOffset.getValues()[1] -= 27.0F;
        }
        while (this.windOffset.getValues()[1] < -27.0F) {
            this.windOffset.getValues()[1] += 27.0F;
        }
        // The low-frequency components wrap with period 1 instead of 27, staying within [-1, 1].
        while (this.windOffset.getValues()[2] > 1.0F) {
            this.windOffset.getValues()[2] -= 1.0F;
        }
        while (this.windOffset.getValues()[2] < -1.0F) {
            this.windOffset.getValues()[2] += 1.0F;
        }
        while (this.windOffset.getValues()[3] > 1.0F) {
            this.windOffset.getValues()[3] -= 1.0F;
        }
        while (this.windOffset.getValues()[3] < -1.0F) {
            this.windOffset.getValues()[3] += 1.0F;
        }

        // Two neighbouring animation frames and the blend factor between them
        float fIndex = this.time.getY() * 128.0F;
        // Since time.y lies in [0, 1), fIndex lies in [0, 128), so the 64 frames play twice per
        // phase cycle. For example, y = 0.51 gives fIndex 65.28, frames 1 and 2, and a blend of
        // 0.28.
        int index0 = (int) Math.floor(fIndex) % this.NUM_GEO_TEXTURES;
        // Frame 63 wraps to frame 0, so the sequence loops without a gap.
        int index1 = (index0 + 1) % this.NUM_GEO_TEXTURES;
        float frameBlend = fIndex - (float) Math.floor(fIndex);
        ShaderProgram shader = this.shader;
        shader.use();
        shader.setUniformMatrix4fv("uMVMatrix", transform, 1);
        // The renderer's current size is sent every frame, so a resize takes effect without
        // reinitialising.
        shader.setUniform2fv("resolution", new float[]{this.getRenderer().getWidth(), this.getRenderer().getHeight()}, 1);
        shader.setUniform4fv("params", this.params, 1);
        shader.setUniform4fv("params2", this.params2, 1);
        shader.setUniform4fv("params3", this.params3, 1);
        shader.setUniform4fv("params4", this.params4, 1);
        shader.setUniform4fv("color", this.getConfig().getColor(), 1);
        shader.setUniformMatrix3fv("rotation", this.rot.getValues(), 1);
        shader.setUniform4fv("offset", this.windOffset.getValues(), 1);
        shader.setUniform4fv("fog_params", this.fogParams, 1);
        shader.setUniform2fv("time", this.time.getValues(), 1);
        shader.setUniform1f("geo_frame_time", frameBlend);
        // The active unit is chosen before each base-texture bind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        bindBaseTexture(this.landscapeDisplayTexture, 2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        bindBaseTexture(this.waterMaskTexture, 1);
        this.ripple.bind(2);
        GlTexture frame0 = this.geoWaves[index0];
        if (frame0 != null) {
            frame0.bind(3);
        }
        GlTexture frame1 = this.geoWaves[index1];
        if (frame1 != null) {
            frame1.bind(4);
        }
        // Standard alpha blending composites the water over what has already been drawn.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        this.quad.draw(0.0F, -this.height, this.width, this.height * 2.0F);
        // Leaves texture unit 0 active, so later binds that do not pick a unit land on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Looked up from the landscape manifest on every call; a landscape without water info makes
     * every caller throw IllegalStateException.
     */
    public final WaterInfo getConfig() {
        WaterInfo waterInfo = landscapeView.getInfo().getManifest().getWaterInfo();
        if (waterInfo == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return waterInfo;
    }

    public final Texture getLandscapeDisplayTexture() {
        return landscapeDisplayTexture;
    }

    public final LandscapeView getLandscapeView() {
        return landscapeView;
    }

    public final float getLastTime() {
        return lastTime;
    }

    public final RotationMatrix getRot() {
        return rot;
    }

    public final SkyModel getSkyModel() {
        return landscapeView.getSkyModel();
    }

    public final YoStageModel getStageModel() {
        return getSkyModel().stageModel;
    }

    public final Vector2 getTime() {
        return time;
    }

    public final long getTimeStart() {
        return timeStart;
    }

    public final Texture getWaterMaskTexture() {
        return waterMaskTexture;
    }

    public final Vector2 getWindDir() {
        return windDir;
    }

    public final Vector4 getWindOffset() {
        return windOffset;
    }

    public final void setLastTime(float lastTime) {
        this.lastTime = lastTime;
    }

    public final void setRot(RotationMatrix rot) {
        this.rot = rot;
    }

    /**
     * Only stores the size, which doRender reads for the quad; passing the current values returns
     * early.
     */
    public final void setSize(float width, float height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
    }

    public final void setTime(Vector2 time) {
        this.time = time;
    }

    public final void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public final void setWindDir(Vector2 windDir) {
        this.windDir = windDir;
    }

    public final void setWindOffset(Vector4 windOffset) {
        this.windOffset = windOffset;
    }

    /**
     * Turns a wind speed into animation speeds and shader parameters, always scaling from
     * getConfig's base values, so repeated calls do not compound.
     */
    public final void setWindSpeed(float windSpeed) {
        // The divisor is 8^1.5 * 0.836, about 18.92, so strength reaches its cap of 1 from that
        // speed on; negative speeds are not clamped from below.
        float strength = Math.min(windSpeed / ((float) Math.pow(8.0F, 1.5F) * 0.836F), 1.0F);
        float signum = Math.signum(windSpeed);
        // Grows with the square of the speed and keeps its sign: a speed of 19 gives 0.6125 * 361
        // / 80, about 2.76.
        float force = 0.6125F * windSpeed * windSpeed * 1.0F / 80.0F * signum;
        this.currentConfig.setWindSpeed(getConfig().getWindSpeed() * force * 0.25F);
        this.currentConfig.setLfWindSpeed(force * getConfig().getLfWaveFrequency() * getConfig().getWindSpeed()
                * getConfig().getLfWindSpeed());
        // The low-frequency wave height grows linearly with strength, while choppiness grows with
        // its square root.
        this.params3[2] = getConfig().getLfWaveHeight() * strength;
        this.params4[0] = getConfig().getLfWaveChoppy() * (float) Math.sqrt(strength);
        float waveScale = (float) Math.sqrt(strength) * 1.5F;
        // At full strength the main wave height is 1.5 times the base value.
        this.params2[2] = getConfig().getWaveHeight() * waveScale;
        // Stronger wind lowers the lengthy reflections by up to 0.15.
        this.params3[0] = getConfig().getLengthyReflections() - 0.15F * strength;
        // Water speed rises by up to 20 percent at full strength.
        this.currentConfig.setWaterSpeed(getConfig().getWaterSpeed() * (0.2F * strength + 1.0F));
        this.params3[1] = getConfig().getSmoothReflections()
                * ((float) Math.pow(strength, 0.333F) * getConfig().getSmoothReflectionsMax() + 1.0F);
        // Opacity runs from 0.9 times the base value at no wind to 1.2 times at full strength,
        // capped at 1.
        this.params2[3] = Math.min(getConfig().getOpacity() * (0.3F * strength + 0.9F), 1.0F);
        // Fresnel F0 rises by up to 0.1 and is capped at 1.
        this.params2[1] = Math.min(getConfig().getFresnelF0() + strength * 0.1F, 1.0F);
    }
}

/*
 * Builds a GL program from one text asset. The constructor splits the asset at the fragment
 * marker, compiles both halves, binds attribute slots 0 and 1, links, and points each sampler
 * uniform at its texture unit. Uniform locations are looked up once per name and cached, and every
 * setter goes through that cache. GL uniform calls act on the program currently in use, so callers
 * must call use() before setting values.
 */
package app.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import rs.lib.mp.io.StreamUtils;

/**
 * A program built from one asset: the vertex shader, then a line "#pragma fragment", then the
 * fragment shader.
 */
public final class ShaderProgram {
	private static final String FRAGMENT_MARKER = "#pragma fragment";
	// Sampler uniforms, each set to the texture unit of its index
	private static final String[] SAMPLERS = {"photo", "mask", "normals", "frame0", "frame1"};
	private final int program;
	private final HashMap<String, Integer> locations = new HashMap<>();

	/**
	 * Makes GL calls, so it needs a current GL context on the calling thread.
	 */
	public ShaderProgram(Context context, String assetPath) {
		String text = readAsset(context, assetPath);
		int split = text.indexOf(FRAGMENT_MARKER);
		if(split < 0) {
			throw new IllegalStateException(assetPath + ": no " + FRAGMENT_MARKER);
		}
		int vertex = compile(GLES20.GL_VERTEX_SHADER, text.substring(0, split));
		int fragment = compile(GLES20.GL_FRAGMENT_SHADER, text.substring(split + FRAGMENT_MARKER.length()));
		this.program = GLES20.glCreateProgram();
		GLES20.glAttachShader(this.program, vertex);
		GLES20.glAttachShader(this.program, fragment);
		// QuadMesh feeds positions to attribute 0 and texture coordinates to 1
		GLES20.glBindAttribLocation(this.program, 0, "aPosition");
		// These bindings only take effect at the next link, which is why they come before
		// glLinkProgram.
		GLES20.glBindAttribLocation(this.program, 1, "aTexCoord");
		GLES20.glLinkProgram(this.program);
		// The program keeps what it linked
		GLES20.glDeleteShader(vertex);
		GLES20.glDeleteShader(fragment);
		int[] status = new int[1];
		GLES20.glGetProgramiv(this.program, GLES20.GL_LINK_STATUS, status, 0);
		if(status[0] == 0) {
			throw new IllegalStateException(assetPath + ": " + GLES20.glGetProgramInfoLog(this.program));
		}
		// The program has to be in use for glUniform1i to reach it, and it stays current once the
		// constructor returns.
		this.use();
		for(int i = 0; i < SAMPLERS.length; i++) {
			// Sets photo to unit 0, mask to 1, normals to 2, frame0 to 3 and frame1 to 4, so
			// textures must be bound to those units.
			GLES20.glUniform1i(this.location(SAMPLERS[i]), i);
		}
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A compile error throws with the shader's info log, before the program is created.
		if(status[0] == 0) {
			throw new IllegalStateException(GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	private static String readAsset(Context context, String path) {
		try (InputStream stream = context.getAssets().open(path)) {
			return StreamUtils.INSTANCE.readText(stream);
		}
		catch(IOException e) {
			throw new IllegalStateException("Can't read " + path, e);
		}
	}

	// -1 for a name the program doesn't use, which GL ignores
	private int location(String name) {
		Integer location = this.locations.get(name);
		if(location == null) {
			// A missing name is cached as -1 too, so it costs only one GL lookup.
			location = GLES20.glGetUniformLocation(this.program, name);
			this.locations.put(name, location);
		}
		return location;
	}

	public final void use() {
		GLES20.glUseProgram(this.program);
	}

	public final void setUniform1f(String name, float v) {
		GLES20.glUniform1f(this.location(name), v);
	}

	public final void setUniform2fv(String name, float[] v, int count) {
		// count is the number of vec2 values, so v must hold at least 2 × count floats.
		GLES20.glUniform2fv(this.location(name), count, v, 0);
	}

	public final void setUniform4fv(String name, float[] v, int count) {
		GLES20.glUniform4fv(this.location(name), count, v, 0);
	}

	public final void setUniformMatrix3fv(String name, float[] v, int count) {
		// No transpose, so v must be column-major, as RotationMatrix gives it.
		GLES20.glUniformMatrix3fv(this.location(name), count, false, v, 0);
	}

	public final void setUniformMatrix4fv(String name, float[] v, int count) {
		GLES20.glUniformMatrix4fv(this.location(name), count, false, v, 0);
	}

	public final void dispose() {
		GLES20.glDeleteProgram(this.program);
	}
}

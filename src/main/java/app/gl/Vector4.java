/*
 * Four-component float vector whose add accumulates in place.
 */
package app.gl;

public final class Vector4 {
	private float[] components;

	public Vector4() {
		super();
		this.components = new float[4];
	}

	/**
	 * Adds a into the first two slots and b into the last two, then returns this for chaining,
	 * e.g. (1, 2, 3, 4) with a (1, 1) and b (0, 2) becomes (2, 3, 3, 6).
	 */
	public final Vector4 add(Vector2 a, Vector2 b) {
		this.components[0] += a.getValues()[0];
		this.components[1] += a.getValues()[1];
		this.components[2] += b.getValues()[0];
		this.components[3] += b.getValues()[1];
		return this;
	}

	public Vector4(float x, float y, float z, float w) {
		super();
		this.components = new float[4];
		this.components[0] = x;
		this.components[1] = y;
		this.components[2] = z;
		this.components[3] = w;
	}

	public final float[] getValues() {
		return this.components;
	}
}

/*
 * Two-component float vector whose rotate and scale return new vectors and leave the receiver
 * unchanged.
 */
package app.gl;

public final class Vector2 {
	private float[] components;

	public Vector2() {
		super();
		this.components = new float[2];
	}

	public final Vector2 rotate(float degrees) {
		// Degrees to radians
		double radians = degrees * (float) 0.017453292519943295;
		float sin = (float) Math.sin(radians);
		float cos = (float) Math.cos(radians);
		float x = this.components[0];
		float y = this.components[1];
		return new Vector2(x * cos - y * sin, x * sin + y * cos);
	}

	public final Vector2 scale(float t) {
		return new Vector2(this.components[0] * t, this.components[1] * t);
	}

	public Vector2(float x, float y) {
		super();
		this.components = new float[2];
		this.components[0] = x;
		this.components[1] = y;
	}

	public final float getX() {
		return this.components[0];
	}

	public final float getY() {
		return this.components[1];
	}

	public final float[] getValues() {
		// Returns the backing array itself, so writes to it change this vector.
		return this.components;
	}
}

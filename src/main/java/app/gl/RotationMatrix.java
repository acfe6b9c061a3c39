package app.gl;

/**
 * A 3x3 rotation, column-major as glUniformMatrix3fv takes it.
 */
public final class RotationMatrix {
	private final float[] values = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};

	/**
	 * Degrees. Rotates about z first, then x, then y: Ry * Rx * Rz.
	 */
	public final void setRotation(float z, float x, float y) {
		double a = Math.toRadians(z);
		double b = Math.toRadians(x);
		double c = Math.toRadians(y);
		float cz = (float) Math.cos(a);
		float sz = (float) Math.sin(a);
		float cx = (float) Math.cos(b);
		float sx = (float) Math.sin(b);
		float cy = (float) Math.cos(c);
		float sy = (float) Math.sin(c);
		float[] m = this.values;
		m[0] = cy * cz + sy * sx * sz;
		m[1] = cx * sz;
		m[2] = cy * sx * sz - sy * cz;
		m[3] = sy * sx * cz - cy * sz;
		m[4] = cx * cz;
		m[5] = sy * sz + cy * sx * cz;
		m[6] = sy * cx;
		m[7] = -sx;
		m[8] = cy * cx;
	}

	/**
	 * This is the backing array, so it changes with the next setRotation.
	 */
	public final float[] getValues() {
		return this.values;
	}
}

/*
 * Draws one textured rectangle as a four-vertex triangle strip from client-side vertex arrays.
 * drawQuad writes positions and texture coordinates into one reused float buffer. It points
 * attribute 0 at the positions and attribute 1 at the texture coordinates, so the active shader
 * must use those two locations.
 */
package app.gl;

import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class QuadMesh {
	private FloatBuffer vertexBuffer;
	private final int vertexCount;

	public QuadMesh() {
		super();
		this.vertexCount = 4;
		// 4 vertices of 4 floats (x, y, u, v)
		ByteBuffer bytes = ByteBuffer.allocateDirect(16 * 4);
		bytes.order(ByteOrder.nativeOrder());
		this.vertexBuffer = bytes.asFloatBuffer();
	}

	public final void draw(float x, float y, float width, float height) {
		// Width and height become the right and bottom edges, e.g. draw(10, 20, 100, 50) covers
		// 10..110 by 20..70 with texture coordinates 0..1.
		this.drawQuad(new RectF(x, y, width + x, height + y), new RectF(0f, 0f, 1f, 1f));
	}

	public final void drawQuad(RectF transform, RectF texTransform) {
		// Interleaved position and texture coordinates, drawn as a triangle strip
		float[] quad = new float[16];
		quad[0] = transform.left;
		quad[1] = transform.top;
		quad[2] = texTransform.left;
		quad[3] = texTransform.top;
		quad[4] = transform.right;
		quad[5] = transform.top;
		quad[6] = texTransform.right;
		quad[7] = texTransform.top;
		quad[8] = transform.left;
		quad[9] = transform.bottom;
		quad[10] = texTransform.left;
		quad[11] = texTransform.bottom;
		quad[12] = transform.right;
		quad[13] = transform.bottom;
		quad[14] = texTransform.right;
		quad[15] = texTransform.bottom;
		// The rewind is needed because the previous draw left the position at 2.
		this.vertexBuffer.rewind();
		this.vertexBuffer.put(quad);
		this.vertexBuffer.rewind();
		GLES20.glEnableVertexAttribArray(0);
		GLES20.glEnableVertexAttribArray(1);
		// A 16-byte stride steps over one whole vertex of four floats; setting the position to 2
		// makes the second attribute start at u.
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, this.vertexBuffer);
		this.vertexBuffer.position(2);
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, this.vertexBuffer);
		// The order top-left, top-right, bottom-left, bottom-right makes the strip form two
		// triangles that cover the rectangle.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCount);
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(0);
	}
}

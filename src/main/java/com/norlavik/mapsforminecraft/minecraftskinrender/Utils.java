/*
 * Converts degrees to radians and copies float and short arrays into direct buffers in native byte
 * order, rewound for reading.
 */
package com.norlavik.mapsforminecraft.minecraftskinrender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Utils {

	/**
	 * Multiplies by pi over 180, so 90 gives about 1.5708.
	 */
	public static float d2r(float d) {
		return (float) Math.PI * d / 180.0f;
	}

	static FloatBuffer toFloatBuffer(float[] array) {
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(array);
		// After put the position sits at the end; rewinding lets readers start at the first
		// element.
		fb.position(0);
		return fb;
	}

	static ShortBuffer toShortBuffer(short[] array) {
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer fb = bb.asShortBuffer();
		fb.put(array);
		fb.position(0);
		return fb;
	}
}

/*
 * Matrix subclass that is Serializable and keeps setValues input in its own field; getValues
 * returns that array, or nine zeros before any set.
 */
package us.melsavel.draw;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * シリアライズ可能なMatrixクラス.
 * 
 */
public final class SerializableMatrix extends Matrix implements Serializable {

	float[] values;

	public final float[] getValues() {
		if (this.values == null) {
			return new float[9];
		} else {
			return this.values;
		}
	}

	@Override
	public final void setValues(float[] values) {
		this.values = values;
	}
}

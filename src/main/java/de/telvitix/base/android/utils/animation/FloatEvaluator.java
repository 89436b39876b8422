/*
 * Interpolates linearly between two numbers, read as floats, by the given fraction.
 */
package de.telvitix.base.android.utils.animation;

/**
 * Evaluate Floats.
 */
public class FloatEvaluator implements TypeEvaluator<Number> {

	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float startFloat = startValue.floatValue();
		// Example: fraction 0.25 from 10 to 20 gives 10 + 0.25 * 10 = 12.5.
		return startFloat + fraction * (endValue.floatValue() - startFloat);
	}
}

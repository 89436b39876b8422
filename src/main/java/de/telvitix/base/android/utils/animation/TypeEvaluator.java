package de.telvitix.base.android.utils.animation;

/**
 * Base class that should be implemented to evaluate results.
 */
public interface TypeEvaluator<T> {

	/**
	 * Fraction 0 should give startValue and fraction 1 should give endValue.
	 */
	public T evaluate(float fraction, T startValue, T endValue);
}

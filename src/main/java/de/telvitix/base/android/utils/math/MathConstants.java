package de.telvitix.base.android.utils.math;

/**
 * Constants for math functions
 */
public interface MathConstants {
	
	/**
	 * Conversion from degree to radian
	 */
	public static final double RAD_FACTOR = Math.PI / 180;

	/**
	 * Constant value used to calculate circle
	 */
	public static final double KAPPA = 4 * ((Math.sqrt(2) - 1) / 3);
}

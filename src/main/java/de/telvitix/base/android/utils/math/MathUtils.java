/*
 * Static helpers that take and return angles in degrees, converting with RAD_FACTOR before calling
 * java.lang.Math, plus an int sum and the x/y coordinates of a point on a circle.
 */
package de.telvitix.base.android.utils.math;

/**
 * Math utils
 */
public class MathUtils {

	/**
	 * Summiert übergebene Zahlen auf
	 * @param valueList Zu adddierende Zahlen
	 * @return Summe
	 */
	public static int sum(int...valueList) {
		// A null or empty argument list gives 0; the sum is int arithmetic, so it wraps on
		// overflow, for example Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
		int result = 0;
		if (valueList != null) {
			for (int value : valueList) {
				result += value;
			}
			
			return result;
		}
		
		return result;
	}
	
	/**
	 * Sinus Funktion mit Gradangabe
	 * @param degree Winkel in Grad
	 * @return Sinus
	 */
	public static double sin(double degree) {
		return Math.sin(MathConstants.RAD_FACTOR * degree);
	}
	
	/**
	 * Kosinus Funktion mit Gradangabe
	 * @param degree Winkel in Grad
	 * @return Kosinus
	 */
	public static double cos(double degree) {
		return Math.cos(MathConstants.RAD_FACTOR * degree);
	}
	
	/**
	 * Arccos Funktion mit Gradangabe
	 * @param value Zielzahl
	 * @return Arccos im Grad
	 */
	public static double acos(double value) {
		// The result is in the range 0 to 180 degrees; an input outside -1..1 gives NaN from
		// Math.acos.
		return Math.toDegrees(Math.acos(value)); 
	}

	/**
	 * Tangens Funktion mit Gradangabe
	 * @param degree Winkel in Grad
	 * @return Tangens
	 */
	public static double tan(double degree) {
		return Math.tan(MathConstants.RAD_FACTOR * degree);
	}
	
	/**
	 * Berechnet mittel Kosinus-Formel die Y-Koordinate
	 * @param centerY Y-Koordinate von Mittelpunkt 
	 * @param radius Radius
	 * @param angle Winkel
	 * @return Berechnete Y-Koordinate
	 */
	public static double calcYPosition(double centerY,double radius, double angle) {
		// Y uses cosine and X uses sine, so angle 0 is straight along +Y: with center (10, 10) and
		// radius 5, angle 0 gives (10, 15) and angle 90 gives (15, 10).
		return MathUtils.cos(angle) * radius + centerY; 
	}
	
	/**
	 * Berechnet mittel Sinus-Formel die X-Koordinate
	 * @param centerX X-Koordinate von Mittelpunkt 
	 * @param radius Radius
	 * @param angle Winkel
	 * @return Berechnete X-Koordinate
	 */
	public static double calcXPosition(double centerX,double radius, double angle) {
		return MathUtils.sin(angle) * radius + centerX; 
	}
}

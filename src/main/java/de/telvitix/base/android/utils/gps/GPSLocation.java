package de.telvitix.base.android.utils.gps;

import android.location.Location;

/**
 * This class calculates distances between start and stop location.
 */
public class GPSLocation extends MyLocationListener
{
    /**
     * result array with only one.
     */
    float[] curDist                     = new float[1];

    /**
     * Calculate direct distance between 2 points.
     * 
     * @param startLatitude : start latitude, -90 to +90.
     * @param startLongitude : start longitude, -180 to +180.
     * @param stopLatitude : stop latitude, -90 to +90.
     * @param stoptLongitude : stop longitude, -180 to +180.
     * @param resultRounded : true for rounded result, false for unrounded result.
     * @return distance between start and stop.
     * @see Location#distanceBetween(double, double, double, double, float[])
     */
    public float distance( double startLatitude, double startLongitude, double stopLatitude, double stoptLongitude, boolean resultRounded )
    {

        // distanceBetween writes the distance in meters into curDist[0]; the array is a field, so
        // each call overwrites the previous result.
        Location.distanceBetween( startLatitude, startLongitude, stopLatitude, stoptLongitude, curDist );
        // Math.round of a float gives an int, which is widened back to float, so 12.5 becomes
        // 13.0.
        return resultRounded ? Math.round( curDist[0] ) : curDist[0];
    }
}

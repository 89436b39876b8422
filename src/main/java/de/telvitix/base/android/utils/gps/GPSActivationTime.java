package de.telvitix.base.android.utils.gps;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.date.DateUtils;

import java.util.Calendar;

/**
 * Decides whether the current moment lies within the activation period.
 * Check is made with day states and start/stop time. Time to start and end, have to be of the same day.
 *
 */
public class GPSActivationTime
    {
        /**
         * true for day is activated
         */
        private final boolean[] dayStates;
        
        /**
         * true if the day states and the start/end time are checked
         */
        private final boolean timeAktiv;
        
        /**
         * start time, only hour and minute are used
         */
        private final long startTimestamp;
        
        /**
         * end time, only hour and minute are used
         */
        private final long endTimestamp;    
        
        /**
         * 
         * @param dayStateList : Array with true for day activated, index 0 is Sunday
         * @param timeActive : true for time active, state of startTimestamp and endTimestamp is used
         * @param startTime : start time, used if timeActive activated
         * @param endTime : end time, used if timeActive activated
         */
        public GPSActivationTime(final boolean [] dayStateList, final boolean timeActive, final long startTime, final long endTime)
        {
            // The array is stored as given, not copied, so later changes to it by the caller
            // affect checkDate.
            dayStates = dayStateList;
            timeAktiv = timeActive;
            startTimestamp = startTime;
            endTimestamp = endTime;
        }
        
            
        /**
         * test to Day and Time to get the boolean states.
         * 
         * 
         * @return if test date and time is true, otherwise false.
         */
        public boolean checkDate()
        {
            boolean back = false;
            Calendar now = DateUtils.calNow();
            
            int activ = 0;
            int inActiv = 0;
            for (boolean dayState : dayStates)
            {
                if (dayState)
                {
                    activ++;
                }
                else
                {
                    inActiv++;
                }
            }
            
            // With time checking off the day states are ignored too, so every moment counts as
            // active.
            if (!timeAktiv)
            {
                back = true;
            }
            else
            {
                // days are only checked if at least one day is activated
                if (activ != 0)
                {
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
                    // gives index 0 to 6 with Sunday at 0. dayStates therefore needs seven
                    // entries.
                    int day = now.get(Calendar.DAY_OF_WEEK) - 1;
                    
                    if(!dayStates[day])
                    {
                        // A switched-off day rejects the moment before any time comparison is
                        // made.
                        return false;
                    }
                }
    
                // startTime
                Calendar startTime = DateUtils.calNow();
                startTime.setTimeInMillis(startTimestamp); 
                TCCLog.debugMsg("StartTime: %1$s", DateUtils.formattetDateD_M_Y_H_M_S(startTime.getTime()));
                
                // Only hour and minute are copied onto today's date, so the date part of
                // startTimestamp never matters; seconds and milliseconds stay those of the current
                // moment.
                Calendar start = DateUtils.calNow();
                start.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                start.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
    
                // endTime
                Calendar endTime = DateUtils.calNow();
                endTime.setTimeInMillis(endTimestamp);
                TCCLog.debugMsg("StartTime: %1$s", DateUtils.formattetDateD_M_Y_H_M_S(endTime.getTime()));
                
                Calendar end = DateUtils.calNow();
                end.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
                end.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
    
                // testTime
                back = now.after(start) && now.before(end);
            }
            // Both comparisons are strict and use the same day, so a window crossing midnight,
            // such as 22:00 to 06:00, never matches.
            return back;
        }

    }

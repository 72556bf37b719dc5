package com.selririx.capture;

/**
 * Receives the capture base clock (in microseconds) once the first frame is timed.
 */
public interface ClockListener {
    void setBaseClock(long baseClockUs);
}

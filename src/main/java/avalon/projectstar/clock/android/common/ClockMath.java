/*
 * One hour is 30 degrees and one minute or second 6, since the dial's 360 degrees span 12 hours or
 * 60 units.
 */
package avalon.projectstar.clock.android.common;

/**
 * Angles of the clock hands in degrees, clockwise from 12 o'clock, and back.
 */
public class ClockMath {
	public static float hourToAngle(float hour) {
		return hour * 30.0F;
	}

	public static float minuteToAngle(float minute) {
		return minute * 6.0F;
	}

	public static float secondToAngle(float second) {
		return second * 6.0F;
	}

	public static float minuteSecondToAngle(float minute, float second) {
		return (minute + second / 60.0F) * 6.0F;
	}

	public static float hourMinuteToAngle(float hour, float minute) {
		// Adds the minute's share, e.g. 3:30 gives (3 + 0.5) * 30 = 105 degrees.
		return (hour + minute / 60.0F) * 30.0F;
	}

	public static float angleToHour(float angle) {
		return angle / 30.0F;
	}

	public static float angleToMinute(float angle) {
		return angle / 6.0F;
	}
}

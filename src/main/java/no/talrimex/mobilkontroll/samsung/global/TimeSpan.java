/*
 * Holds a duration as separate day, hour, minute and second counts, built from milliseconds or an
 * Interval and convertible back to milliseconds.
 */
package no.talrimex.mobilkontroll.samsung.global;

import no.evromex.fmdm.models.response.Interval;

public class TimeSpan {
	public int days = 0;
	public int hours = 0;
	public int minutes = 0;
	public int seconds = 0;
	
	public TimeSpan() {
	}
	
	public TimeSpan(long milliseconds) {
		// The sub-second remainder is dropped: 90061500 ms gives 90061 s, which splits into 1 day,
		// 1 hour, 1 minute and 1 second.
		long allSeconds = (milliseconds / 1000);
		
		days = (int)(allSeconds / (60*60*24));
		long secondsLeft = allSeconds % (60*60*24);
		
		hours = (int)(secondsLeft / (60*60));
		secondsLeft = secondsLeft % (60*60);

		minutes = (int)(secondsLeft / 60);
		seconds = (int)(secondsLeft % 60);
	}
	
	public TimeSpan(Interval i) {
		days = i.getDays();
		hours = i.getHours();		
		minutes = i.getMinutes();	
		seconds = i.getSeconds();
	}
	
	public long getTimeSpanInMillis() {
		// The L suffixes keep the whole sum in long arithmetic.
		return (days * 86400000L + hours * 3600000L + minutes * 60000L + seconds * 1000L);
	}
	
	@Override
	public String toString() {
		return "TimeSpan [days=" + days + ", hours=" + hours + ", minutes="
				+ minutes + ", seconds=" + seconds + "]";
	}
}

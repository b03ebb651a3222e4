package common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import android.content.Context;
import android.os.Handler;

import com.talrolio.util.AppUtils;

/**
 * Date text for times given in seconds (server times) or milliseconds (local times), and the pay countdown.
 */
public class DateUtil {
	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private static Timer countdownTimer;

	/** Seconds and milliseconds told apart by size. */
	private static Date toDate(long time) {
		return new Date(time < 100000000000L ? time * 1000 : time);
	}

	private static String text(long time, String pattern, String blankPattern) {
		return new SimpleDateFormat(pattern == null || pattern.length() == 0 ? blankPattern : pattern).format(toDate(time));
	}

	public static String format(long time, String pattern) {
		return text(time, pattern, "yyyy-MM-dd");
	}

	/** A blank pattern gives the date as yyyy/MM/dd. */
	public static String formatDate(long time, String pattern) {
		return text(time, pattern, "yyyy/MM/dd");
	}

	public static String formatDate(long time) {
		return text(time, null, "yyyy/MM/dd");
	}

	/** A blank pattern gives the time of day as HH:mm. */
	public static String formatTime(long time, String pattern) {
		return text(time, pattern, "HH:mm");
	}

	public static String formatTime(long time) {
		return text(time, null, "HH:mm");
	}

	/** How long ago: just now, minutes, hours, days, else the date. */
	public static String formatTime(Context context, long time) {
		long seconds = (System.currentTimeMillis() - toDate(time).getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 86400) {
			return seconds / 3600 + "小时前";
		} else if (seconds < 86400 * 30) {
			return seconds / 86400 + "天前";
		}
		return text(time, null, "yyyy-MM-dd");
	}

	public static String getWeekDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(toDate(time));
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getWeekday(long time) {
		return getWeekDay(time);
	}

	public static String getWeek(long time) {
		return getWeekDay(time);
	}

	public static String formatWeekday(long time) {
		return getWeekDay(time);
	}

	public static String formatWeekDay(long time) {
		return getWeekDay(time);
	}

	public static String formatTimestamp(long time) {
		return getWeekDay(time);
	}

	/** The text's time in seconds, 0 when it does not match the pattern. */
	public static long parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The date at the start of a yyyy-MM-dd text, now when it has none. */
	public static Date parseDate(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			return new Date();
		}
	}

	public static long toMillis(String text, String pattern) {
		return parseDate(text, pattern) * 1000;
	}

	/** Days from now until the time, counting a started day. */
	public static int getDayCount(long time) {
		return (int) Math.ceil((toDate(time).getTime() - System.currentTimeMillis()) / 86400000.0);
	}

	/** Days from the server's now until the time, counting a started day. */
	public static int getRemainingDays(long time, Context context) {
		return (int) Math.ceil((toDate(time).getTime() / 1000 - AppUtils.getServerTime(context)) / 86400.0);
	}

	/** Calendar days from the time's day until today: 0 today, 1 yesterday. */
	public static int getDayDiff(long time) {
		Calendar day = Calendar.getInstance();
		day.setTime(toDate(time));
		Calendar today = Calendar.getInstance();
		int diff = 0;
		while (day.get(Calendar.YEAR) < today.get(Calendar.YEAR)
				|| day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)) {
			day.add(Calendar.DAY_OF_YEAR, 1);
			diff++;
		}
		return diff;
	}

	/**
	 * Counts down the seconds left until addTime + seconds, once a second: message 1 with the seconds in arg1 and the
	 * minutes in arg2, then 2 when it runs out; 3 at once when it had run out already.
	 */
	public static void startCountdown(final Handler handler, final long addTime, final int seconds) {
		cancelCountdown();
		final long end = toDate(addTime).getTime() + seconds * 1000L;
		if (end <= System.currentTimeMillis()) {
			handler.sendEmptyMessage(3);
			return;
		}
		final Timer timer = new Timer();
		countdownTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				long left = (end - System.currentTimeMillis() + 999) / 1000;
				if (left <= 0) {
					timer.cancel();
					if (countdownTimer == timer) {
						countdownTimer = null;
					}
					handler.sendEmptyMessage(2);
				} else {
					handler.obtainMessage(1, (int) (left % 60), (int) (left / 60)).sendToTarget();
				}
			}
		}, 0, 1000);
	}

	public static void cancelCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}
}

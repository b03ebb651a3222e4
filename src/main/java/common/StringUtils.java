package common;

/**
 * Checks and display forms for texts.
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.toString().trim().length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** Comma-separated areas as a space-separated list. */
	public static String formatArea(String area) {
		return area.replace("，", ",").replace(",", " ").trim();
	}

	/** Null shown as blank. */
	public static String toDisplayString(String text) {
		return text == null ? "" : text;
	}
}

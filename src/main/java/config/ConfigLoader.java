/*
 * Keeps key=value settings in one static Properties filled from a stream. Later loads add keys or
 * overwrite earlier ones, and get returns null for a key that was never loaded.
 */
package config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 res/raw/config 中的 key=value 配置
 */
public class ConfigLoader {
	private static final Properties values = new Properties();

	public static void load(InputStream in) {
		try {
			// Properties.load(InputStream) reads the stream as ISO-8859-1.
			values.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String get(String key) {
		return values.getProperty(key);
	}
}

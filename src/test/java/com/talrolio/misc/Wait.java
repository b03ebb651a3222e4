package com.talrolio.misc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrolio.Screens;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for screens whose loads start after a delay, and reads a screen's fields. */
final class Wait {
	private Wait() {
	}

	/** Runs the looper with the clock moving until the condition holds; fails after 10 s. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Screens.settle(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Forgets the screens started so far. */
	static void forgetStarted() {
		while (Screens.nextStarted() != null) {
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			for (Class<?> type = owner.getClass();; type = type.getSuperclass()) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return (T) field.get(owner);
				} catch (NoSuchFieldException e) {
					if (type.getSuperclass() == null) {
						throw e;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

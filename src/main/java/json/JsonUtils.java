/*
 * Turns JSON text into objects by reflection. parse reads one JSON value and hands it to convert,
 * which picks a branch by the target type's raw class. Scalars are coerced from numbers or text,
 * and lists convert element by element using the declared type argument. Object and Map targets
 * get plain maps and lists, and other classes are built by fill. fill calls convert again for each
 * field, so the two recurse into nested objects.
 */
package json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fills data classes from JSON text: each field (own or inherited) takes the value of the key with its name.
 */
public class JsonUtils {

	/**
	 * True only when the trimmed text begins a JSON object or array; a bare number or string,
	 * malformed text and null all give false. Only the first value is read, so text after it is
	 * not checked.
	 */
	public static boolean isJson(String text) {
		if (text == null) {
			return false;
		}
		try {
			Object value = new JSONTokener(text.trim()).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * When the value does not fit cla, convert gives null and parse returns null instead of
	 * throwing.
	 */
	public static <T> T parse(String json, Class<T> cla) throws Exception {
		return cla.cast(convert(new JSONTokener(json.trim()).nextValue(), cla));
	}

	static Object fill(JSONObject json, Class<?> cla) throws Exception {
		// Needs a no-argument constructor that newInstance can reach; otherwise fill throws.
		Object bean = cla.newInstance();
		// Walks up the class chain so inherited fields are filled too; a subclass field and a
		// superclass field with the same name both read the same key.
		for (Class<?> c = cla; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// A missing key and a JSON null both satisfy isNull, so such fields keep whatever
				// the constructor set.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || json.isNull(field.getName())) {
					continue;
				}
				Object value = convert(json.get(field.getName()), field.getGenericType());
				// A null from convert (a value that did not fit) is still written to reference
				// fields, clearing their default, but is skipped for primitives, which cannot hold
				// null.
				if (value != null || !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(bean, value);
				}
			}
		}
		return bean;
	}

	/** Converts a JSON value to the given type; numbers and strings convert leniently, misfits give null. */
	static Object convert(Object value, Type type) throws Exception {
		Class<?> cla = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		// The trimmed text form lets numbers arrive as strings: for an int field, "42" and 42 both
		// reach number and give 42.
		String text = value == JSONObject.NULL ? null : String.valueOf(value).trim();
		if (text == null) {
			return null;
		} else if (cla == String.class || cla == CharSequence.class) {
			return text;
		} else if (cla == int.class || cla == Integer.class) {
			Double d = number(value, text);
			// Truncates toward zero, so 3.9 becomes 3.
			return d == null ? null : Integer.valueOf(d.intValue());
		} else if (cla == long.class || cla == Long.class) {
			Double d = number(value, text);
			// A JSON number keeps its exact long value instead of passing through double, which
			// would round values beyond 2^53.
			return d == null ? null : Long.valueOf(value instanceof Number ? ((Number) value).longValue() : d.longValue());
		} else if (cla == double.class || cla == Double.class) {
			return number(value, text);
		} else if (cla == float.class || cla == Float.class) {
			Double d = number(value, text);
			return d == null ? null : Float.valueOf(d.floatValue());
		} else if (cla == boolean.class || cla == Boolean.class) {
			Double d = number(value, text);
			// Numbers decide by being nonzero, so 0 is false and 2 is true; other text is true
			// only for "true" in any letter case, so "yes" gives false.
			return d != null ? Boolean.valueOf(d != 0) : Boolean.valueOf("true".equalsIgnoreCase(text));
		} else if (List.class.isAssignableFrom(cla) && value instanceof JSONArray) {
			Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i), element));
			}
			return list;
		} else if (cla == Object.class || Map.class.isAssignableFrom(cla)) {
			return plain(value);
		} else if (value instanceof JSONObject && !cla.isInterface() && !cla.getName().startsWith("android.")) {
			return fill((JSONObject) value, cla);
		}
		return null;
	}

	static Double number(Object value, String text) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		// Text such as "1e3" parses to 1000.0; anything unparseable gives null instead of an
		// error.
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** JSON objects and arrays as plain maps and lists. */
	static Object plain(Object value) throws Exception {
		if (value instanceof JSONObject) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, plain(((JSONObject) value).get(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) value).length(); i++) {
				list.add(plain(((JSONArray) value).get(i)));
			}
			return list;
		}
		// JSON null becomes Java null at the top level and inside maps and lists.
		return value == JSONObject.NULL ? null : value;
	}
}

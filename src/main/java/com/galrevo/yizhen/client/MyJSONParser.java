package com.galrevo.yizhen.client;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用反射在 JSON 和实体类之间转换：按字段名对应，字段可以是基本类型、包装类、String、
 * 数组、List 和嵌套的实体类。
 */
public class MyJSONParser {

	/**
	 * 用 JSON 对象新建并填充一个 c 的实例；obj 为 null 或无法创建实例时返回 null
	 */
	public static Object populateObjectFromJSON(Class c, JSONObject obj) {
		if (c == null || obj == null) {
			return null;
		}
		try {
			Object o = newInstance(c);
			if (o == null) {
				return null;
			}
			fill(o, obj, true);
			return o;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把 JSON 数组逐个转成 target 的元素类型，写入 target（长度以两者中较小的为准）
	 */
	public static void insertArrayFromJSON(Object[] target, JSONArray arr)
			throws JSONException, IllegalAccessException,
			IllegalArgumentException, NegativeArraySizeException {
		insert(target, arr, true);
	}

	/**
	 * 和 insertArrayFromJSON 相同，但只填简单字段（数字、布尔、字符串和它们的数组），
	 * 嵌套的实体和列表保持原样
	 */
	public static void insertArrayFromJSONNormal(Object[] target, JSONArray arr)
			throws JSONException, IllegalAccessException,
			IllegalArgumentException, NegativeArraySizeException {
		insert(target, arr, false);
	}

	/**
	 * 把对象的字段转成 JSON 对象（null 字段省略），用来在 Intent 中传递实体
	 */
	public static JSONObject parseObjectToJSONClass(Object o) {
		JSONObject json = new JSONObject();
		if (o == null) {
			return json;
		}
		for (Field f : fieldsOf(o.getClass())) {
			try {
				Object v = f.get(o);
				if (v != null) {
					json.put(f.getName(), toJSONValue(v));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	// ------------------------------------------------------------

	private static void insert(Object[] target, JSONArray arr, boolean deep)
			throws JSONException, IllegalAccessException {
		if (target == null || arr == null) {
			return;
		}
		Class<?> component = target.getClass().getComponentType();
		int n = Math.min(target.length, arr.length());
		for (int i = 0; i < n; i++) {
			Object v = arr.get(i);
			if (v == null || v == JSONObject.NULL) {
				target[i] = null;
				continue;
			}
			if (v instanceof JSONObject && !isSimple(component)) {
				Object item = newInstance(component);
				if (item != null) {
					fill(item, (JSONObject) v, deep);
				}
				target[i] = item;
			} else {
				target[i] = convert(component, null, v, deep);
			}
		}
	}

	private static void fill(Object o, JSONObject obj, boolean deep)
			throws IllegalAccessException {
		for (Field f : fieldsOf(o.getClass())) {
			String name = f.getName();
			if (!obj.has(name)) {
				continue;
			}
			Object v = obj.opt(name);
			if (v == null || v == JSONObject.NULL) {
				if (!f.getType().isPrimitive()) {
					f.set(o, null);
				}
				continue;
			}
			Class<?> type = f.getType();
			if (!deep && !isSimple(type)
					&& !(type.isArray() && isSimple(type.getComponentType()))) {
				continue;
			}
			try {
				Object converted = convert(type, f.getGenericType(), v, deep);
				if (converted != null || !type.isPrimitive()) {
					f.set(o, converted);
				}
			} catch (RuntimeException e) {
				// 类型对不上的字段保持默认值
			}
		}
	}

	private static Object convert(Class<?> type, Type generic, Object v,
			boolean deep) throws IllegalAccessException {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			return v.toString();
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf((int) toDouble(v));
		}
		if (type == long.class || type == Long.class) {
			if (v instanceof Number) {
				return Long.valueOf(((Number) v).longValue());
			}
			try {
				return Long.valueOf(Long.parseLong(v.toString().trim()));
			} catch (NumberFormatException e) {
				return Long.valueOf((long) toDouble(v));
			}
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(toDouble(v));
		}
		if (type == float.class || type == Float.class) {
			return Float.valueOf((float) toDouble(v));
		}
		if (type == short.class || type == Short.class) {
			return Short.valueOf((short) toDouble(v));
		}
		if (type == boolean.class || type == Boolean.class) {
			if (v instanceof Boolean) {
				return v;
			}
			if (v instanceof Number) {
				return Boolean.valueOf(((Number) v).doubleValue() != 0);
			}
			String s = v.toString().trim();
			return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s));
		}
		if (type == Object.class) {
			return v;
		}
		if (type == JSONObject.class) {
			return v instanceof JSONObject ? v : null;
		}
		if (type == JSONArray.class) {
			return v instanceof JSONArray ? v : null;
		}
		if (type.isArray()) {
			Class<?> component = type.getComponentType();
			JSONArray arr = toArray(v);
			Object result = Array.newInstance(component, arr.length());
			for (int i = 0; i < arr.length(); i++) {
				Object item = convert(component, null, arr.opt(i), deep);
				if (item != null || !component.isPrimitive()) {
					Array.set(result, i, item);
				}
			}
			return result;
		}
		if (List.class.isAssignableFrom(type)) {
			Class<?> component = Object.class;
			if (generic instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) generic)
						.getActualTypeArguments();
				if (args.length == 1 && args[0] instanceof Class) {
					component = (Class<?>) args[0];
				}
			}
			JSONArray arr = toArray(v);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < arr.length(); i++) {
				list.add(convert(component, null, arr.opt(i), deep));
			}
			return list;
		}
		if (v instanceof JSONObject) {
			Object item = newInstance(type);
			if (item != null) {
				fill(item, (JSONObject) v, deep);
			}
			return item;
		}
		if (v instanceof String) {
			// 有的接口把对象写成字符串
			String s = ((String) v).trim();
			if (s.startsWith("{")) {
				try {
					return convert(type, generic, new JSONObject(s), deep);
				} catch (JSONException e) {
					return null;
				}
			}
		}
		return null;
	}

	private static JSONArray toArray(Object v) {
		if (v instanceof JSONArray) {
			return (JSONArray) v;
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			if (s.startsWith("[")) {
				try {
					return new JSONArray(s);
				} catch (JSONException e) {
				}
			}
			if (s.length() == 0) {
				return new JSONArray();
			}
		}
		// 单个值当作只有一个元素的数组
		JSONArray arr = new JSONArray();
		arr.put(v);
		return arr;
	}

	private static double toDouble(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue() ? 1 : 0;
		}
		String s = v.toString().trim();
		if (s.length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isSimple(Class<?> type) {
		return type.isPrimitive() || type == String.class
				|| Number.class.isAssignableFrom(type) || type == Boolean.class
				|| type == Object.class;
	}

	private static Object toJSONValue(Object v) throws JSONException {
		if (v == null) {
			return JSONObject.NULL;
		}
		if (v instanceof String || v instanceof Boolean
				|| v instanceof Integer || v instanceof Long
				|| v instanceof JSONObject || v instanceof JSONArray) {
			return v;
		}
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return v.toString();
			}
			return Double.valueOf(d);
		}
		if (v instanceof Character) {
			return v.toString();
		}
		if (v.getClass().isArray()) {
			JSONArray arr = new JSONArray();
			int n = Array.getLength(v);
			for (int i = 0; i < n; i++) {
				arr.put(toJSONValue(Array.get(v, i)));
			}
			return arr;
		}
		if (v instanceof Collection) {
			JSONArray arr = new JSONArray();
			for (Object item : (Collection<?>) v) {
				arr.put(toJSONValue(item));
			}
			return arr;
		}
		if (v instanceof Enum) {
			return ((Enum<?>) v).name();
		}
		return parseObjectToJSONClass(v);
	}

	private static Object newInstance(Class<?> c) {
		try {
			java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 类及其父类中所有实例字段（不含静态、transient 和编译器生成的字段）
	 */
	private static List<Field> fieldsOf(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		while (c != null && c != Object.class) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m)
						|| f.isSynthetic()) {
					continue;
				}
				try {
					f.setAccessible(true);
				} catch (RuntimeException e) {
					continue;
				}
				fields.add(f);
			}
			c = c.getSuperclass();
		}
		return fields;
	}
}

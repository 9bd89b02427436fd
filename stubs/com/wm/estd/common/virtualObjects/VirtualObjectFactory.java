// Stand-in for the shared standards library's bean <-> pipeline mapping (com.wm.estd.common.virtualObjects.VirtualObjectFactory).
package com.wm.estd.common.virtualObjects;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys match bean properties with the first letter in either case, and are set through the
 * setters; a bean may take a key itself in variableChanged. Written keys take the name of the
 * property's field.
 */
public class VirtualObjectFactory {

	private final IData target;

	public VirtualObjectFactory(IData target) {
		this.target = target;
	}

	public void writeObject(String key, String recordName, VirtualObject[] arr, boolean replace) throws VirtualObjectException {
		writeObject(target, key, recordName, arr);
	}

	public static VirtualObject readObject(IData src, String key, Class cls) throws VirtualObjectException {
		Object value = ValuesEmulator.get(src, key);
		if (value instanceof IData) {
			return fill(cls, (IData) value);
		}
		return value instanceof VirtualObject ? (VirtualObject) value : null;
	}

	public static VirtualObject[] readObject(IData src, String key, String recordName, Class cls) throws VirtualObjectException {
		Object value = ValuesEmulator.get(src, key);
		return value instanceof IData[] ? (VirtualObject[]) convert(value, cls.arrayType()) : null;
	}

	public static void writeObject(IData dst, String key, VirtualObject o) throws VirtualObjectException {
		ValuesEmulator.put(dst, key, toIData(o));
	}

	public static void writeObject(IData dst, String key, String recordName, VirtualObject[] arr) throws VirtualObjectException {
		ValuesEmulator.put(dst, key, toIData(arr));
	}

	private static VirtualObject fill(Class cls, IData data) throws VirtualObjectException {
		VirtualObject bean;
		try {
			bean = (VirtualObject) cls.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new VirtualObjectException("Cannot create " + cls.getName() + ": " + e);
		}
		bean.init();
		IDataCursor cursor = data.getCursor();
		while (cursor.next()) {
			String key = cursor.getKey();
			Object value = cursor.getValue();
			Method getter = getter(cls, key);
			if (!bean.variableChanged(key, getter == null ? null : invoke(getter, bean), value)) {
				continue;
			}
			set(bean, key, value);
		}
		return bean;
	}

	private static void set(VirtualObject bean, String key, Object value) throws VirtualObjectException {
		String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		Method convertible = null;
		for (Method m : bean.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != 1) {
				continue;
			}
			Class type = m.getParameterTypes()[0];
			if (value == null ? !type.isPrimitive() : type.isInstance(value)) {
				convertible = m;
				break;
			}
			if (convertible == null && value != null && convertible(value, type)) {
				convertible = m;
			}
		}
		if (convertible == null) {
			return;
		}
		try {
			convertible.invoke(bean, convert(value, convertible.getParameterTypes()[0]));
		} catch (Exception e) {
			Exception cause = e instanceof InvocationTargetException ? (Exception) e.getCause() : e;
			if (!bean.errorOccured(key, value, cause)) {
				throw new VirtualObjectException(key + ": " + cause);
			}
		}
	}

	/** A document becomes a bean, a list an array, and a string a string or primitive. */
	private static boolean convertible(Object value, Class type) {
		if (value instanceof IData) {
			return VirtualObject.class.isAssignableFrom(type) || type.isArray();
		}
		if (value instanceof Object[]) {
			return type.isArray();
		}
		return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class;
	}

	private static Object convert(Object value, Class type) throws VirtualObjectException {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		if (value instanceof IData && VirtualObject.class.isAssignableFrom(type)) {
			return fill(type, (IData) value);
		}
		if (value instanceof IData && type.isArray()) {
			// a single document where a list is expected is a list of one
			value = new IData[] { (IData) value };
		}
		if (value instanceof Object[] && type.isArray()) {
			Object[] from = (Object[]) value;
			Object to = Array.newInstance(type.getComponentType(), from.length);
			for (int i = 0; i < from.length; i++) {
				Array.set(to, i, convert(from[i], type.getComponentType()));
			}
			return to;
		}
		String text = value.toString().trim();
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		}
		if (type == String.class) {
			return value.toString();
		}
		throw new IllegalArgumentException(value.getClass().getName() + " is not a " + type.getName());
	}

	private static Method getter(Class cls, String key) {
		String property = Character.toUpperCase(key.charAt(0)) + key.substring(1);
		for (String prefix : new String[] { "get", "is" }) {
			try {
				return cls.getMethod(prefix + property);
			} catch (NoSuchMethodException e) {
				// try the next form
			}
		}
		return null;
	}

	private static Object invoke(Method getter, Object bean) {
		try {
			return getter.invoke(bean);
		} catch (Exception e) {
			return null;
		}
	}

	private static IData[] toIData(VirtualObject[] arr) throws VirtualObjectException {
		if (arr == null) {
			return null;
		}
		IData[] out = new IData[arr.length];
		for (int i = 0; i < arr.length; i++) {
			out[i] = toIData(arr[i]);
		}
		return out;
	}

	/** The read-write properties with a value; primitives as strings. */
	private static IData toIData(VirtualObject o) throws VirtualObjectException {
		if (o == null) {
			return null;
		}
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		for (Method m : o.getClass().getMethods()) {
			String name = m.getName();
			int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
			if (prefix == 0 || name.length() == prefix || m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers())
					|| !hasSetter(o.getClass(), name.substring(prefix))) {
				continue;
			}
			String key = fieldName(o.getClass(), name.substring(prefix));
			Object value = invoke(m, o);
			if (value instanceof VirtualObject) {
				value = toIData((VirtualObject) value);
			} else if (value instanceof VirtualObject[]) {
				value = toIData((VirtualObject[]) value);
			} else if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
				value = value.toString();
			}
			if (value != null) {
				properties.put(key, value);
			}
		}
		IData out = IDataFactory.create();
		IDataCursor cursor = out.getCursor();
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			cursor.insertAfter(entry.getKey(), entry.getValue());
		}
		return out;
	}

	private static boolean hasSetter(Class cls, String property) {
		for (Method m : cls.getMethods()) {
			if (m.getName().equals("set" + property) && m.getParameterCount() == 1) {
				return true;
			}
		}
		return false;
	}

	private static String fieldName(Class cls, String property) {
		for (Class c = cls; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase(property) && !Modifier.isStatic(f.getModifiers())) {
					return f.getName();
				}
			}
		}
		return property;
	}
}

/*
 * Small working replacement for AndroidEventBus (org.simple.eventbus, not served by any registry).
 * register(Object) collects the object's public one-argument methods marked @Subcriber;
 * post(event, tag) calls, on the main thread, each registered method whose tag equals the given tag
 * and whose parameter type accepts the event. A null event has no type and reaches nobody.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventBus {

	public static final String DEFAULT_TAG = "default_tag";

	private static final String TAG = "EventBus";
	private static EventBus sDefault;

	private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private static class Subscription {
		final Object subscriber;
		final Method method;
		final String tag;
		final Class<?> paramType;

		Subscription(Object subscriber, Method method, String tag, Class<?> paramType) {
			this.subscriber = subscriber;
			this.method = method;
			this.tag = tag;
			this.paramType = paramType;
		}
	}

	public static synchronized EventBus getDefault() {
		if (sDefault == null) {
			sDefault = new EventBus();
		}
		return sDefault;
	}

	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		synchronized (mSubscriptions) {
			for (Subscription s : mSubscriptions) {
				if (s.subscriber == subscriber) {
					return;
				}
			}
			Class<?> clazz = subscriber.getClass();
			while (clazz != null && !clazz.getName().startsWith("android.")
					&& !clazz.getName().startsWith("java.")) {
				for (Method m : clazz.getDeclaredMethods()) {
					Subcriber annotation = m.getAnnotation(Subcriber.class);
					if (annotation == null || m.getParameterTypes().length != 1) {
						continue;
					}
					if (isOverridden(subscriber, m)) {
						continue;
					}
					m.setAccessible(true);
					mSubscriptions.add(new Subscription(subscriber, m, annotation.tag(),
							boxed(m.getParameterTypes()[0])));
				}
				clazz = clazz.getSuperclass();
			}
		}
	}

	/** True when a subclass method already registered for subscriber overrides m. */
	private boolean isOverridden(Object subscriber, Method m) {
		for (Subscription s : mSubscriptions) {
			if (s.subscriber == subscriber && s.method.getName().equals(m.getName())
					&& Arrays.equals(s.method.getParameterTypes(), m.getParameterTypes())) {
				return true;
			}
		}
		return false;
	}

	public void unregister(Object subscriber) {
		synchronized (mSubscriptions) {
			for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
				if (mSubscriptions.get(i).subscriber == subscriber) {
					mSubscriptions.remove(i);
				}
			}
		}
	}

	public void post(final Object event, String tag) {
		if (event == null) {
			Log.w(TAG, "null event for tag " + tag + " dropped");
			return;
		}
		final List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (mSubscriptions) {
			for (Subscription s : mSubscriptions) {
				if (s.tag.equals(tag) && s.paramType.isInstance(event)) {
					targets.add(s);
				}
			}
		}
		if (targets.isEmpty()) {
			return;
		}
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				for (Subscription s : targets) {
					if (isRegistered(s)) {
						invoke(s, event);
					}
				}
			}
		};
		// This stub always delivers on the main thread, either running now or posting to the main
		// looper; AndroidEventBus instead lets each subscriber choose its thread through a mode
		// set on the annotation, such as posting thread or a background thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver.run();
		} else {
			mMainHandler.post(deliver);
		}
	}

	private boolean isRegistered(Subscription s) {
		synchronized (mSubscriptions) {
			return mSubscriptions.contains(s);
		}
	}

	private void invoke(Subscription s, Object event) {
		try {
			s.method.invoke(s.subscriber, event);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}

	private static Class<?> boxed(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}
}

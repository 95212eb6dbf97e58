/*
 * Stand-in for alexvasilkov android-commons' InstanceStateManager (not served here): saves the
 * @InstanceState fields of an object (and of its own superclasses) to a Bundle and restores them.
 * Values must be Parcelable or Serializable (primitives are boxed); keys are class.field.
 */
package com.alexvasilkov.android.commons.state;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class InstanceStateManager {

    public static void saveInstanceState(Object obj, Bundle outState) {
        if (outState == null) {
            return;
        }
        for (Field field : stateFields(obj)) {
            Object value;
            try {
                value = field.get(obj);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            String key = key(field);
            if (value instanceof Parcelable) {
                outState.putParcelable(key, (Parcelable) value);
            } else if (value == null || value instanceof Serializable) {
                outState.putSerializable(key, (Serializable) value);
            } else {
                throw new IllegalArgumentException("cannot save " + key + " of type " + value.getClass());
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void restoreInstanceState(Object obj, Bundle state) {
        if (state == null) {
            return;
        }
        for (Field field : stateFields(obj)) {
            String key = key(field);
            if (!state.containsKey(key)) {
                continue;
            }
            Object value = state.get(key);
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }
            try {
                field.set(obj, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String key(Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }

    private static List<Field> stateFields(Object obj) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = obj.getClass(); c != null && !isPlatform(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(InstanceState.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static boolean isPlatform(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}

/*
 * Reads a field by reflection and turns every failure into a null return.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import java.lang.reflect.Field;

/**
 * 非公開フィールドをリフレクションで読む.
 */
public final class ReflectionUtil {

    /** 読めなければnull. */
    public static Object getFieldValue(Class<?> type, String name, Object target) {
        try {
            // getDeclaredField sees only fields declared on type itself, not inherited ones; a
            // static field takes a null target.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    private ReflectionUtil() {
    }
}

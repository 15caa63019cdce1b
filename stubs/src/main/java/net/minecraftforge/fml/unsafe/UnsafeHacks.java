// Stand-in for FML's UnsafeHacks (not part of the mod): the one member the project calls.
package net.minecraftforge.fml.unsafe;

import java.lang.reflect.Field;

public class UnsafeHacks {
    /** Replaces the value of an instance field on the object, final or not. */
    public static void setField(Field field, Object object, Object value) {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

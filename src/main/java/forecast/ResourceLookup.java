package forecast;

import java.lang.reflect.Field;

/**
 * Finds a resource id by its name in a generated R class, such as R.drawable.class.
 */
public final class ResourceLookup {
    private ResourceLookup() {
    }

    /** 0 when the class has no such resource. */
    public static int getResourceId(String name, Class<?> resourceClass) {
        try {
            Field field = resourceClass.getField(name);
            return field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }
}

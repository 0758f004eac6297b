/*
 * Shared cache of what the lifecycle helper learnt per observer class: hasLifecycleMethods says whether
 * the class declares LifecycleEventHandler methods, handlers lists those methods.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public final class ObserverInfoCache {
    public static final ObserverInfoCache instance = new ObserverInfoCache();
    public final HashMap hasLifecycleMethods = new HashMap();
    public final HashMap handlers = new HashMap();

    // Records klass's LifecycleEventHandler methods (among methods) and returns them
    public ArrayList createInfo(Class klass, Method[] methods) {
        ArrayList found = new ArrayList();
        for (Method method : methods) {
            if (method.getAnnotation(LifecycleEventHandler.class) != null) {
                found.add(method);
            }
        }
        handlers.put(klass, found);
        hasLifecycleMethods.put(klass, !found.isEmpty());
        return found;
    }
}

/*
 * Decides, per observer class, whether lifecycle events reach it reflectively (1) or through
 * adapter constructors (2), and caches the answer in typeCache. resolveCallType first looks in the
 * observer's package for a class named after it with a _LifecycleAdapter suffix. Failing that, it
 * scans for LifecycleEventHandler methods. Failing that too, it merges the adapter constructors of
 * supertypes that are LifecycleListener. Any such supertype that resolves to 1 forces 1 on the
 * subtype. adapterName builds the adapter's simple name, and invokeConstructor calls a cached
 * constructor with an observer and returns the adapter.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import kotlin.text.StringsKt;

public abstract class LifecycleHelper {

    // Per class: 1 = handled reflectively, 2 = handled through generated adapter constructors
    public static final HashMap typeCache = new HashMap();
    // Per class: collection of adapter constructors
    public static final HashMap adapterCache = new HashMap();

    /**
     * Calls the one-argument adapter constructor with the observer and returns the adapter, and
     * rethrows the three checked reflection exceptions as RuntimeException with the original as cause.
     */
    public static Object invokeConstructor(Constructor constructor, Object object) {
        try {
            object = constructor.newInstance(object);
            object.getClass();
            return object;
        } catch (IllegalAccessException ex) {
            throw new RuntimeException((Throwable) ex);
        } catch (InstantiationException ex) {
            throw new RuntimeException((Throwable) ex);
        } catch (InvocationTargetException ex) {
            throw new RuntimeException((Throwable) ex);
        }
    }

    /**
     * Turns a dotted nested-class name into an adapter class name: every '.' becomes '_' and
     * _LifecycleAdapter is appended. Outer.Inner gives Outer_Inner_LifecycleAdapter, and a name
     * with no dots only gets the suffix.
     */
    public static final String adapterName(String input) {
        StringBuilder sb = new StringBuilder();

        int dotIndex = StringsKt.indexOf(input, ".", 0, false);

        if (dotIndex >= 0) {

            StringBuilder temp = new StringBuilder(input.length());

            int startIndex = 0;

            // Replace every '.' with '_'
            do {
                // Copies the segment before the current dot, and the search then resumes one past
                // it; a negative index ends the loop.
                temp.append(input, startIndex, dotIndex).append("_");
                startIndex = dotIndex + 1;

            } while (dotIndex < input.length() &&
                    (dotIndex = StringsKt.indexOf(input, ".", startIndex, false)) > 0);

            // Appends the text after the last dot, which is empty when the name ends in a dot.
            temp.append(input, startIndex, input.length());

            input = temp.toString();
        }

        return sb.append(input).append("_LifecycleAdapter").toString();
    }

    /**
     * Returns 1 or 2 for klass, memoised in typeCache. A class is only given 2 after adapterCache
     * holds its constructor list, and the supertype lookups below depend on that.
     */
    public static int resolveCallType(Class klass) {

        HashMap cache = typeCache;

        Integer cached = (Integer) cache.get(klass);
        if (cached != null) {
            return cached;
        }

        String canonicalName = klass.getCanonicalName();
        // Classes with no canonical name, such as anonymous or local classes, skip every search
        // below and stay at 1.
        boolean isCandidate = canonicalName != null;
        int result = 1;

        if (isCandidate) {

            Constructor constructor = null;

            try {
                Package pkg = klass.getPackage();
                String fullName = klass.getCanonicalName();
                String pkgName = (pkg != null) ? pkg.getName() : "";

                pkgName.getClass();

                // Strips the package prefix and its dot, so a.b.Outer.Inner in package a.b leaves
                // Outer.Inner.
                if (pkgName.length() != 0) {
                    fullName.getClass();
                    fullName = fullName.substring(pkgName.length() + 1);
                }

                fullName.getClass();
                String adapterName = adapterName(fullName);

                // A class in the default package gets the bare adapter name; otherwise the package
                // is prefixed, giving for example a.b.Outer_Inner_LifecycleAdapter.
                if (!(pkgName.length() != 0)) {
                    pkgName = adapterName;
                } else {
                    pkgName = pkgName + "." + adapterName;
                }

                Class adapterClass = Class.forName(pkgName);

                // The adapter must declare a constructor that takes exactly the observer class. An
                // adapter class without one is a hard error, not a fallback to reflection.
                constructor = adapterClass.getDeclaredConstructor(klass);

                // Lets a non-public adapter constructor be called later through invokeConstructor.
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }

            } catch (ClassNotFoundException ignored) {
                // No generated adapter for this class
            } catch (NoSuchMethodException ex) {
                throw new RuntimeException((Throwable) ex);

            }

            HashMap adapterCacheRef = adapterCache;

            if (constructor != null) {
                adapterCacheRef.put(klass, CompareUtils.listOf(constructor));
                result = 2;

            } else {

                boolean hasSync;

                ObserverInfoCache registry = ObserverInfoCache.instance;

                // The result of the annotation scan is shared through ObserverInfoCache, but this
                // method only ever writes a negative result into it.
                HashMap reflectiveCache = registry.hasLifecycleMethods;

                Boolean cachedSync = (Boolean) reflectiveCache.get(klass);

                if (cachedSync != null) {
                    hasSync = cachedSync;

                } else {

                    Method[] methods;

                    try {
                        // getDeclaredMethods throws NoClassDefFoundError when a method signature
                        // names a class that is missing at runtime; it is rethrown as
                        // IllegalArgumentException.
                        methods = klass.getDeclaredMethods();

                    } catch (NoClassDefFoundError ex) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", (Throwable) ex);
                    }

                    hasSync = false;

                    // One annotated method is enough: createInfo is given all declared methods and
                    // the scan stops.
                    for (Method method : methods) {
                        LifecycleEventHandler annotation = (LifecycleEventHandler) method.getAnnotation(LifecycleEventHandler.class);

                        if (annotation != null) {
                            registry.createInfo(klass, methods);
                            hasSync = true;
                            break;
                        }
                    }

                    if (!hasSync) {
                        reflectiveCache.put(klass, Boolean.FALSE);
                    }
                }

                if (hasSync) {
                    result = 1;

                } else {
                    ArrayList list = null;

                    Class superClass = klass.getSuperclass();

                    // Only supertypes that are LifecycleListener count. Each one is resolved
                    // recursively and its constructor list copied, so the subtype runs every
                    // adapter of its ancestors.
                    if (superClass != null && LifecycleListener.class.isAssignableFrom(superClass)) {

                        superClass.getClass();

                        // One reflective supertype makes the whole class reflective, and that
                        // answer is cached at once.
                        if (resolveCallType(superClass) == 1) {
                            result = 1;

                            cache.put(klass, result);
                            return result;
                        }

                        Object superEntry = adapterCacheRef.get(superClass);
                        // Throws NullPointerException if the superclass has no adapter list, which
                        // its result of 2 rules out.
                        superEntry.getClass();

                        Collection collection = (Collection) superEntry;
                        list = new ArrayList(collection);
                    }

                    Class[] interfaces = klass.getInterfaces();
                    interfaces.getClass();

                    // Interface adapters are appended after the superclass's, in getInterfaces
                    // order; a constructor reached through several paths is kept each time.
                    for (Class iface : interfaces) {

                        if (iface != null && LifecycleListener.class.isAssignableFrom(iface)) {

                            iface.getClass();

                            if (resolveCallType(iface) == 1) {
                                result = 1;

                                cache.put(klass, result);
                                return result;
                            }

                            if (list == null) {
                                list = new ArrayList();
                            }

                            Object ifaceEntry = adapterCacheRef.get(iface);
                            ifaceEntry.getClass();

                            list.addAll((Collection) ifaceEntry);
                        }
                    }

                    // A class with no annotated methods and no listener supertypes falls back to
                    // 1.
                    if (list != null) {
                        adapterCacheRef.put(klass, list);
                        result = 2;

                    } else {
                        result = 1;
                    }
                }
            }
        }

        cache.put(klass, result);
        return result;
    }
}

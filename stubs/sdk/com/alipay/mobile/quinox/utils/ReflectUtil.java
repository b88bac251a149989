// Stand-in for the mPaaS reflection helper (com.alipay.mobile.quinox.utils.ReflectUtil): calls a no-argument
// method by name, searching the class and its superclasses.
package com.alipay.mobile.quinox.utils;

import java.lang.reflect.Method;

public final class ReflectUtil {
    private ReflectUtil() {}

    public static Object invokeMethod(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
                // look further up
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name + "()");
    }
}

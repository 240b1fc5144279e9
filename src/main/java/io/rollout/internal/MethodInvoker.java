/*
 * Calls a named public method on an object by reflection, looking it up on the object's runtime
 * class at every call with the stored parameter types. A method is accepted only if it exists and
 * is public, and, when a target class is given, if its return type is assignable to that class.
 * supports reports whether the lookup succeeds. invoke requires a match and throws AssertionError
 * without one, while invokeIfSupported returns null instead. A RuntimeException thrown by the
 * called method propagates unchanged; a checked one is wrapped in AssertionError.
 */
package io.rollout.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

final class MethodInvoker<T> {
    private final Class<?> targetClass;
    private final String methodName;
    private final Class[] parameterTypes;

    /**
     * A null methodName makes every lookup fail, so supports is false and invokeIfSupported
     * returns null. A null targetClass skips the return-type check.
     */
    MethodInvoker(Class<?> targetClass, String methodName, Class... parameterTypes) {
        this.targetClass = targetClass;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    /**
     * A null object throws NullPointerException, since getClass is called on it.
     */
    public final boolean supports(T object) {
        return this.findMethod(object.getClass()) != null;
    }

    public final Object invoke(T object, Object... values) {
        try {
            return this.invokeMethod(object, values);
        } catch (InvocationTargetException invocationException) {
            // Unwraps the reflection wrapper so the caller sees the method's own exception, such
            // as an IllegalStateException thrown inside it, rather than InvocationTargetException.
            Throwable targetException = invocationException.getTargetException();
            if (targetException instanceof RuntimeException) {
                throw (RuntimeException)targetException;
            } else {
                AssertionError error = new AssertionError("Unexpected exception");
                error.initCause(targetException);
                throw error;
            }
        }
    }

    public final Object invokeIfSupported(T object, Object... values) {
        try {
            Method method = this.findMethod(object.getClass());
            // Null is returned when no method matches, and also when the matched method returns
            // null or is void.
            Object result = null;
            if (method != null) {
                try {
                    result = method.invoke(object, values);
                } catch (IllegalAccessException ignored) {
                    ;
                }
            }

            return result;
        } catch (InvocationTargetException invocationException) {
            Throwable targetException = invocationException.getTargetException();
            if (targetException instanceof RuntimeException) {
                throw (RuntimeException)targetException;
            } else {
                AssertionError error = new AssertionError("Unexpected exception");
                error.initCause(targetException);
                throw error;
            }
        }
    }

    private Object invokeMethod(T object, Object... values) throws InvocationTargetException {
        Method method = this.findMethod(object.getClass());
        if (method == null) {
            throw new AssertionError("Method " + this.methodName + " not supported for object " + object);
        } else {
            try {
                return method.invoke(object, values);
            } catch (IllegalAccessException accessException) {
                AssertionError error = new AssertionError("Unexpectedly could not call: " + method);
                error.initCause(accessException);
                throw error;
            }
        }
    }

    private Method findMethod(Class<?> clazz) {
        if (this.methodName == null) {
            return null;
        } else {
            try {
                Method method = clazz.getMethod(this.methodName, this.parameterTypes);
                // only public methods are accepted
                if ((method.getModifiers() & Modifier.PUBLIC) == 0) {
                    return null;
                } else {
                    // For example, with targetClass Number a method returning Integer is accepted,
                    // while one returning String gives null.
                    return this.targetClass != null && !this.targetClass.isAssignableFrom(method.getReturnType()) ? null : method;
                }
            } catch (NoSuchMethodException noSuchMethod) {
                return null;
            }
        }
    }
}

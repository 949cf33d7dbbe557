/*
 * Each public method is a static forwarder to one kotlin.jvm.internal.Intrinsics call, so the
 * class holds no state and needs no call order. The overloads of b and of a differ only in
 * parameter count.
 */
package b.c.b;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null and equality checks that Kotlin-compiled code calls, handed on to kotlin-stdlib.
 */
public final class c {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private c() {
    }

    /** Throws when a parameter that must not be null is null. */
    public static void b(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Throws for a lateinit property that is read before it was set. */
    public static void b(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /** Throws when a platform call that must not give null gave null. */
    public static void a(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /**
     * Null-aware equality: true when both are null, otherwise the result of first.equals(second).
     */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}

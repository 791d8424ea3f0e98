// A plain stand-in for the hidden framework interface com.android.internal.util.Predicate, which
// Fresco 0.8 calls and android-all 15 no longer holds.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

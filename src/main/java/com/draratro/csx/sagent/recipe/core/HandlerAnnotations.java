/*
 * Provides static reflection checks on dialog handlers. One checks whether a type carries
 * DialogComponent. Because that annotation is @Inherited, a subclass of an annotated class also
 * passes. Two others check whether a handler's public onInvoke or onAnalyze method is annotated
 * with DialogMethod. A null argument makes Preconditions throw NullPointerException.
 */
package com.draratro.csx.sagent.recipe.core;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.action.ActionSpec;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMarker;

public final class HandlerAnnotations {

    public static boolean hasComponentAnnotation(Class<?> handlerType) {
        Preconditions.checkNotNull(handlerType);
        return handlerType.isAnnotationPresent(DialogComponent.class);
    }

    public static boolean hasOnInvokeMethod(DialogHandler handler) {
        Preconditions.checkNotNull(handler);
        return hasAnnotatedMethod(handler.getClass(), "onInvoke", DialogMarker.class, ActionSpec.class);
    }

    public static boolean hasOnAnalyzeMethod(DialogHandler handler) {
        Preconditions.checkNotNull(handler);
        return hasAnnotatedMethod(handler.getClass(), "onAnalyze", DialogMarker.class, ActionSpec.class);
    }

    // Looks up a public method by name and parameter types; a missing method counts as not annotated.
    private static boolean hasAnnotatedMethod(Class<?> handlerType, String methodName, Class<?>... params) {
        try {
            // getMethod looks only for a public method with exactly the parameters DialogMarker
            // and ActionSpec. The annotation must be on the method that the runtime class exposes
            // for that signature.
            return handlerType.getMethod(methodName, params).isAnnotationPresent(DialogMethod.class);
        } catch (SecurityException e) {
            // A reflection security failure is rethrown unchecked instead of being reported as
            // false.
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}

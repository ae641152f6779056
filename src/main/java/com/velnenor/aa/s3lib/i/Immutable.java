package com.velnenor.aa.s3lib.i;

import java.lang.annotation.Documented;

/**
 * The annotation represents an object has immutability.
 * Any object that has an immutability must be a class or interface such that
 * 1) all fields are declared as final (and must be declared private),
 * 2) an implementor of an immutable object must not have a method that modifies any fields,
 * 3) a field has only instances of immutable classes if it is declared as final.
 */
@Documented
public @interface Immutable {
}

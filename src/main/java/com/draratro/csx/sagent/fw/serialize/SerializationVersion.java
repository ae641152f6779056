/*
 * Runtime class annotation giving a class's serialization version. Because it is @Inherited,
 * subclasses pick it up. GsonSerializer writes it as "@v" and rejects a mismatching version on
 * read.
 */
package com.draratro.csx.sagent.fw.serialize;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * This annotation is used to declare the current serialization version of a class.
 * </p>
 * 
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SerializationVersion {

	int value();

}

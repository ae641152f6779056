/*
 * Runtime field annotation naming a field in the output; GsonSerializer keeps the Java field name
 * when the value is empty.
 */
package com.draratro.csx.sagent.fw.serialize;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Used to override the default serialized name of a field.
 * </p>
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {

	public String value();

}

package com.lorsatia.tbird.persistentStore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to map an Entity class to a Table
 * 
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface Table
{
    // Table name the annotated entity class maps to; an empty default leaves the name to whatever
    // reads this annotation.
    public String value() default "";
}

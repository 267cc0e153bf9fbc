/*
 * Marks types, methods and constructors with an integer level. The mark is kept in class files but
 * cannot be read through runtime reflection.
 */
package com.a.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ApiLevel {

    int level();
}

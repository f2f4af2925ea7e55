/*
 * Marks an entity class for ClassParser: name is the SQLite table (the class's simple name when
 * empty) and authority, when given, the content authority of getUri.
 */
package com.elremex.musicplayer.equalizer.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableInfo {

    String name() default "";

    String authority() default "";
}

package com.a.a.collect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Json key for a serialized field, read by JsonSerializer through reflection at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataLoader {

	/**
	 * The key under which this field's value appears in the json.
	 */
	String value();
}

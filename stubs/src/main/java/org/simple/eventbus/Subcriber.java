/*
 * Small working replacement for AndroidEventBus (org.simple.eventbus, not served by any registry):
 * marks a method that EventBus calls for events posted with the same tag. The spelling "Subcriber"
 * is the library's own.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subcriber {

	/** The tag the method listens to. */
	String tag() default EventBus.DEFAULT_TAG;
}

/*
 * Method annotation, kept at runtime, that carries a metrics path string defaulting to "/metrics".
 */
package com.lanvebex.infra.monitoring.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD})
@Retention (RetentionPolicy.RUNTIME)
public @interface MetricsPath {
	public String value() default "/metrics";
}

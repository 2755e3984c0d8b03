package com.pelsavia.ucr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RepositoryProperty is a Java annotation class that identifies
 * properties for each Repositories.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RepositoryProperty
{
    String name();
    boolean enabled();
    boolean commonprop();
}

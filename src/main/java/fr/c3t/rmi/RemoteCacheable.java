package fr.c3t.rmi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Cache annotation for rmi interfaces.
 * <p>
 * This annotation could be used to indicate to the exporter that
 * this method result must be cached in a serialized form, in order to
 * improve speed.
 * <p>
 * Annotation is defined for method in interfaces which extends {@link java.rmi.Remote}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RemoteCacheable
{
  /** cache type. */
  public enum Type
  {
    /**
     * instruct to serialize the result each time the method is called.
     */
    SERIALIZE_ALWAYS,

    /**
     * instruct to serialize the result on method call demand (if not already serialized).
     */
    ON_DEMAND
  }

  /**
   * Cache method result : it will avoid further calls to the method and for the result
   * to be serialized again if no new method call is done.
   * <p>
   * Use this annotation on methods that return a complex object.
   */
  Type value() default Type.SERIALIZE_ALWAYS;
}

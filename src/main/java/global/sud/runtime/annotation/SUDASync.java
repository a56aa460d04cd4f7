/*
 * Marks a method of an extended client (GameStateSource.registerExtendedClient) that scripts may
 * call asynchronously, with a promise; name is the script-side name (default: the method's).
 */
package global.sud.runtime.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SUDASync {
    String name() default "";
}

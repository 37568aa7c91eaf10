// Stand-in for Bukkit's mark of a listener method that the server calls with each event of its parameter's type, unless it asks to skip cancelled ones.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler
{
    EventPriority priority() default EventPriority.NORMAL;

    boolean ignoreCancelled() default false;
}

// Stand-in for Bukkit's plugin manager: the enabled plugins by name, and their listeners called with each event, lowest priority first.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
    private static class RegisteredHandler
    {
        final Listener listener;
        final Method method;
        final JavaPlugin plugin;
        final EventHandler mark;

        RegisteredHandler(Listener listener, Method method, JavaPlugin plugin, EventHandler mark)
        {
            this.listener = listener;
            this.method = method;
            this.plugin = plugin;
            this.mark = mark;
        }
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
    private final List<RegisteredHandler> handlers = new ArrayList<RegisteredHandler>();

    public void enablePlugin(JavaPlugin plugin)
    {
        plugins.put(plugin.getName(), plugin);
        plugin.getLogger().info("Enabling " + plugin.getName());
        plugin.onEnable();
    }

    public void disablePlugins()
    {
        // Disables plugins in the order they were enabled, whereas Bukkit disables the last
        // enabled plugin first.
        for (JavaPlugin plugin : plugins.values())
            plugin.onDisable();
        plugins.clear();
        handlers.clear();
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        // A live view of the map, where Bukkit's getPlugins returns an array.
        return plugins.values();
    }

    public void registerEvents(Listener listener, JavaPlugin plugin)
    {
        // Only public methods are scanned; Bukkit also takes the listener class's own non-public
        // handler methods.
        for (Method method : listener.getClass().getMethods())
        {
            EventHandler mark = method.getAnnotation(EventHandler.class);
            // Any one-parameter method is kept; Bukkit skips a handler whose parameter is not an
            // event.
            if (mark != null && method.getParameterTypes().length == 1)
                handlers.add(new RegisteredHandler(listener, method, plugin, mark));
        }
        handlers.sort(Comparator.comparing(handler -> handler.mark.priority()));
    }

    /**
     * Calls every handler whose parameter takes the event, but for one that skips cancelled events;
     * a handler's exception is logged and the event goes on to the next one.
     */
    public void callEvent(Event event)
    {
        for (RegisteredHandler handler : handlers)
        {
            // Any parameter type the event fits is matched, abstract ones such as PlayerEvent
            // included, which Bukkit refuses to register for lack of a handler list.
            if (!handler.method.getParameterTypes()[0].isInstance(event)
                    || handler.mark.ignoreCancelled() && event instanceof Cancellable && event.isCancelled())
                continue;
            try
            {
                handler.method.invoke(handler.listener, event);
            }
            catch (InvocationTargetException e)
            {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + handler.plugin.getName(), e.getCause());
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}

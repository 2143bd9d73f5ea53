/*
 * Stand-in for the Paper API (the host, which is not rebuilt): which plugins are enabled, and the listeners'
 * @EventHandler methods, called by priority for each event the server fires.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * PluginManager is a concrete class here, where Bukkit has an interface.
 */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {}

    private final Set<String> enabled;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Collection<String> enabled) {
        this.enabled = new HashSet<>(enabled);
    }

    public boolean isPluginEnabled(String name) { return enabled.contains(name); }

    public void enable(String name) { enabled.add(name); }

    /** Disabling a plugin also drops its listeners. */
    public void disable(String name) {
        enabled.remove(name);
        handlers.removeIf(h -> h.plugin().getName().equals(name));
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException e) {
                    // Unlike Bukkit, which logs a handler's exception and goes on to the remaining
                    // handlers, this stub stops at the first failing handler and throws its
                    // exception to the caller, wrapped.
                    throw new IllegalStateException("Could not pass event " + event.getClass().getSimpleName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}

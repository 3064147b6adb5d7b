// Stand-in for NeoForge net.neoforged.bus.EventBus: dispatches posted events to the listeners they fit.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * A listener whose event type can't be read, such as a lambda, gets a null type here and is tried
 * on every posted event, whereas NeoForge works out a lambda's event type when it is added.
 */
public class EventBus implements IEventBus {
    // type == null: the type is unknown (a lambda); a ClassCastException at dispatch means "not for this event".
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Object> consumer, Map<Class<?>, Boolean> fits) {}
    private final List<Listener> listeners = new ArrayList<>();

    public <T> void addListener(Consumer<T> listener) { addListener(EventPriority.NORMAL, false, null, listener); }
    public <T> void addListener(EventPriority priority, Consumer<T> listener) { addListener(priority, false, null, listener); }
    public <T> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> listener) { addListener(priority, receiveCanceled, null, listener); }
    public <T> void addListener(Class<T> type, Consumer<T> listener) { addListener(EventPriority.NORMAL, false, type, listener); }

    @SuppressWarnings("unchecked")
    public <T> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        Class<?> known = type != null ? type : declaredType(listener);
        synchronized (listeners) { listeners.add(new Listener(priority, receiveCanceled, known, (Consumer<Object>) listener, new ConcurrentHashMap<>())); }
    }

    private static Class<?> declaredType(Object listener) {
        if (listener.getClass().isHidden() || listener.getClass().isSynthetic()) return null;
        for (Method m : listener.getClass().getMethods())
            if (m.getName().equals("accept") && !m.isBridge() && m.getParameterCount() == 1) return m.getParameterTypes()[0];
        return null;
    }

    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method m : owner.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            Object instance = statics ? null : target;
            addListener(sub.priority(), sub.receiveCanceled(), (Class<Object>) m.getParameterTypes()[0], e -> invoke(m, instance, e));
        }
    }

    private static void invoke(Method m, Object instance, Object event) {
        try { m.invoke(instance, event); }
        catch (InvocationTargetException e) { throw sneaky(e.getCause()); }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneaky(Throwable t) throws X { throw (X) t; }

    public <T extends Event> T post(T event) {
        List<Listener> all;
        synchronized (listeners) { all = List.copyOf(listeners); }
        for (EventPriority priority : EventPriority.values())
            for (Listener l : all) {
                if (l.priority != priority || (l.type != null && !l.type.isInstance(event))) continue;
                if (!l.receiveCanceled && event instanceof ICancellableEvent c && c.isCanceled()) continue;
                if (l.fits.get(event.getClass()) == Boolean.FALSE) continue;
                try {
                    dispatch(l.consumer, event);
                    l.fits.put(event.getClass(), true);
                } catch (ClassCastException e) {
                    StackTraceElement[] trace = e.getStackTrace();
                    // A JIT "fast throw" may drop the trace: on a first call that still means the boundary.
                    boolean boundary = l.type == null && l.fits.get(event.getClass()) == null && (trace.length == 0
                            || trace[0].getClassName().equals(EventBus.class.getName()) && trace[0].getMethodName().equals("dispatch"));
                    if (!boundary) throw e;
                    l.fits.put(event.getClass(), false);
                }
            }
        return event;
    }

    private static void dispatch(Consumer<Object> consumer, Object event) { consumer.accept(event); }
}

package kd.bos.extension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's extension factory: the implementations of an interface are named in
 * the class path resource "META-INF/kd-extensions/&lt;interface name&gt;.properties" (type=class
 * name), and each type gets one instance, made on first use and kept.
 */
public class ExtensionFactory<T> {

    private static final String RESOURCE_DIR = "META-INF/kd-extensions/";

    private static final Map<Class<?>, ExtensionFactory<?>> FACTORIES = new ConcurrentHashMap<>();

    private final Class<T> type;

    private final Properties classNames = new Properties();

    private final Map<String, T> instances = new ConcurrentHashMap<>();

    private ExtensionFactory(Class<T> type) {
        this.type = type;
        try {
            Enumeration<URL> urls = type.getClassLoader().getResources(RESOURCE_DIR + type.getName() + ".properties");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    classNames.load(in);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the extensions of " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return (ExtensionFactory<T>) FACTORIES.computeIfAbsent(type, key -> new ExtensionFactory<>(type));
    }

    public boolean existsExtension(String name) {
        return name != null && classNames.getProperty(name) != null;
    }

    /** The one instance of the named type, null when no implementation is named for it. */
    public T getExtension(String name) {
        if (!existsExtension(name)) {
            return null;
        }
        return instances.computeIfAbsent(name, this::create);
    }

    private T create(String name) {
        String className = classNames.getProperty(name).trim();
        try {
            Class<?> clazz = Class.forName(className, true, type.getClassLoader());
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create extension " + className, e);
        }
    }
}

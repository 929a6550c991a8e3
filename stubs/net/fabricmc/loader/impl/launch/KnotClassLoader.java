// Stand-in for Fabric Loader's Knot class loader: reads class bytes from its parent, lets Mixin transform them and
// defines them itself, so that the game, the Fabric API stand-ins, Brigadier and the mod all load through Mixin.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class KnotClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.asm.", "com.google.", "net.fabricmc.loader.impl.launch."
    };

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;
    private final List<String> mixinPackages;

    KnotClassLoader(ClassLoader parent, IMixinTransformer transformer, List<String> mixinPackages) {
        super("knot", parent);
        this.transformer = transformer;
        this.mixinPackages = mixinPackages;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                for (String mixinPackage : mixinPackages) {
                    if (name.startsWith(mixinPackage)) {
                        throw new ClassNotFoundException(name + " is a mixin class and cannot be loaded");
                    }
                }
                byte[] bytes = isParentFirst(name) ? null : readClass(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                byte[] transformed = transformer.transformClassBytes(name, name, bytes);
                if (transformed != bytes) {
                    // Fabric's Knot loader prints nothing for each transformed class; this line
                    // belongs only to the stub and appears in the console transcript.
                    System.out.println("[loader] mixins applied to " + name);
                }
                // Classes are defined with no code source or protection domain here, where
                // Fabric's Knot defines them with the code source they were read from.
                type = defineClass(name, transformed, 0, transformed.length);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    private static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private byte[] readClass(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}

// Stand-in for FML's mod loading: builds the mod bus, registers @EventBusSubscriber classes, constructs the @Mod class and posts the loading events in NeoForge's order.
package net.neoforged.fml;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {}

    /** Loads the mod class once per JVM; a second call returns the same container. */
    public static synchronized ModContainer loadMod(Class<?> modClass) {
        String modId = modClass.getAnnotation(Mod.class).value();
        ModContainer loaded = ModList.get().getModContainerById(modId);
        if (loaded != null) return loaded;

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().add(container);
        for (Class<?> subscriber : subscribers(modClass)) {
            // Ignores the annotation's dist list and modid, so every subscriber is registered,
            // unlike FML, which skips classes meant for another dist.
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
        try {
            // Requires exactly the (IEventBus, ModContainer) constructor, unlike FML, which also
            // accepts other parameter sets such as none or Dist.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass, e);
        }
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE));
        modBus.post(new RegisterEvent(BuiltInRegistries.PARTICLE_TYPE));
        // Reads server configs from the config folder at mod load, unlike NeoForge, which reads
        // them from each world's save when it loads.
        loadConfigs(container, Path.of("config"));
        modBus.post(new RegisterPayloadHandlersEvent());
        CreativeModeTabs.TABS.forEach((key, tab) -> modBus.post(new BuildCreativeModeTabContentsEvent(key, tab)));
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent());
        return container;
    }

    /** Reads each of the mod's configs from <dir>/<modid>-<type>.toml. */
    public static void loadConfigs(ModContainer container, Path dir) {
        for (ModConfig config : container.getConfigs()) config.spec().load(dir.resolve(config.fileName()));
    }

    /** Every @EventBusSubscriber class (nested ones too) under the mod class's package. */
    private static List<Class<?>> subscribers(Class<?> modClass) {
        String root = modClass.getPackageName().replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> urls = modClass.getClassLoader().getResources(root);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    collect(new File(url.toURI()), root, names);
                } else if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (name.startsWith(root + "/") && name.endsWith(".class")) names.add(name);
                        }
                    }
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : names) {
                Class<?> c = Class.forName(name.replace(".class", "").replace('/', '.'), false, modClass.getClassLoader());
                if (c.isAnnotationPresent(EventBusSubscriber.class)) classes.add(c);
            }
            return classes;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan " + root, e);
        }
    }

    private static void collect(File dir, String path, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, path + "/" + f.getName(), names);
            else if (f.getName().endsWith(".class")) names.add(path + "/" + f.getName());
        }
    }
}

// Stand-in for FML's ModList: which mods are loaded, and the resources their files hold.
package net.neoforged.fml;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** Other mods present beside this one (none here unless a run adds one, as the example does for gytrinket). */
    private final Set<String> otherMods = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId) || otherMods.contains(modId); }

    public void add(ModContainer container) { mods.put(container.getModId(), container); }

    public void addOther(String modId) { otherMods.add(modId); }

    public ModContainer getModContainerById(String modId) { return mods.get(modId); }

    /** Resource namespaces: minecraft and every loaded mod. */
    public List<String> namespaces() {
        List<String> list = new ArrayList<>();
        list.add("minecraft");
        list.addAll(mods.keySet());
        return list;
    }

    /** File names directly inside a classpath folder, from folders and jars alike. */
    public List<String> listResources(String folder) {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> urls = ModList.class.getClassLoader().getResources(folder);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    File[] files = new File(url.toURI()).listFiles();
                    if (files != null) for (File f : files) if (f.isFile()) names.add(f.getName());
                } else if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (name.startsWith(folder) && name.length() > folder.length() && name.indexOf('/', folder.length()) < 0) {
                                names.add(name.substring(folder.length()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list " + folder, e);
        }
        return names;
    }
}

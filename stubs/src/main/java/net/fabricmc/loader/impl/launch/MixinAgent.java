// Part of the stand-in host: a plain stand-in for what Fabric Loader does. Applies the mods' mixins for real.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Run with {@code -javaagent:host.jar}: adds the mixin configs that each {@code fabric.mod.json} on the class
 * path names (all but server-only ones, as on a client, which also runs the server) and then passes every
 * class of the host and the mods through the Mixin transformer as it loads.
 */
public final class MixinAgent {
    private static final String[] SKIP = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/w3c/", "org/xml/", "org/spongepowered/",
        "org/objectweb/", "com/google/", "io/netty/", "org/joml/", "org/slf4j/", "org/junit/", "junit/",
        "org/opentest4j/", "org/apiguardian/", "org/apache/", "org/jetbrains/", "org/intellij/",
        "net/fabricmc/loader/impl/launch/"
    };

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (Phase phase : new Phase[] {Phase.PREINIT, Phase.INIT, Phase.DEFAULT}) {
            // The side is fixed to CLIENT for every phase, whereas Fabric Loader sets it from the
            // environment it was launched in.
            MixinEnvironment.getEnvironment(phase).setSide(Side.CLIENT);
        }
        // Only fabric.mod.json files that the system class loader can see are read, so mods nested
        // inside other jars are not found, unlike under Fabric Loader.
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                if (!mod.has("mixins")) continue;
                for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                    if (!entry.isJsonObject()) {
                        Mixins.addConfiguration(entry.getAsString());
                        continue;
                    }
                    JsonObject object = entry.getAsJsonObject();
                    JsonElement environment = object.get("environment");
                    if (environment == null || !environment.getAsString().equals("server")) {
                        Mixins.addConfiguration(object.get("config").getAsString());
                    }
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, Phase.INIT);
        gotoPhase.invoke(null, Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformerFactory().createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (loader == null || name == null || redefined != null) return null;
                for (String prefix : SKIP) {
                    if (name.startsWith(prefix)) return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // A failed transform is printed and the class then loads unchanged, whereas
                    // under Fabric Loader a mixin failure stops the class from loading.
                    System.err.println("Mixin could not transform " + name);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }
}

/*
 * Loads and initializes every compiled class under target/classes/cn, turning each file path into
 * a class name. It collects each class whose loading or static initialization throws.
 */
package cn.jpush.im.android;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClassesLoadTest extends ImTest {
    @Test
    public void everyClassOfTheClientLoads() throws Exception {
        Path root = Paths.get("target/classes");
        List<String> names;
        try (Stream<Path> files = Files.walk(root.resolve("cn"))) {
            names = files.filter(f -> f.toString().endsWith(".class"))
                    .map(f -> root.relativize(f).toString().replace(".class", "").replace('/', '.'))
                    .collect(Collectors.toList());
        }
        List<String> failed = new ArrayList<String>();
        for (String name : names) {
            try {
                Class.forName(name, true, getClass().getClassLoader());
            } catch (Throwable e) {
                failed.add(name + ": " + e);
            }
        }
        // The size check keeps an empty or wrong directory from passing. Comparing with an empty
        // list makes a failure print every broken class.
        assertTrue(names.size() > 150);
        assertEquals(new ArrayList<String>(), failed);
    }
}

/*
 * These tests call constructors, methods and classes by name through Reflection and check that
 * unknown names or arguments that do not fit give null instead of an exception.
 */
package com.lanvebex.infra.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ReflectionTest {

    /**
     * Counter has overloads, private, package-private and static methods and an int parameter, so
     * each kind of lookup is exercised.
     */
    public static class Counter {
        int count;

        public Counter() {
        }

        public Counter(Integer start) {
            count = start;
        }

        public String add(String a, Integer b) {
            return a + (count + b);
        }

        private int secret() {
            return count * 2;
        }

        int times(int k) {
            return count * k;
        }

        private String secret(String prefix) {
            return prefix + count;
        }

        static String twice(String s) {
            return s + s;
        }
    }

    @Test
    void l4ReflectionCallsByName() {
        // Package and nested binary name are joined, and the extra 40 selects the Counter(Integer)
        // constructor, so count is 40.
        Object counter = Reflection.getObjectFromClassName("com.lanvebex.infra.reflection", "ReflectionTest$Counter", 40);
        // "n" + (40 + 2) gives "n42".
        assertEquals("n42", Reflection.invoke(counter, "add", "n", 2));
        assertEquals(80, Reflection.invoke(counter, "secret"));
        // Passing one String selects secret(String) over secret(), so the result is "c" + 40.
        assertEquals("c40", Reflection.invoke(counter, "secret", "c"));
        assertEquals(120, Reflection.invoke(counter, "times", 3), "an int parameter takes an Integer");
        // A Class as target calls the static method with no instance.
        assertEquals("abab", Reflection.invoke(Counter.class, "twice", "ab"));
        assertEquals(Counter.class, Reflection.getClassFromClassName("com.lanvebex.infra.reflection", "ReflectionTest$Counter"));
    }

    @Test
    void unknownNamesGiveNull() {
        assertNull(Reflection.getClassFromClassName("com.lanvebex.NoSuchClass"));
        assertNull(Reflection.getObjectFromClassName("com.lanvebex", "NoSuchClass"));
        assertNull(Reflection.invoke(new Counter(), "noSuchMethod"));
        assertNull(Reflection.invoke(new Counter(), "add", "wrong types", "b"));
        // The failure for a JDK class's non-public method also comes back as null.
        assertNull(Reflection.invoke("abc", "isLatin1"), "a JDK class's non-public method cannot be called");
    }
}

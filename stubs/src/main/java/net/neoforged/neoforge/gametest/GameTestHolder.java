// Stand-in for NeoForge: marks a class whose @GameTest methods belong to a mod's game tests.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
    /** The mod id (namespace) of the tests. */
    String value() default "minecraft";
}

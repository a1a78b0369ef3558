// Stand-in for Minecraft: how a registry entry came to be (here always built in).
package net.minecraft.core;

public record RegistrationInfo(String source) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo("built-in");
}

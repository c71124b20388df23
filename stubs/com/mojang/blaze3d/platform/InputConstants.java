// Stand-in for blaze3d's InputConstants: key types and the key codes the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public static final int KEY_I = 73;

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}

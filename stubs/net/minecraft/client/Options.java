// Stand-in for Minecraft's Options: the attack and use keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.KEYSYM, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.KEYSYM, 1, "key.categories.gameplay");
}

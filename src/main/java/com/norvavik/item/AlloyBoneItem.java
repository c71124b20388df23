package com.norvavik.item;

import net.minecraft.world.item.Item;

/**
 * The alloy bone. Using it on one's own tame dog raises its alloy stage; see
 * {@link ModItems#onEntityInteract}.
 */
public class AlloyBoneItem extends Item {
    public AlloyBoneItem(Item.Properties properties) {
        super(properties);
    }
}

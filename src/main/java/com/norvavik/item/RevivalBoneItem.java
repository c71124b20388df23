package com.norvavik.item;

import net.minecraft.world.item.Item;

/**
 * The revival bone. Using it on one's own tame dog gives the dog one saved death; see
 * {@link ModItems#onEntityInteract}.
 */
public class RevivalBoneItem extends Item {
    public RevivalBoneItem(Item.Properties properties) {
        super(properties);
    }
}

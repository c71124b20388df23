// Stand-in for Minecraft's ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.components);
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public boolean is(Item other) { return getItem() == other; }
    public void shrink(int amount) { this.count -= amount; }
    public void grow(int amount) { this.count += amount; }

    /** Used up by one use, unless the user is a player with infinite materials. */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) shrink(amount);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> void set(DataComponentType<? super T> type, T value) { components.put(type, value); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) copy.count = count;
        return copy;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /**
     * Ignores any custom name component, unlike Minecraft's ItemStack, which shows that name
     * instead.
     */
    public Component getHoverName() { return Component.translatable(getItem().getDescriptionId()); }

    /**
     * Writes only id, count and enchantments, and an empty stack as air with count 0; Minecraft's
     * ItemStack saves every changed component and throws on an empty stack.
     */
    public Tag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        if (enchantments != null) {
            CompoundTag levels = new CompoundTag();
            enchantments.levels().forEach((holder, level) ->
                    levels.putInt(((Holder.Reference<Enchantment>) holder).key().location().toString(), level));
            tag.put("enchantments", levels);
        }
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider provider, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(compound.getString("id")));
        if (item == null) return Optional.empty();
        // A missing count reads as 0 here, giving an empty stack; Minecraft defaults it to 1.
        ItemStack stack = new ItemStack(item, compound.getInt("count"));
        // Enchantments are dropped unless the provider is a RegistryAccess; Minecraft reads them
        // with any provider.
        if (compound.contains("enchantments") && provider instanceof RegistryAccess access) {
            CompoundTag levels = compound.getCompound("enchantments");
            Map<Holder<Enchantment>, Integer> map = new LinkedHashMap<>();
            for (String key : levels.getAllKeys()) {
                map.put(access.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(
                        ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(key))), levels.getInt(key));
            }
            stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(map));
        }
        return Optional.of(stack);
    }

    @Override
    public String toString() { return isEmpty() ? "empty" : count + " " + item; }
}

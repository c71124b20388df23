/*
 * Sets up the mod when the loader constructs it. Static event handler classes go on the NeoForge
 * game bus, and deferred registers for entity types, particles and items attach to the mod event
 * bus. Five skill profiles from Config are added to SkillProfileRegistry, listeners for network
 * messages and creative tab contents are added, and then the common config is registered. All of
 * this happens in the constructor, because the deferred registers and mod-bus listeners must be
 * attached before the loader fires the registration events they depend on.
 */
package com.norvavik;

import com.mojang.logging.LogUtils;
import com.norvavik.core.AssaultManager;
import com.norvavik.core.NorvaVikManager;
import com.norvavik.core.NorvaVikPenetrationHandler;
import com.norvavik.core.NorvaVikTargeting;
import com.norvavik.core.VulnerabilityManager;
import com.norvavik.core.damage.KillAttributionHandler;
import com.norvavik.core.skill.EntitySkillManager;
import com.norvavik.core.skill.SkillProfileRegistry;
import com.norvavik.item.ModItems;
import com.norvavik.network.NetworkHandler;
import com.norvavik.particle.ModParticles;
import com.norvavik.weapon.WeaponCommand;
import com.norvavik.weapon.WeaponMasterManager;
import com.norvavik.weapon.WeaponRegistry;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;

// ========== 主模组类 ==========
@Mod(NorvaVikMod.MODID)
public class NorvaVikMod {
    public static final String MODID = "norvavik";
    public static final Logger LOGGER = LogUtils.getLogger();

    // 构造函数：注册事件监听器、注册表与配置
    public NorvaVikMod(IEventBus modEventBus, ModContainer modContainer) {
        // 注册全局事件监听器到 NeoForge 事件总线
        NeoForge.EVENT_BUS.register(NorvaVikManager.class);
        // Passing a Class rather than an instance means only the static @SubscribeEvent methods of
        // each class are hooked up.
        NeoForge.EVENT_BUS.register(AssaultManager.class);
        NeoForge.EVENT_BUS.register(EntitySkillManager.class);
        NeoForge.EVENT_BUS.register(NorvaVikTargeting.class);
        NeoForge.EVENT_BUS.register(VulnerabilityManager.class);
        NeoForge.EVENT_BUS.register(NorvaVikPenetrationHandler.class);
        NeoForge.EVENT_BUS.register(KillAttributionHandler.class);
        NeoForge.EVENT_BUS.register(ModItems.class);
        NeoForge.EVENT_BUS.register(WeaponMasterManager.class);
        NeoForge.EVENT_BUS.register(WeaponCommand.class);

        // 注册实体类型（DeferredRegister）
        WeaponRegistry.ENTITY_TYPES.register(modEventBus);

        // ==================== 注册全局技能配置 ====================
        SkillProfileRegistry.register(Config.WILD_WOLF_PROFILE);
        SkillProfileRegistry.register(Config.ZOMBIE_PROFILE);
        SkillProfileRegistry.register(Config.HUSK_PROFILE);
        SkillProfileRegistry.register(Config.CAT_PROFILE);
        SkillProfileRegistry.register(Config.OCELOT_PROFILE);
        // 注册网络消息
        modEventBus.addListener(NetworkHandler::registerMessages);

        // 注册粒子类型（DeferredRegister）
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        // 注册物品（DeferredRegister）
        ModItems.ITEMS.register(modEventBus);

        // 物品加入创造模式标签页
        modEventBus.addListener(BuildCreativeModeTabContentsEvent.class, event -> {
            // The .get() calls sit inside this listener because the deferred item holders only
            // resolve after registration, which happens before tab contents are built.
            if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
                event.insertAfter(new ItemStack(Items.BONE), new ItemStack(ModItems.ALLOY_BONE.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
                // This insert anchors on the alloy bone added just above, so the tab reads vanilla
                // bone, alloy bone, revival bone; swapping the two calls breaks that chain.
                event.insertAfter(new ItemStack(ModItems.ALLOY_BONE.get()), new ItemStack(ModItems.REVIVAL_BONE.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);

            }
        });

        // 注册配置（通用）
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        LOGGER.info("超级狗模组初始化完成");
    }
}

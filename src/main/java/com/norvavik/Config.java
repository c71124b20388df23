/*
 * Defines every tunable number of the mod as one NeoForge ModConfigSpec, built entirely inside the
 * static initializer and exposed as SPEC. Each setting is stored in a private static handle and
 * read through a static accessor that calls get() at call time, narrowing Double to float where
 * callers work in floats. Settings sit in nested sections opened by push and closed by pop:
 * combat, health, vulnerability, skill, wildSkills and compat. Under wildSkills, defineProfile
 * creates one EntitySkillProfile per mob kind, each with its own section and its own copy of the
 * per-mob settings. All field assignments must happen before b.build(), which is why SPEC is
 * assigned last.
 */
package com.norvavik;

import com.norvavik.core.AssaultManager;
import com.norvavik.core.skill.EntitySkillProfile;

import java.util.function.Predicate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 数值集中配置（NeoForge ModConfigSpec）。
 */
public final class Config {
    /**
     * Holds every value defined in the static block; it is assigned only after all sections have
     * been popped, so it sees the complete tree.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Private constructor, because the class only offers static fields and accessors.
     */
    private Config() {}

    // ---- 战斗数值 ----
    private static final ModConfigSpec.DoubleValue DAMAGE_REDUCTION;
    /**
     * Applies to environmental damage types only, and per the spec text it excludes fall and void
     * damage.
     */
    private static final ModConfigSpec.DoubleValue ENVIRONMENTAL_DAMAGE_REDUCTION;
    /**
     * With both reductions at 0.3, the dog takes 0.7 × 0.7 = 0.49 of the incoming damage, not 0.4.
     */
    private static final ModConfigSpec.DoubleValue ALLOY_BONE_REDUCTION;
    private static final ModConfigSpec.DoubleValue ALLOY_BONE_INHERIT;
    private static final ModConfigSpec.DoubleValue VOID_DAMAGE_FRACTION;
    private static final ModConfigSpec.DoubleValue SKILL1_DASH_DAMAGE_FRACTION;
    private static final ModConfigSpec.DoubleValue SKILL2_DASH_DAMAGE_FRACTION;
    private static final ModConfigSpec.DoubleValue PATH_DAMAGE_FRACTION;
    private static final ModConfigSpec.DoubleValue PATH_HIT_RADIUS;
    private static final ModConfigSpec.DoubleValue CLONE_DAMAGE_FRACTION;
    private static final ModConfigSpec.DoubleValue CLONE_HEALTH_DIVISOR;
    private static final ModConfigSpec.BooleanValue OWNER_DAMAGE_IMMUNITY;
    private static final ModConfigSpec.BooleanValue TARGET_PLAYERS;

    // ---- 生命数值 ----
    private static final ModConfigSpec.DoubleValue REGEN_FRACTION;
    /**
     * At the defaults, 0.02 of max health every 20 ticks comes to 2% per second.
     */
    private static final ModConfigSpec.IntValue REGEN_INTERVAL_TICKS;
    /**
     * At the defaults, 40 feeds × 5.0 add at most 200 max health. That is enough to pass every
     * unlock threshold below (50, 100, 150) through feeding alone.
     */
    private static final ModConfigSpec.IntValue MAX_FEED_COUNT;
    private static final ModConfigSpec.DoubleValue FEED_HEALTH;
    // 攻击临时最大生命：每次命中 +N，持续 T 刻（叠加刷新）；消退期按比例逐刻消退
    private static final ModConfigSpec.DoubleValue TEMP_HEALTH_PER_HIT;
    private static final ModConfigSpec.IntValue TEMP_HEALTH_DURATION_TICKS;
    /**
     * The lower bound of 0.001 in the spec keeps the fade from ever being zero, so temporary
     * health always drains once the fade period starts.
     */
    private static final ModConfigSpec.DoubleValue TEMP_HEALTH_FADE_FRACTION;

    // ---- 易伤数值 ----
    private static final ModConfigSpec.DoubleValue VULNERABILITY_PER_STACK;
    /**
     * Together with perStack, each damaging hit adds 0.005 and refreshes a 60-tick timer. For
     * example, 10 hits inside that window stack to 0.05.
     */
    private static final ModConfigSpec.IntValue VULNERABILITY_DURATION_TICKS;

    // ---- 技能数值 ----
    private static final ModConfigSpec.IntValue SKILL1_COOLDOWN_TICKS;
    private static final ModConfigSpec.IntValue SKILL2_COOLDOWN_TICKS;
    private static final ModConfigSpec.IntValue SKILL1_TOTAL_DASHES;
    private static final ModConfigSpec.IntValue CLONE_COUNT;
    /**
     * Distance per dash is speed × ticks. At the defaults a normal dash covers 4.0 × 4 = 16
     * blocks, which equals the sphere diameter for radius 8, and a passive counter dash covers 4.0
     * × 2 = 8 blocks.
     */
    private static final ModConfigSpec.DoubleValue DASH_SPEED;
    private static final ModConfigSpec.IntValue DASH_TICKS;
    private static final ModConfigSpec.IntValue PASSIVE_DASH_TICKS;
    private static final ModConfigSpec.IntValue DASH_WAIT_TICKS;
    private static final ModConfigSpec.DoubleValue SPHERE_RADIUS;
    private static final ModConfigSpec.DoubleValue SKILL2_MIN_DISTANCE;
    // 解锁门槛：按喂食提升后的最大生命判定
    private static final ModConfigSpec.DoubleValue SKILL1_UNLOCK_HEALTH;
    private static final ModConfigSpec.DoubleValue SKILL2_UNLOCK_HEALTH;
    private static final ModConfigSpec.DoubleValue CLONE_UNLOCK_HEALTH;
    /**
     * Per-mob profiles are public and final and are built by defineProfile in the static block, so
     * they exist as soon as the class is initialised.
     */
    public static final EntitySkillProfile WILD_WOLF_PROFILE;
    public static final EntitySkillProfile ZOMBIE_PROFILE;
    public static final EntitySkillProfile HUSK_PROFILE;
    public static final EntitySkillProfile CAT_PROFILE;
    public static final EntitySkillProfile OCELOT_PROFILE;

    // ---- 联动数值 ----
    // gytrinket 光点等级联动：主人每 1 点光点等级，超级狗增加一定比例的最大生命与伤害
    private static final ModConfigSpec.BooleanValue COMPAT_ENABLED;
    private static final ModConfigSpec.DoubleValue LIGHT_POINT_BONUS_PER_LEVEL;

    // ---- 配置读取器 ----
    public static float damageReduction() { return DAMAGE_REDUCTION.get().floatValue(); }
    public static float environmentalDamageReduction() { return ENVIRONMENTAL_DAMAGE_REDUCTION.get().floatValue(); }
    public static float alloyBoneReduction() { return ALLOY_BONE_REDUCTION.get().floatValue(); }
    public static float alloyBoneDamageInherit() { return ALLOY_BONE_INHERIT.get().floatValue(); }
    public static float voidDamageFraction() { return VOID_DAMAGE_FRACTION.get().floatValue(); }
    public static float skill1DashDamageFraction() { return SKILL1_DASH_DAMAGE_FRACTION.get().floatValue(); }
    public static float skill2DashDamageFraction() { return SKILL2_DASH_DAMAGE_FRACTION.get().floatValue(); }
    public static float pathDamageFraction() { return PATH_DAMAGE_FRACTION.get().floatValue(); }
    public static double pathHitRadius() { return PATH_HIT_RADIUS.get(); }
    public static float cloneDamageFraction() { return CLONE_DAMAGE_FRACTION.get().floatValue(); }
    public static float cloneHealthDivisor() { return CLONE_HEALTH_DIVISOR.get().floatValue(); }
    public static boolean ownerDamageImmunity() { return OWNER_DAMAGE_IMMUNITY.get(); }
    public static boolean targetPlayers() { return TARGET_PLAYERS.get(); }
    public static float regenFraction() { return REGEN_FRACTION.get().floatValue(); }
    public static int regenIntervalTicks() { return REGEN_INTERVAL_TICKS.get(); }
    public static int maxFeedCount() { return MAX_FEED_COUNT.get(); }
    public static float feedHealth() { return FEED_HEALTH.get().floatValue(); }
    public static double tempHealthPerHit() { return TEMP_HEALTH_PER_HIT.get(); }
    public static int tempHealthDurationTicks() { return TEMP_HEALTH_DURATION_TICKS.get(); }
    public static double tempHealthFadeFraction() { return TEMP_HEALTH_FADE_FRACTION.get(); }
    public static float vulnerabilityPerStack() { return VULNERABILITY_PER_STACK.get().floatValue(); }
    public static int vulnerabilityDurationTicks() { return VULNERABILITY_DURATION_TICKS.get(); }
    public static int skill1CooldownTicks() { return SKILL1_COOLDOWN_TICKS.get(); }
    public static int skill2CooldownTicks() { return SKILL2_COOLDOWN_TICKS.get(); }

    /**
     * Skill 1 dash count and clone count apply to the tamed dog. Each wild profile carries its own
     * skill1TotalDashes and cloneCount under wildSkills.
     */
    public static int skill1TotalDashes() { return SKILL1_TOTAL_DASHES.get(); }
    public static int cloneCount() { return CLONE_COUNT.get(); }

    public static double dashSpeed() { return DASH_SPEED.get(); }
    public static int dashTicks() { return DASH_TICKS.get(); }
    public static int passiveDashTicks() { return PASSIVE_DASH_TICKS.get(); }
    public static int dashWaitTicks() { return DASH_WAIT_TICKS.get(); }

    public static float sphereRadius() { return SPHERE_RADIUS.get().floatValue(); }
    public static double skill2MinDistance() { return SKILL2_MIN_DISTANCE.get(); }

    public static float skill1UnlockHealth() { return SKILL1_UNLOCK_HEALTH.get().floatValue(); }
    public static float skill2UnlockHealth() { return SKILL2_UNLOCK_HEALTH.get().floatValue(); }
    public static float cloneUnlockHealth() { return CLONE_UNLOCK_HEALTH.get().floatValue(); }

    public static boolean compatEnabled() { return COMPAT_ENABLED.get(); }
    public static double lightPointBonusPerLevel() { return LIGHT_POINT_BONUS_PER_LEVEL.get(); }

    static {
        // Every push/pop pair below becomes a section path in the config file, for example
        // combat.damageReduction or wildSkills.cat.counterTriggerChance.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Each push must be closed by a matching pop before the next section starts. Otherwise
        // later sections would nest inside this one and their paths would change.
        b.comment("战斗数值").push("combat");
        DAMAGE_REDUCTION = b.comment("超级狗受到的所有伤害减免比例（0.3 = 30%）")
                .defineInRange("damageReduction", 0.3, 0.0, 0.95);
        ENVIRONMENTAL_DAMAGE_REDUCTION = b.comment("环境伤害减免比例：岩浆/火焰/仙人掌/窒息/溺水/冰冻/浆果丛/闪电/石笋等（0.6 = 60%，不含摔落与虚空）")
                .defineInRange("environmentalDamageReduction", 0.6, 0.0, 0.95);
        ALLOY_BONE_REDUCTION = b.comment("合金骨额外伤害减免比例（第二次使用起生效，与被动减伤乘算，0.3 = 额外 30%，实际承受 = 两项减伤叠乘）")
                .defineInRange("alloyBoneReduction", 0.3, 0.0, 0.99);
        ALLOY_BONE_INHERIT = b.comment("合金骨伤害继承比例（第三次使用起生效，狗附加主人当前攻击伤害（含主手武器与修饰符）的该比例，0.3 = 30%）")
                .defineInRange("alloyBoneDamageInherit", 0.3, 0.0, 10.0);
        VOID_DAMAGE_FRACTION = b.comment("被动附带伤害：目标最大生命的比例（0.001 = 0.1%）")
                .defineInRange("voidDamageFraction", 0.001, 0.0, 1.0);
        SKILL1_DASH_DAMAGE_FRACTION = b.comment("技能1（球面突击）对主目标伤害：狗攻击力的倍率（0.35 = 7/20）")
                .defineInRange("skill1DashDamageFraction", 0.35, 0.0, 100.0);
        SKILL2_DASH_DAMAGE_FRACTION = b.comment("技能2（迫近突击）对主目标伤害：狗攻击力的倍率（1.0 = 全额攻击力）")
                .defineInRange("skill2DashDamageFraction", 1.0, 0.0, 100.0);
        PATH_DAMAGE_FRACTION = b.comment("突击路径群伤：狗攻击力的倍率（0.1 = 1/10）")
                .defineInRange("pathDamageFraction", 0.1, 0.0, 100.0);
        PATH_HIT_RADIUS = b.comment("突击路径命中半径：实体中心到路径线段的距离阈值（格）")
                .defineInRange("pathHitRadius", 1.0, 0.0, 64.0);
        CLONE_DAMAGE_FRACTION = b.comment("复制体最终伤害倍率，含附带百分比伤害（0.1 = 1/10）")
                .defineInRange("cloneDamageFraction", 0.1, 0.0, 1.0);
        // The minimum of 1.0 rules out division by zero and keeps clone health at or below the
        // original's current health.
        CLONE_HEALTH_DIVISOR = b.comment("复制体生命 = 本体当前生命 / 该值（最低 1 点）")
                .defineInRange("cloneHealthDivisor", 20.0, 1.0, 1000.0);
        OWNER_DAMAGE_IMMUNITY = b.comment("狗是否免疫主人造成的伤害：归属实体为主人的一切伤害（近战/弹射物/药水/范围伤害等）均被取消，防止误伤（关闭则恢复原版行为）")
                .define("ownerDamageImmunity", true);
        // When left false, per the spec text, players other than the owner are excluded from every
        // targeting path and the dog ignores all player damage.
        TARGET_PLAYERS = b.comment("狗是否索敌其他玩家：默认关闭——技能索敌/受击反击/记仇/原版AI索敌均排除主人以外的玩家，且狗免疫所有玩家伤害；开启则允许攻击其他玩家（但创造/旁观/无敌目标依然排除）")
                .define("targetPlayers", false);
        b.pop();

        b.comment("生命数值").push("health");
        REGEN_FRACTION = b.comment("持续恢复：每次恢复最大生命的比例（0.02 = 2%）")
                .defineInRange("regenFraction", 0.02, 0.0, 1.0);
        REGEN_INTERVAL_TICKS = b.comment("持续恢复间隔（刻，20 = 1 秒）")
                .defineInRange("regenIntervalTicks", 20, 1, 1200);
        // A lower bound of 0 lets feeding add no max health at all.
        MAX_FEED_COUNT = b.comment("喂食计数上限：至多计入的喂食次数")
                .defineInRange("maxFeedCount", 40, 0, 10000);
        FEED_HEALTH = b.comment("喂食计数：单次喂食提升的最大生命")
                .defineInRange("feedHealth", 5.0, 0.0, 1000.0);
        TEMP_HEALTH_PER_HIT = b.comment("攻击临时最大生命：每次攻击命中增加量")
                .defineInRange("tempHealthPerHit", 1.0, 0.0, 100.0);
        TEMP_HEALTH_DURATION_TICKS = b.comment("攻击临时最大生命持续时间（刻，100 = 5 秒，叠加刷新）")
                .defineInRange("tempHealthDurationTicks", 100, 1, 12000);
        TEMP_HEALTH_FADE_FRACTION = b.comment("攻击临时最大生命消退期每刻消退当前值的比例（0.03 = 3%，向上取整）")
                .defineInRange("tempHealthFadeFraction", 0.03, 0.001, 1.0);
        b.pop();

        b.comment("易伤数值").push("vulnerability");
        VULNERABILITY_PER_STACK = b.comment("狗每次造成伤害叠加的易伤值（0.005 = 0.5%）")
                .defineInRange("perStack", 0.005, 0.0, 1.0);
        VULNERABILITY_DURATION_TICKS = b.comment("易伤持续时间（刻，60 = 3 秒，叠加刷新）")
                .defineInRange("durationTicks", 60, 1, 12000);
        b.pop();

        b.comment("技能数值").push("skill");
        // Both cooldowns accept 0, meaning no cooldown.
        SKILL1_COOLDOWN_TICKS = b.comment("技能1 冷却（刻，200 = 10 秒）")
                .defineInRange("skill1CooldownTicks", 200, 0, 24000);
        SKILL2_COOLDOWN_TICKS = b.comment("技能2 冷却（刻，16 = 0.8 秒）")
                .defineInRange("skill2CooldownTicks", 16, 0, 24000);
        SKILL1_TOTAL_DASHES = b.comment("技能1 突击次数")
                .defineInRange("skill1TotalDashes", 8, 1, 100);
        // A value of 0 disables clone summoning even once the cloneUnlockHealth threshold is met.
        CLONE_COUNT = b.comment("技能1 复制体数量")
                .defineInRange("cloneCount", 2, 0, 10);
        DASH_SPEED = b.comment("突击速度（格/刻）")
                .defineInRange("dashSpeed", 4.0, 0.1, 64.0);
        DASH_TICKS = b.comment("常规突击持续时间（刻）")
                .defineInRange("dashTicks", 4, 1, 100);
        PASSIVE_DASH_TICKS = b.comment("被动触发（受击反击）的突击持续时间（刻）")
                .defineInRange("passiveDashTicks", 2, 1, 100);
        // 0 lets the next dash segment start without a pause.
        DASH_WAIT_TICKS = b.comment("突击段间等待时间（刻）")
                .defineInRange("dashWaitTicks", 1, 0, 100);
        SPHERE_RADIUS = b.comment("技能1 球面突击半径（格）")
                .defineInRange("sphereRadius", 8.0, 1.0, 64.0);
        SKILL2_MIN_DISTANCE = b.comment("技能2 触发最小距离（格）")
                .defineInRange("skill2MinDistance", 4.5, 0.0, 64.0);
        SKILL1_UNLOCK_HEALTH = b.comment("技能1 解锁门槛：最大生命（喂食提升）")
                .defineInRange("skill1UnlockHealth", 100.0, 1.0, 10000.0);
        SKILL2_UNLOCK_HEALTH = b.comment("技能2 解锁门槛：最大生命（喂食提升）")
                .defineInRange("skill2UnlockHealth", 50.0, 1.0, 10000.0);
        CLONE_UNLOCK_HEALTH = b.comment("复制体召唤解锁门槛：最大生命（喂食提升）")
                .defineInRange("cloneUnlockHealth", 150.0, 1.0, 10000.0);
        b.pop();

        // ---- 野生技能：各类生物的受击反击与死亡豁免（逐类独立配置）----
        b.comment("野生技能：各类生物的受击反击与死亡豁免，逐类独立配置")
                .push("wildSkills");
        // Arguments follow defineProfile's parameter order: chance, counter cooldown, dashes,
        // clones, dash fraction, path fraction, fallback attack, death-save switch, death-save
        // cooldown, multiplier, save health. The matcher accepts only wolves that are untamed and
        // not reported as clones by AssaultManager.isClone. The death-save chance is 0.25 × 10.0 =
        // 2.5, capped at 100%, so while off cooldown every lethal hit is saved. A fallback of -1.0
        // means the wolf's own attack attribute is used.
        WILD_WOLF_PROFILE = defineProfile(b, "wildWolf", EntityType.WOLF,
                m -> m instanceof Wolf w && !w.isTame() && !AssaultManager.isClone(w),
                0.25, 150, 5, 1, 0.35, 0.1, -1.0,
                true, 600, 10.0, 1.0);
        // The matcher accepts every zombie. Death save is off, and its multiplier of 0.0 would
        // give 0.05 × 0 = 0 even if it were switched on.
        ZOMBIE_PROFILE = defineProfile(b, "zombie", EntityType.ZOMBIE,
                mob -> true,
                0.05, 150, 3, 1, 0.35, 0.1, -1.0,
                false, 1200, 0.0, 1.0);
        // Uses the same numbers as zombie but its own husk section, so the two can be tuned
        // separately.
        HUSK_PROFILE = defineProfile(b, "husk", EntityType.HUSK,
                mob -> true,
                0.05, 150, 3, 1, 0.35, 0.1, -1.0,
                false, 1200, 0.0, 1.0);
        // Only untamed cats match. The chance of 1.0 means every hit outside the 20-tick cooldown
        // counters. The fallback of 3.0 serves as the attack base, per the spec text for entities
        // without an attack attribute. The multiplier of 100 caps the death-save chance at 100%.
        CAT_PROFILE = defineProfile(b, "cat", EntityType.CAT,
                mob -> mob instanceof Cat cat && !cat.isTame(),
                1.0, 20, 3, 3, 0.35, 0.1, 3.0,
                true, 600, 100.0, 1.0);
        // Every ocelot matches. It differs from cat only in using 4 dashes and 4 clones instead of
        // 3 and 3.
        OCELOT_PROFILE = defineProfile(b, "ocelot", EntityType.OCELOT,
                mob -> true,
                1.0, 20, 4, 4, 0.35, 0.1, 3.0,
                true, 600, 100.0, 1.0);
        b.pop();

        b.comment("联动数值").push("compat");
        COMPAT_ENABLED = b.comment("是否启用 gytrinket（光点等级）联动：主人每 1 点光点等级，超级狗增加一定比例的最大生命与伤害")
                .define("compatEnabled", true);
        // The bonus grows linearly with the owner's level. For example, level 25 at 0.01 gives
        // +25% max health and damage.
        LIGHT_POINT_BONUS_PER_LEVEL = b.comment("每点光点等级增加的最大生命与伤害比例（0.01 = 每级 +1%）")
                .defineInRange("lightPointBonusPerLevel", 0.01, 0.0, 1.0);
        b.pop();

        // Built last, after the final pop, so every handle assigned above belongs to this spec.
        SPEC = b.build();
    }

    /**
     * Opens a section named after key, defines eleven settings whose defaults come from the
     * arguments, and pops back to wildSkills. The ranges are the same for every mob; only the
     * defaults differ. The handles themselves, not their current numbers, are passed to
     * EntitySkillProfile in the same order as the method's parameters.
     */
    private static EntitySkillProfile defineProfile(ModConfigSpec.Builder b, String key, EntityType<?> type,
                                                     Predicate<Mob> matcher,
                                                     double chance, int counterCooldown,
                                                     int skill1Dashes, int cloneCount, double dashFraction,
                                                     double pathFraction, double fallbackAttack,
                                                     boolean deathSaveEnabled, int deathSaveCooldown,
                                                     double deathSaveChanceMultiplier, double deathSaveHealth) {
        // The key serves both as the section name and as the profile's id. Each profile therefore
        // needs its own key, or two profiles would define the same paths.
        b.comment(key + " 的野生技能数值").push(key);
        // Setting names such as skill1TotalDashes and cloneCount repeat names from the skill
        // section, but they resolve to different paths because they sit inside this profile's
        // section.
        EntitySkillProfile profile = new EntitySkillProfile(type, key, matcher,
                b.comment("受击触发技能1反击（球面突击）的概率（0.25 = 25%，无视解锁门槛）")
                        .defineInRange("counterTriggerChance", chance, 0.0, 1.0),
                b.comment("受击反击的技能1冷却（刻，150 = 7.5 秒）：冷却中受击不反击")
                        .defineInRange("counterCooldownTicks", counterCooldown, 0, 24000),
                b.comment("技能1的突击段数（覆盖常规 skill1TotalDashes）")
                        .defineInRange("skill1TotalDashes", skill1Dashes, 1, 100),
                b.comment("技能1生成的复制体数量（复制体与本体同类型，执行同段数技能1后消失且不再繁殖）")
                        .defineInRange("cloneCount", cloneCount, 0, 10),
                b.comment("技能1突击伤害：攻击基值的倍率")
                        .defineInRange("skill1DashDamageFraction", dashFraction, 0.0, 100.0),
                b.comment("突击路径群伤：攻击基值的倍率")
                        .defineInRange("pathDamageFraction", pathFraction, 0.0, 100.0),
                b.comment("伤害基值回退：无攻击属性的实体（如猫）用该值作为攻击基值；负值 = 优先用实体攻击属性（无属性时兜底 1.0）")
                        .defineInRange("fallbackAttackDamage", fallbackAttack, -1.0, 1000.0),
                b.comment("死亡豁免开关：致命一击时按 deathSaveChanceMultiplier 判定，成功则免死+触发技能1反击，技能1结束后受到 999 点终结伤害死亡")
                        .define("deathSaveEnabled", deathSaveEnabled),
                b.comment("死亡豁免冷却（刻，600 = 30 秒）")
                        .defineInRange("deathSaveCooldownTicks", deathSaveCooldown, 0, 24000),
                b.comment("免死判定概率 = 受击概率 × 该倍率（上限 100%）：判定成功必定免死并触发技能1，失败则正常死亡")
                        .defineInRange("deathSaveChanceMultiplier", deathSaveChanceMultiplier, 0.0, 100.0),
                b.comment("免死恢复的生命值（至少 1 点）")
                        .defineInRange("deathSaveHealth", deathSaveHealth, 1.0, 1024.0)
        );
        // The pop comes before the return, so the next profile's section becomes a sibling under
        // wildSkills rather than a child of this one.
        b.pop();
        return profile;
    }
}

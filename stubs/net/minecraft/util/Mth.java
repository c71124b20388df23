// Stand-in for Minecraft's Mth: the few maths helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    /**
     * Exact here, whereas the game's Mth.atan2 is a table-based approximation, so results may
     * differ slightly.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static int floor(double v) { return (int) Math.floor(v); }

    public static float wrapDegrees(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}

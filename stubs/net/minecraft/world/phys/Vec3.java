// Stand-in for Minecraft's Vec3: an immutable 3D vector of doubles.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 directionFromRotation(float pitch, float yaw) {
        double f = Math.cos(-yaw * (Math.PI / 180) - Math.PI);
        double f1 = Math.sin(-yaw * (Math.PI / 180) - Math.PI);
        double f2 = -Math.cos(-pitch * (Math.PI / 180));
        double f3 = Math.sin(-pitch * (Math.PI / 180));
        return new Vec3(f1 * f2, f3, f * f2);
    }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public Vec3 add(Vec3 v) { return new Vec3(x + v.x, y + v.y, z + v.z); }
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 subtract(Vec3 v) { return new Vec3(x - v.x, y - v.y, z - v.z); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public double dot(Vec3 v) { return x * v.x + y * v.y + z * v.z; }
    public Vec3 cross(Vec3 v) { return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSqr()); }
    public double distanceToSqr(Vec3 v) { return subtract(v).lengthSqr(); }
    public double distanceTo(Vec3 v) { return Math.sqrt(distanceToSqr(v)); }

    public Vec3 normalize() {
        double len = length();
        return len < 1.0E-4 ? ZERO : new Vec3(x / len, y / len, z / len);
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, so NaN never equals itself and 0.0 equals -0.0, unlike Minecraft's
        // Vec3, which compares each coordinate with Double.compare.
        return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() { return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z); }

    /**
     * Rounds each coordinate to two decimals, unlike Minecraft's Vec3, which prints the full
     * doubles.
     */
    @Override
    public String toString() { return String.format("(%.2f, %.2f, %.2f)", x, y, z); }
}

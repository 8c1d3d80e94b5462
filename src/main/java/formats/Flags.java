/*
 * Wraps an int bit field of attributes, one bit per named constant, tested with AND and set or
 * cleared with OR and AND-NOT. Each attribute has a test, a setter, an unsetter and a boolean
 * setter that routes to one of those two. The standard pair sets or clears bits 7 and 8 together.
 * The no-argument constructor starts with both standard bits set, value 384, and all others clear.
 */
package formats;

/**
 * INT32
 * each bit represents a flag
 * default / standard: FLAG128 | FLAG256 == 384 (dec)
 */
public class Flags {

    /**
     * Bit 5 (value 32) has no constant, so it passes unchanged through every setter and is only
     * reachable through getValue and setValue.
     */
    public static final int RAMP = (1 << 0);
    public static final int BRIDGE = (1 << 1);
    public static final int BLOCKED = (1 << 2);
    public static final int ENEMY_BLOCKED = (1 << 3);
    public static final int SIGHT_BLOCKED = (1 << 4);
    public static final int CLIMBABLE = (1 << 6);
    public static final int FLAG128 = (1 << 7);
    public static final int FLAG256 = (1 << 8);
    /**
     * FLAG512 to FLAG2048 have no accessors and can only be read or changed through getValue and
     * setValue.
     */
    public static final int FLAG512 = (1 << 9);
    public static final int FLAG1024 = (1 << 10);
    public static final int FLAG2048 = (1 << 11);


    /**
     * setValue replaces every bit at once, including those without named constants.
     */
    private int flags;

    public Flags(int flags) {
        this.flags = flags;
    }

    public Flags() {
        this.flags = (FLAG128 | FLAG256);
    }

    public void setValue(int flags) {
        this.flags = flags;
    }

    public int getValue() {
        return this.flags;
    }


    public boolean isRamp() {
        return (flags & RAMP) != 0;
    }

    public void setRamp() {
        flags |= RAMP;
    }

    public void unsetRamp() {
        // AND with the complement clears only this bit; e.g. 385 becomes 384.
        flags &= ~RAMP;
    }

    public void setRamp(boolean b) {
        // Picks setRamp or unsetRamp; the other attributes below follow the same four-method
        // pattern.
        if (b)
            setRamp();
        else
            unsetRamp();
    }

    public boolean isBridge() {
        return (flags & BRIDGE) != 0;
    }

    public void setBridge() {
        flags |= BRIDGE;
    }

    public void unsetBridge() {
        flags &= ~BRIDGE;
    }

    public void setBridge(boolean b) {
        if (b)
            setBridge();
        else
            unsetBridge();
    }

    public boolean isBlocked() {
        return (flags & BLOCKED) != 0;
    }

    public void setBlocked() {
        flags |= BLOCKED;
    }

    public void unsetBlocked() {
        flags &= ~BLOCKED;
    }

    public void setBlocked(boolean b) {
        if (b)
            setBlocked();
        else
            unsetBlocked();
    }


    public boolean isEnemyBlocked() {
        return (flags & ENEMY_BLOCKED) != 0;
    }

    public void setEnemyBlocked() {
        flags |= ENEMY_BLOCKED;
    }

    public void unsetEnemyBlocked() {
        flags &= ~ENEMY_BLOCKED;
    }

    public void setEnemyBlocked(boolean b) {
        if (b)
            setEnemyBlocked();
        else
            unsetEnemyBlocked();
    }


    public boolean isSightBlocked() {
        return (flags & SIGHT_BLOCKED) != 0;
    }

    public void setSightBlocked() {
        flags |= SIGHT_BLOCKED;
    }

    public void unsetSightBlocked() {
        flags &= ~SIGHT_BLOCKED;
    }

    public void setSightBlocked(boolean b) {
        if (b)
            setSightBlocked();
        else
            unsetSightBlocked();
    }


    public boolean isClimbable() {
        return (flags & CLIMBABLE) != 0;
    }

    public void setClimbable() {
        flags |= CLIMBABLE;
    }

    public void unsetClimbable() {
        flags &= ~CLIMBABLE;
    }

    public void setClimbable(boolean b) {
        if (b)
            setClimbable();
        else
            unsetClimbable();
    }


    public boolean isStandard() {
        // True only when both bits are set; a value with just one of them, e.g. 128, is not
        // standard.
        return ((flags & FLAG128) != 0 && (flags & FLAG256) != 0);
    }

    public void setStandard() {
        // OR with 384 sets both bits and keeps the rest; e.g. 5 becomes 389.
        flags |= (FLAG128 | FLAG256);
    }

    public void unsetStandard() {
        // Clears both bits and keeps the rest; e.g. 384 becomes 0 and 388 becomes 4.
        flags &= ~FLAG128;
        flags &= ~FLAG256;
    }

    public void setStandard(boolean b) {
        if (b)
            setStandard();
        else
            unsetStandard();
    }
}

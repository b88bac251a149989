package com.selviro.ai.util;

public class IntUtil {
    
    /**
     * Position is 1-based: 1 tests the lowest bit and 32 the sign bit. For example, getBit(4, 3)
     * is true.
     */
    public static boolean getBit(int value, int position) {
        if (position <= 0) throw new IllegalArgumentException("position must be greater than 0");
        if (position > 32) throw new IllegalArgumentException("position must be less than or equal to 32");
        return (value & (1 << (position-1))) != 0;
    }
}

// Stand-in for the BubbleLayout library's com.daasuu.bl.ArrowDirection (not on Maven Central):
// the side of the bubble the arrow sticks out of.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}

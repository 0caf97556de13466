/*
 * Three constants, LEFT, RIGHT and NONE, with ordinals 0, 1 and 2.
 */
package com.priritia.ccg.enums;

public enum Direction {
    LEFT, RIGHT, NONE
}

/*
 * Three lowercase constants, fresh, pending and finished, with ordinals 0, 1 and 2.
 */
package com.priritia.ccg.enums;

public enum BookExercisesState {

    fresh,
    pending,
    finished;
}

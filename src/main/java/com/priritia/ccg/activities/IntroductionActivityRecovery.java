/*
 * Declares an empty class with no fields or methods.
 */
package com.priritia.ccg.activities;

public class IntroductionActivityRecovery {
}

/*
 * Declares ExercisesActivity, a class with no members or superclass.
 */
package com.priritia.ccg.activities;

public class ExercisesActivity
{

}

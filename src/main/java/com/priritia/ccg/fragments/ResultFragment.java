/*
 * Empty subclass that keeps every ResultFragmentNew behaviour unchanged.
 */
package com.priritia.ccg.fragments;

public class ResultFragment extends ResultFragmentNew {
}

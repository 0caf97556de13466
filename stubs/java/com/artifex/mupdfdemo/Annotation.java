// Stand-in for the MuPDF viewer's Annotation, written for this app: only the markup types the app
// applies to a selection. It holds no annotation data.
package com.artifex.mupdfdemo;

/** Annotation kinds. */
public class Annotation {

    public enum Type { HIGHLIGHT, UNDERLINE }
}

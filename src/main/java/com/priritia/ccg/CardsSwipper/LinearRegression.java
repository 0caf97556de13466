/*
 * Fits a least-squares line to paired samples once, at construction, and keeps only its slope and
 * intercept for reading.
 */
package com.priritia.ccg.CardsSwipper;

/**
 * The least-squares line y = slope * x + intercept through the points (x[i], y[i]); CardSwipListener
 * uses it for a card's exit point (the served one in com.lorentzos.flingswipe is package-private).
 */
class LinearRegression {

    private final double slope;
    private final double intercept;

    LinearRegression(float[] x, float[] y) {
        int n = x.length;
        double sumX = 0;
        double sumY = 0;
        for (int i = 0; i < n; i++) {
            sumX += x[i];
            sumY += y[i];
        }
        double meanX = sumX / n;
        double meanY = sumY / n;
        double xx = 0;
        double xy = 0;
        for (int i = 0; i < n; i++) {
            xx += (x[i] - meanX) * (x[i] - meanX);
            xy += (x[i] - meanX) * (y[i] - meanY);
        }
        // For (0,1), (1,3), (2,5) the means are 1 and 3, xx is 2 and xy is 4, so the slope is 2
        // and the intercept 1. Empty arrays, or x values that are all equal, give NaN for both.
        slope = xy / xx;
        intercept = meanY - slope * meanX;
    }

    double slope() {
        return slope;
    }

    double intercept() {
        return intercept;
    }
}

/*
 * Reads a survey's lock flag from a map under the key lock.
 */
package com.priritia.ccg.wrapper;

import com.priritia.ccg.Mappable;

import java.util.Map;

public class SurveyStatusWrapper extends Mappable {
    String lock;
    @Override
    public Mappable fromMap(Map m) {
        lock=getStringValue(m,"lock");
        return this;
    }

    public boolean isLocked() {
        // Locked only for the exact string "1"; before fromMap runs, lock is null and this throws
        // NullPointerException.
        return lock.equals("1");
    }
}

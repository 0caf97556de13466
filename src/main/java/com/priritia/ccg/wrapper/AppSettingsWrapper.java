/*
 * Holds six settings read from a map, each field taking the same-named key as text through
 * getStringValue. fromMap returns this, so a read can be chained.
 */
package com.priritia.ccg.wrapper;

import com.priritia.ccg.Mappable;

import java.util.Map;

public class AppSettingsWrapper extends Mappable {
    public String email_noti;
    public String share_result;
    public String login;
    public String _3g_sync;
    public String exer_noti;
    public String app_noti;

    @Override
    public Mappable fromMap(Map m) {
        email_noti = getStringValue(m, "email_noti");
        share_result = getStringValue(m, "share_result");
        login = getStringValue(m, "login");
        // The leading underscore is kept in both the field and the key, because a Java name cannot
        // start with a digit.
        _3g_sync = getStringValue(m, "_3g_sync");
        exer_noti = getStringValue(m, "exer_noti");
        app_noti = getStringValue(m, "app_noti");
        return this;
    }
}

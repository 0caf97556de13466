/*
 * Holds one attempt record decoded from a Gson JSON object and shows it as a fixed message
 * containing the time value.
 */
package com.priritia.ccg.wrapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ReportsTriesWrapper{
    public String exer_result;
    public String time;
    public String date;
    /**
     * Needs a JSON object holding time, date and exer_result; for a missing key, get returns null
     * and the getAsString call throws.
     */
    public void decodeJson(JsonElement obj) {
        JsonObject jObj=obj.getAsJsonObject();
        time=jObj.get("time").getAsString();
        date=jObj.get("date").getAsString();
        exer_result=jObj.get("exer_result").getAsString();
    }

    @Override
    public String toString() {
        return "قمت بإنهاء المحاولة رقم "+time+" للتمرين";
    }
}

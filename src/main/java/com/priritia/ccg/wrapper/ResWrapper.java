/*
 * Holds one result row, with its exer_result, book_id and exer_id values, read from a map by
 * fromMap and exposed through read-only getters.
 */
package com.priritia.ccg.wrapper;

import com.priritia.ccg.Mappable;

import java.util.Map;

public class ResWrapper extends Mappable {
    String book_id;
    String exer_result;
    String exer_id;

    @Override
    public Mappable fromMap(Map m) {
        // Keys match the field names, so each getter returns exactly the string stored under its
        // key.
        exer_result =getStringValue(m,"exer_result");
        book_id=getStringValue(m,"book_id");
        exer_id=getStringValue(m,"exer_id");
        return null;
    }

    public String getBook_id() {
        return book_id;
    }

    public String getResult() {
        return exer_result;
    }

    public String getExerId() {
        return exer_id;
    }
}

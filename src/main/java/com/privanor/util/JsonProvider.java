/*
 * Converts objects to and from JSON with Jackson and returns null instead of throwing when
 * conversion fails. toJson reuses one shared mapper, while fromJson builds a new one per call and
 * logs the error.
 */
package com.privanor.util;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonProvider {
    static ObjectMapper objectMapper = new ObjectMapper();

    public static String toJson(Object object) {
        String json = null;
        try {
            json = objectMapper.writeValueAsString(object);
        } catch (Exception e) {
        }
        return json;
    }

    public static <T> T fromJson(String json, Class<T> toType) {
        T object = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            object = mapper.readValue(json, toType);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Json",e.getMessage());
        }
        return object;
    }
}

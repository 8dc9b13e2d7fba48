/*
 * Holds one shared Gson. It applies the Expose-based exclusions separately for writing and
 * reading, and registers an adapter that controls how dates are written and parsed.
 */
package com.dranetec.lib.internal.common.network;

import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * The Gson of the API's bodies. Fields are all taken except where an {@link Expose} annotation
 * turns serialization or deserialization off. Dates are written as DateTimeUtility writes them and
 * read from any ISO-8601 form.
 */
public class HTGson {

    private static Gson gson;

    /**
     * Synchronized lazy creation, so every caller shares one instance built on first use.
     */
    public static synchronized Gson gson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .addSerializationExclusionStrategy(new ExposeExclusion(true))
                    .addDeserializationExclusionStrategy(new ExposeExclusion(false))
                    .registerTypeAdapter(Date.class, new DateAdapter())
                    .create();
        }
        return gson;
    }

    private static class ExposeExclusion implements ExclusionStrategy {
        private final boolean serialization;

        ExposeExclusion(boolean serialization) {
            this.serialization = serialization;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose expose = f.getAnnotation(Expose.class);
            // A field without @Expose is kept. A field with @Expose(serialize = false) is left out
            // of the JSON that is written but still read back, and deserialize = false does the
            // opposite.
            return expose != null && !(serialization ? expose.serialize() : expose.deserialize());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // Classes are never excluded, only individual fields.
            return false;
        }
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Written with DateTimeUtility's format, so dates sent to the API match the ones it
            // formats elsewhere.
            return new JsonPrimitive(DateTimeUtility.getFormattedTime(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                // Parses from the start of the string, so different ISO-8601 forms can be read.
                return ISO8601Utils.parse(json.getAsString(), new ParsePosition(0));
            } catch (ParseException e) {
                // Wrapped as a JsonParseException, so a bad date fails the whole parse, and the
                // request reports it as a ParseError.
                throw new JsonParseException(e);
            }
        }
    }
}

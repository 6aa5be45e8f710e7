/*
 * Fills a new instance of a class from a JSON object by reflection. Each non-static, non-transient
 * field, inherited ones included, takes the JSON value under its own name, and convert turns that
 * value into the field's type. Strings, ints, longs, doubles and booleans (primitive or boxed) are
 * converted directly. A List field is built item by item from its generic item type. Any other
 * type recurses into parseObject and needs a JSON object as its value. JSON keys with no matching
 * field are ignored. A field whose key is absent or null keeps the value the constructor gave it.
 */
package com.lorvavik.app.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON 到对象：按字段名取值（含父类字段、嵌套对象与 List<X> 字段）
 */
public class JSONUtils {

    /**
     * A null string raises JSONException rather than NullPointerException; malformed text fails
     * inside the JSONObject constructor.
     */
    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        if (json == null) {
            throw new JSONException("null");
        }
        return parseObject(new JSONObject(json), clazz);
    }

    public static <T> T parseObject(JSONObject json, Class<T> clazz) throws JSONException {
        T obj;
        try {
            // The class needs a no-argument constructor; setAccessible allows that constructor to
            // be private.
            Constructor<T> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            obj = c.newInstance();
        } catch (Exception e) {
            throw new JSONException("no constructor: " + clazz.getName());
        }
        // Walks up from the class itself to Object, without including Object. A field that a
        // subclass hides is therefore set at both levels from the same key.
        for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
                        || !json.has(f.getName()) || json.isNull(f.getName())) {
                    continue;
                }
                Object value = convert(json.get(f.getName()), f.getType(), f.getGenericType());
                try {
                    f.setAccessible(true);
                    f.set(obj, value);
                } catch (IllegalAccessException e) {
                    throw new JSONException(f.getName());
                }
            }
        }
        return obj;
    }

    /**
     * The conversion is chosen by the field's declared type, not by the type of the JSON value.
     */
    private static Object convert(Object v, Class<?> type, Type generic) throws JSONException {
        try {
            if (type == String.class) {
                // Any value becomes its text: the number 12 becomes "12", and a nested object
                // becomes its JSON text.
                return v.toString();
            } else if (type == int.class || type == Integer.class) {
                // Numbers are narrowed, so 3.9 becomes 3. Text is trimmed and parsed, so " 42 "
                // becomes 42, while "abc" ends as a JSONException.
                return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
            } else if (type == long.class || type == Long.class) {
                return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
            } else if (type == double.class || type == Double.class) {
                return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
            } else if (type == boolean.class || type == Boolean.class) {
                // Any text other than "true", in any letter case, becomes false rather than
                // raising an error.
                return v instanceof Boolean ? v : Boolean.parseBoolean(v.toString());
            }
        } catch (NumberFormatException e) {
            throw new JSONException("not a number: " + v);
        }
        if (List.class.isAssignableFrom(type)) {
            if (!(v instanceof JSONArray) || !(generic instanceof ParameterizedType)) {
                throw new JSONException("not a list: " + v);
            }
            // Only the first type argument is used. A nested item such as List<List<X>> keeps its
            // parameterized type, so the inner list can recurse through this same branch.
            Type item = ((ParameterizedType) generic).getActualTypeArguments()[0];
            Class<?> itemClass = (Class<?>) (item instanceof ParameterizedType
                    ? ((ParameterizedType) item).getRawType() : item);
            JSONArray array = (JSONArray) v;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                // JSON nulls in the array become null items instead of being converted.
                list.add(array.isNull(i) ? null : convert(array.get(i), itemClass, item));
            }
            return list;
        }
        // Every remaining type is treated as a bean and filled recursively, which works only when
        // the value is a JSON object.
        if (v instanceof JSONObject) {
            return parseObject((JSONObject) v, type);
        }
        throw new JSONException("cannot map " + v + " to " + type.getName());
    }
}

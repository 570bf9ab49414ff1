package com.garnotra.ec.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads values from a text format where each value starts with a one-letter type tag, such as
 * "s:5:\"hello\";" or "a:1:{i:0;b:1;}". The position only moves forward, except when readInteger
 * fails.
 */
public class ObjectDeserializer {

    // Fields
    private final String source;
    private int position;
    private boolean utf8Length = true;
    private Pattern filter = null;

    /**
     * Returned for the "N;" tag, so a stored null can be told apart from a missing map entry.
     * Compare it by identity.
     */
    public static final Object NULL_VALUE = new Object() {
        @Override
        public String toString() {
            return "NULL";
        }
    };


    // Cons
    public ObjectDeserializer(String source) {
        this.source = source;
    }


    // Methods
    private Map<Object, Object> readMap() {
        int n = readLength();
        Map<Object, Object> value = new LinkedHashMap<Object, Object>();
        for (int i = 0; i < n; i++) {
            // Special treatment to only read values with filtered field names
            Object key = readValue();
            Object val = readValue();

            if (matchesFilter(key)) {
                value.put(key, val);
            }
        }
        position++; // read trailing '}'
        return value;
    }

    private Boolean readBoolean() {
        int index = source.indexOf(';', position);
        String value = source.substring(position, index);
        // boolean stored as integer
        if (value.equals("1")) {
            value = "true";
        } else if (value.equals("0")) {
            value = "false";
        }
        position = index + 1;
        // Any text other than "1" or "0" goes to Boolean.valueOf, which yields true only for
        // "true", ignoring case.
        return Boolean.valueOf(value);
    }

    private Double readDouble() {
        int index = source.indexOf(';', position);
        String value = source.substring(position, index);
        position = index + 1;
        return Double.valueOf(value);
    }

    private Integer readInteger() {
        int index = source.indexOf(';', position);
        int oldPos = position;
        String value = source.substring(position, index);
        position = index + 1;
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            // Reset position due to failure of parsing integer
            position = oldPos;
            return null;
        }
    }

    /* for class objects */
    private Object readObject() {
        final ParsedObject p = new ParsedObject();
        // strip leading class info
        final int n = readLength();
        // For example, "O:8:\"stdClass\":0:{}" gives n=8 and the name "stdClass".
        p.name = source.substring(position, position + n);
        position += n + 2; // skip name, closing quote and ':'
        // Deserialize properties
        final int size = readLength();
        for (int i = 0; i < size; i++) {
            Object key = readValue();
            Object val = readValue();
            if (matchesFilter(key)) {
                p.properties.put(key, val);
            }
        }
        position++; // read trailing '}'
        return p;
    }

    private String readString() {
        // Unserialize string length (in bytes)
        final int n = readLength();

        // Count characters until their byte length reaches n
        int count = 0;
        int progress = 0;
        // Counts UTF-8 bytes, or plain chars when utf8Length is false, until the stated length is
        // reached. For example, n=3 over "aé" stops with progress 2, because 'a' takes 1 byte and
        // 'é' takes 2.
        while (count != n) {
            final char ch = source.charAt(position + progress);
            if (utf8Length && ch > 0x007F) {
                if (ch > 0x07FF && !Character.isSurrogate(ch)) {
                    // 3 bytes in UTF-8
                    count += 3;
                } else {
                    // 2 bytes in UTF-8, or half of a 4-byte surrogate pair
                    count += 2;
                }
            } else {
                // ASCII
                count++;
            }
            progress++;
        }

        String value = source.substring(position, position + progress);

        position += progress + 2; // skip closing quote and ';'
        return value;
    }

    /**
     * Parses the digits up to the next ':' and skips that ':' plus one more char, which is the
     * opening quote or brace. A missing ':' or non-digit text throws.
     */
    private int readLength() {
        // search at ':' index
        int index = source.indexOf(':', position);

        // string like "2:"
        int length = Integer.parseInt(source.substring(position, index));
        position = index + 2; // read length+:

        return length;
    }

    public Object readValue() {
        char typeIndicator = source.charAt(position);
        switch (typeIndicator) {
            case 's':
                position += 2; // read "s:"
                return readString();
            case 'i':
                position += 2; // read "i:"
                // Read as integer
                Object value = readInteger();
                // For example, "i:3000000000;" exceeds the int range, so readInteger resets
                // position and the same digits are reread as the Double 3.0E9.
                if (value == null) {
                    // When integer size exceeds the limit, read as double
                    value = readDouble();
                }
                return value;
            case 'd':
                position += 2; // read "d:"
                return readDouble();
            case 'b':
                position += 2; // read "b:"
                return readBoolean();
            case 'a':
                position += 2; // read "a:"
                return readMap();
            case 'O':
                position += 2; // read "O:"
                return readObject();
            case 'N':
                position += 2; // read "N;"
                return NULL_VALUE;
            default:
                // An empty source fails before this, at charAt, with a
                // StringIndexOutOfBoundsException.
                throw new IllegalStateException("Encountered unknown type ["
                        + typeIndicator + "]");
        }
    }

    private boolean matchesFilter(Object key) {
        if (filter == null) {
            return true;
        }

        if (key instanceof String) {
            return filter.matcher(((String) key)).matches();
        }

        // Include non string keys
        return true;
    }

    public static class ParsedObject {
        private String name;
        /**
         * A HashMap, so unlike readMap the property order is not kept.
         */
        private Map<Object, Object> properties = new HashMap<Object, Object>();

        @Override
        public String toString() {
            return "\"" + name + "\" : " + properties.toString();
        }
    }
}

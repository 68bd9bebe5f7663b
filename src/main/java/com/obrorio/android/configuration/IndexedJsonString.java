package com.obrorio.android.configuration;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class represents a JSON string and a set of incrementally built indexes
 * which track the location of the keys and values within the string.
 * Once it is built initially, the string can be used as a mutable JSON object,
 * though the two instances of {@link JSONObject} and {@link IndexedJsonString}
 * are not connected in any way.
 */
public class IndexedJsonString {
    /**
     * Holds the serialized text. Every offset in the index tree points into this builder, so it
     * must only change through the methods below that also update the indexes.
     */
    private StringBuilder str;
    /**
     * This field is the head of a tree structure which connects all the build indexes of the JSON string.
     */
    private ValueIndex rootIndex;

    /**
     * Builds an empty JSON object.
     */
    public IndexedJsonString() {
        str = new StringBuilder();
        rootIndex = new ValueIndex();

        // An empty object serializes to "{}", giving the root a length of 2. The exception is
        // caught only because the builder declares it.
        try {
            buildIndexedJsonString(str, new JSONObject(), rootIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON string from the given value, usually an instance of {@link JSONObject}.
     *
     * @param json the according JSON object
     * @throws JSONException is thrown whenever the serialization was not
     *                       successful.
     */
    public IndexedJsonString(Object json) throws JSONException {
        str = new StringBuilder();
        rootIndex = new ValueIndex();
        buildIndexedJsonString(str, json, rootIndex);
    }

    /**
     * Recursively builds a JSON string from an instance of {@link JSONObject} and keeps a track of all the key and
     * value indexes.
     *
     * @param str  the JSON string to build into
     * @param json the JSON object to serialize
     * @throws JSONException whenever the serialization was not successful
     */
    public static void buildIndexedJsonString(StringBuilder str,
                                              Object json, ValueIndex thisIndex) throws JSONException {
        // Offsets are stored relative to a parent. A pair's parentStartOffset is counted from its
        // parent value's start, and its valueOffset from the pair's own start. Because of this, an
        // edit only shifts later siblings and lengths, not every node. Example: in {"a" : 1,"b" :
        // 2}, pair b has parentStartOffset 8 and valueOffset 7 (its leading comma counts), and the
        // object has length 17.
        int selfStartIndex = str.length();
        // Only a JSONObject marks the node as an object. Arrays, numbers and strings are indexed
        // as one opaque value without children.
        thisIndex.isJsonObject = false;
        if (json != null && json != JSONObject.NULL) {
            if ((json instanceof JSONObject)) {
                JSONObject jsonObject = (JSONObject) json;
                thisIndex.isJsonObject = true;
                str.append("{");

                Iterator<String> keysIter = jsonObject.keys();
                boolean isFirstKey = true;
                while (keysIter.hasNext()) {
                    String key = keysIter.next();

                    KeyValuePairIndex pair = new KeyValuePairIndex();
                    pair.parent = thisIndex;
                    // Taken before the comma is written, so the pair's span includes its own
                    // leading comma. Removing the pair removes that comma too.
                    pair.parentStartOffset = str.length() - selfStartIndex;
                    pair.key = key;

                    int pairStartIndex = str.length();
                    String escapedKey = escapeString(key);
                    if (!isFirstKey) {
                        str.append(",");
                    }
                    str.append("\"").append(escapedKey).append("\" : ");

                    pair.valueOffset = str.length() - pairStartIndex;

                    // children is a LinkedHashMap, so its order matches text order. adjustLength
                    // and the comma check on removal both rely on that order.
                    thisIndex.children.put(key, pair);

                    pair.valueIndex = new ValueIndex();
                    pair.valueIndex.parent = pair;
                    buildIndexedJsonString(str, jsonObject.get(key), pair.valueIndex);
                    // Measured after the recursive call, so the pair length covers comma, key,
                    // separator and the full nested value.
                    pair.length = str.length() - pairStartIndex;

                    isFirstKey = false;
                }
                str.append("}");
            } else if (json instanceof String) {
                str.append("\"").append(escapeString(json.toString())).append("\"");
            } else {
                //fall back
                str.append(json);
            }
        } else {
            str.append("null");
        }

        thisIndex.length = str.length() - selfStartIndex;
    }

    /**
     * Patches your {@link JSONObject} with new values and applies these updates to the JSON string and to the indexes.
     * This method operates recursively to translate the simple and fast calls of JSONObject to the underlying string
     * manipulation.
     *
     * @param delta a JSONObject to patch the previous one. The delta tree should be a subtree of the previous one:
     *              it only modifies child nodes of the existing tree. A null value removes the according pair.
     * @throws JSONException whenever something went wrong, like the new values cannot be serialized.
     */
    public void applyChange(JSONObject delta) throws JSONException {
        doApplyChange(delta, rootIndex);
    }

    /**
     * Walks up to the root, summing relative offsets. A value sits valueOffset after its pair's
     * start, a pair sits parentStartOffset after its parent value's start, and the root value
     * starts at 0. Example: in {"a" : 1,"b" : 2} the value of b is at 0 + 8 + 7 = 15.
     */
    static int calculateAbsolutePos(IndexNode index) {
        int absolutePos = 0;
        if (index != null) {
            if (index instanceof ValueIndex) {
                ValueIndex valueIndex = (ValueIndex) index;
                if (valueIndex.parent != null) {
                    absolutePos = calculateAbsolutePos(valueIndex.parent) + valueIndex.parent.valueOffset;
                }
            } else {
                KeyValuePairIndex keyPairIndex = (KeyValuePairIndex) index;
                absolutePos = calculateAbsolutePos(keyPairIndex.parent) + keyPairIndex.parentStartOffset;
            }
        }

        return absolutePos;
    }

    private void doApplyChange(Object json, ValueIndex valueIndex) throws JSONException {
        KeyValuePairIndex jsonPairIndex = valueIndex.parent;

        // Null or JSONObject.NULL deletes the pair. The root value has no pair and cannot be
        // removed.
        if (json == null || json == JSONObject.NULL) {
            // removal by updating
            if (jsonPairIndex == null) {
                throw new IllegalStateException("unable to remove the parent node");
            }

            int jsonPairStart = calculateAbsolutePos(jsonPairIndex);
            str.delete(jsonPairStart, jsonPairStart + jsonPairIndex.length);
            // Must run while the pair is still in children, because adjustLength finds the
            // siblings to shift through the parent's children map. The removed pair ends with
            // length 0.
            adjustLength(jsonPairIndex, -jsonPairIndex.length);
            jsonPairIndex.parent.children.remove(jsonPairIndex.key);

            // the first remaining pair must not start with a comma
            Iterator<Map.Entry<String, KeyValuePairIndex>> iterator =
                    jsonPairIndex.parent.children.entrySet().iterator();
            // Only the first remaining pair is checked. Turning its comma into a space keeps the
            // text length, so no offset needs shifting.
            if (iterator.hasNext()) {
                int indexToCorrect = calculateAbsolutePos(iterator.next().getValue());
                if (str.charAt(indexToCorrect) == ',') {
                    str.replace(indexToCorrect, indexToCorrect + 1, " ");
                }
            }

            return;
        }

        if (!(json instanceof JSONObject)) {
            // simple pair update
            if (jsonPairIndex == null) {
                throw new IllegalStateException("unable to substitute the parent node");
            }
            StringBuilder patchString = new StringBuilder();
            // A fresh index replaces the old one, so the children of a replaced object are dropped
            // with it.
            ValueIndex newValueIndex = new ValueIndex();
            buildIndexedJsonString(patchString, json, newValueIndex);

            int valueStart = calculateAbsolutePos(valueIndex);
            str.replace(valueStart, valueIndex.length + valueStart, patchString.toString());

            int beforeLength = valueIndex.length;
            int afterLength = newValueIndex.length;

            newValueIndex.parent = jsonPairIndex;
            jsonPairIndex.valueIndex = newValueIndex;
            // Starting from the old length lets adjustLength add the difference here, shift the
            // later siblings and grow every ancestor by the same amount. Example: replacing 1 with
            // 100 starts at 1, then adds 2 all the way up.
            newValueIndex.length = beforeLength;  // will be modified by next call
            adjustLength(newValueIndex, -beforeLength + afterLength);  // adjust length not via parent, but via value

            return;
        }

        // nested object update
        JSONObject jsonObject = (JSONObject)json;

        // A scalar or null value is swapped for the whole new object. Merging key by key happens
        // only when the old value is already an object.
        if (!valueIndex.isJsonObject) {
            // replace non-json value with json object
            StringBuilder patchString = new StringBuilder();
            ValueIndex newValueIndex = new ValueIndex();
            buildIndexedJsonString(patchString, json, newValueIndex);

            int jsonPairStart = calculateAbsolutePos(valueIndex);
            str.delete(jsonPairStart, jsonPairStart + valueIndex.length);
            str.insert(jsonPairStart, patchString.toString());

            valueIndex.parent.valueIndex = newValueIndex;
            newValueIndex.parent = valueIndex.parent;

            int beforeLength = valueIndex.length;
            int afterLength = newValueIndex.length;
            // Same length handling as in the scalar update above.
            valueIndex.parent.valueIndex.length = beforeLength;  // will be modified by next call
            adjustLength(valueIndex.parent.valueIndex,
                    -beforeLength + afterLength);  // adjust length not via parent, but via value

            return;
        }

        for (Iterator<String> keysIter = jsonObject.keys(); keysIter.hasNext(); ) {
            String key = keysIter.next();
            KeyValuePairIndex propertyPair = valueIndex.children.get(key);
            if (propertyPair != null) {
                doApplyChange(jsonObject.get(key), propertyPair.valueIndex);
            } else {
                // insert new pair

                Object valueObj = jsonObject.get(key);
                // A null for a key that does not exist has nothing to delete, so no null pair is
                // written.
                if (valueObj == null || valueObj == JSONObject.NULL) {
                    // nothing to insert for a null value
                    continue;
                }

                StringBuilder patchString = new StringBuilder();
                ValueIndex newPairValueIndex = new ValueIndex();
                buildIndexedJsonString(patchString, jsonObject.get(key), newPairValueIndex);

                StringBuilder keyString = new StringBuilder();
                if (valueIndex.children.size() != 0) {
                    keyString.append(", ");
                }
                // This separator differs from the one used when building. Offsets are taken from
                // keyString's length, so no index assumes a fixed width.
                keyString.append("\"").append(escapeString(key)).append("\": ");
                patchString.insert(0, keyString.toString());

                // insert right before the closing brace
                int jsonAddPoint = calculateAbsolutePos(valueIndex);
                // The last character of an object value is its closing brace, and the new pair
                // goes right before it. Example: adding "c": 3 to {"a" : 1} (length 9) inserts 8
                // characters at 8, giving a value start of 15 and an object length of 17.
                jsonAddPoint += valueIndex.length - 1;
                str.insert(jsonAddPoint, patchString.toString());

                KeyValuePairIndex newPairIndex = new KeyValuePairIndex();
                // Read before adjustLength grows the parent, so this is the old brace position
                // relative to the parent value.
                newPairIndex.parentStartOffset = valueIndex.length - 1;
                newPairIndex.parent = valueIndex;
                newPairIndex.length = 0; //will be adjusted below
                newPairIndex.valueIndex = newPairValueIndex;
                newPairValueIndex.parent = newPairIndex;
                newPairIndex.valueOffset = keyString.length();
                newPairIndex.key = key;

                // Added before adjusting. The new pair is last in insertion order, so adjustLength
                // shifts no sibling and only grows the ancestors.
                valueIndex.children.put(key, newPairIndex);

                adjustLength(newPairIndex, patchString.length());
            }
        }
    }

    /**
     * Adds the difference to a value and, through its pair, to every enclosing pair and value up
     * to the root.
     */
    private void adjustLength(ValueIndex valueIndex, int lengthDiff) {
        if (valueIndex == null || lengthDiff == 0) {
            return;
        }

        valueIndex.length += lengthDiff;
        adjustLength(valueIndex.parent, lengthDiff);
    }

    /**
     * Pairs after this one in children order move by the same amount, since the text after this
     * pair shifted. Earlier siblings keep their offsets.
     */
    private void adjustLength(KeyValuePairIndex pairIndex, int lengthDiff) {
        if (pairIndex == null || lengthDiff == 0) {
            return;
        }

        pairIndex.length += lengthDiff;
        boolean isAfterCurrentSibling = false;
        for (KeyValuePairIndex sibling : pairIndex.parent.children.values()) {
            if (sibling == pairIndex) {
                isAfterCurrentSibling = true;
                continue;
            }

            if (isAfterCurrentSibling) {
                sibling.parentStartOffset += lengthDiff;
            }
        }
        adjustLength(pairIndex.parent, lengthDiff);
    }

    @Override
    public String toString() {
        return str.toString();
    }

    String toDebugIndexString() {
        return rootIndex.toDebugString(2);
    }

    public static String escapeString(String value) {
        StringBuilder escapedBuilder = new StringBuilder();
        char c;
        String hhhh;
        int i;
        int len = value.length();

        for (i = 0; i < len; i += 1) {
            c = value.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                case '/':
                    escapedBuilder.append('\\').append(c);
                    break;
                case '\b':
                    escapedBuilder.append("\\b");
                    break;
                case '\t':
                    escapedBuilder.append("\\t");
                    break;
                case '\n':
                    escapedBuilder.append("\\n");
                    break;
                case '\f':
                    escapedBuilder.append("\\f");
                    break;
                case '\r':
                    escapedBuilder.append("\\r");
                    break;
                default:
                    if (c < ' ') {
                        hhhh = String.format("\\u%04x", (int) c);
                        escapedBuilder.append(hhhh);
                    } else {
                        escapedBuilder.append(c);
                    }
            }
        }

        return escapedBuilder.toString();
    }

    static abstract class IndexNode {
        int length;

        /**
         * Shared by every node. An id is assigned the first time that node is printed, in
         * traversal order.
         */
        static int debugIdCounter = 0;
        Integer debugId;

        public String toDebugString(int depth) {
            if (debugId == null) {
                debugIdCounter++;
                debugId = debugIdCounter;
            }

            StringBuilder builder = new StringBuilder();
            String offset = debugOffset(depth);
            builder.append(offset).append(IndexedJsonString.calculateAbsolutePos(this)).append(";\n");
            builder.append(offset).append("length=").append(length).append(";\n");
            builder.append(offset).append("debugId=").append(debugId).append(";\n");
            return builder.toString();
        }

        protected String debugOffset(int depth) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                result.append(".");
            }
            return result.toString();
        }
    }

    static class KeyValuePairIndex extends IndexNode {

        ValueIndex parent;
        /**
         * Offset of the pair's first character (its comma, if any) from the start of the parent
         * value.
         */
        int parentStartOffset;

        String key;
        /**
         * Offset of the value from the pair's first character, covering comma, quoted key and
         * separator.
         */
        int valueOffset;

        ValueIndex valueIndex;

        KeyValuePairIndex() {
        }

        @Override
        public String toDebugString(int depth) {

            StringBuilder builder = new StringBuilder(super.toDebugString(depth));

            String offset = debugOffset(depth);
            builder.append(offset).append("parent.debugId=")
                    .append(parent == null ? "null" : parent.debugId).append(";\n");
            builder.append(offset).append("parentStartOffset=").append(parentStartOffset).append(";\n");
            builder.append(offset).append("key=").append(key).append(";\n");
            builder.append(offset).append("valueOffset=").append(valueOffset).append(";\n");
            builder.append(offset).append("valueIndex=\n").append(valueIndex.toDebugString(depth + 2)).append(";\n");
            return builder.toString();
        }
    }

    static class ValueIndex extends IndexNode {
        boolean isJsonObject;

        KeyValuePairIndex parent;

        LinkedHashMap<String, KeyValuePairIndex> children = new LinkedHashMap<String, KeyValuePairIndex>();

        ValueIndex() {
        }

        @Override
        public String toDebugString(int depth) {

            StringBuilder builder = new StringBuilder(super.toDebugString(depth));

            String offset = debugOffset(depth);
            builder.append(offset).append("isJsonObject=").append(isJsonObject).append(";\n");
            builder.append(offset).append("parent.debugId=")
                    .append(parent == null ? "null" : parent.debugId).append(";\n");

            for (Map.Entry<String, KeyValuePairIndex> child : children.entrySet()) {
                builder.append(offset).append("child=\n");
                builder.append(child.getValue().toDebugString(depth + 2));
            }

            return builder.toString();
        }
    }
}

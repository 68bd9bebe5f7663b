/*
 * Maps user gender and payer profile between enums and the character or string the state configs
 * store, resolving back by scanning values() and falling to UNKNOWN for any unmatched input.
 */
package com.obrorio.android;

/**
 * User state values as the state configs store them.
 */
public class State {

    public enum Gender {
        MALE('m'),
        FEMALE('f'),
        UNKNOWN('u');

        private final char configChar;

        Gender(char configChar) {
            this.configChar = configChar;
        }

        public char getConfigChar() {
            return configChar;
        }

        public static Gender resolve(char c) {
            for (Gender g : values()) {
                if (g.configChar == c) return g;
            }
            return UNKNOWN;
        }
    }

    public enum PayerProfile {
        NON_PAYER("non_payer"),
        PAYER("payer"),
        UNKNOWN("unknown");

        private final String value;

        PayerProfile(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * A null v matches nothing and yields UNKNOWN, because equals is called on the stored
         * value, not on v.
         */
        public static PayerProfile resolveByValue(String v) {
            for (PayerProfile p : values()) {
                if (p.value.equals(v)) return p;
            }
            return UNKNOWN;
        }
    }
}

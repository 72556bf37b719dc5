/*
 * Tests strings against a character set: a BitSet answers for codes 0 to 127, and one flag answers
 * for every code of 128 and up. A Builder collects bits and the flag, and build() wraps them.
 * negate() and the copying Builder constructor clone the table, but build() hands over the
 * Builder's own BitSet, so later Builder edits to the table also change a matcher already built.
 * describe() renders the table as text.
 */
package com.c.a.a.charmatch;

import java.util.BitSet;

/**
 * Matches characters against a set of ASCII characters, with one flag deciding all non-ASCII characters.
 */
public final class CharMatcher {
    private final BitSet bits;
    private final boolean matchesNonAscii;

    public CharMatcher(BitSet bits, boolean matchesNonAscii) {
        this.bits = bits;
        this.matchesNonAscii = matchesNonAscii;
    }

    /**
     * Returns true if every character of the string is matched.
     */
    public final boolean matchesAllOf(String sequence) {
        // An empty string returns true. Each char is one UTF-16 unit, so both surrogates of a
        // supplementary character are judged by the non-ASCII flag.
        for (int index = 0; index < sequence.length(); index++) {
            char c = sequence.charAt(index);
            if (c >= 128) {
                if (!matchesNonAscii) {
                    return false;
                }
            } else if (!bits.get(c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a matcher that matches any character not matched by this matcher.
     */
    public final CharMatcher negate() {
        // Cloning leaves this matcher unchanged. flip covers only 0 to 127, so any bits above 127
        // stay as they were, and the non-ASCII side is inverted through the flag instead.
        BitSet obj = (BitSet) bits.clone();
        obj.flip(0, 128);

        return new CharMatcher(obj, !matchesNonAscii);
    }

    @Override
    public final String toString() {
        return describe(false);
    }

    /**
     * Lists each matched ASCII code in ascending order, each after a space, then closes with " ]";
     * the non-ASCII flag is not shown. Space, CR, LF and tab are written as names, and other
     * control codes (below 32, and 127) as their decimal code in brackets. For example, 'a', 'b'
     * and '\n' give "[ \n a b ]", with \n written as a backslash and n.
     */
    public final String describe(boolean skipControl) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');

        for (int i = 0; i < 128; i++) {
            boolean x = bits.get(i);

            if (x) {
                String charRepresentation = null;
                char c = (char) i;
                switch (c) {
                    case ' ':
                        charRepresentation = "<space>";
                        break;
                    case '\r':
                        charRepresentation = "\\r";
                        break;
                    case '\n':
                        charRepresentation = "\\n";
                        break;
                    case '\t':
                        charRepresentation = "\\t";
                        break;
                    default:

                        if (i < 32 || i == 127) {
                            if (!skipControl) {
                                charRepresentation = "(" + i + ")";
                            } else {
                                // The continue applies to the for loop, so it skips both the
                                // separating space and the character, and an omitted code leaves
                                // no gap.
                                continue;
                            }
                        }
                        break;
                }

                sb.append(' ');

                if (charRepresentation == null) {
                    sb.append(c);
                } else {
                    sb.append(charRepresentation);
                }
            }
        }

        sb.append(' ');
        sb.append(']');

        return sb.toString();
    }

    public static final class Builder {
        private final BitSet bits;
        private boolean matchesNonAscii;

        public Builder() {
            this.bits = new BitSet(128);
            this.matchesNonAscii = false;
        }

        public Builder(CharMatcher matcher) {
            // Clones the table so that edits made through this Builder don't reach the source
            // matcher.
            this.bits = (BitSet) matcher.bits.clone();
            this.matchesNonAscii = matcher.matchesNonAscii;
        }

        public Builder addAll() {
            this.bits.set(0, 128);
            this.matchesNonAscii = true;

            return this;
        }

        public Builder addRange(int startInclusive, int endInclusive) {
            // Both ends are included, so addRange(32, 126) sets 95 codes. The end is not capped at
            // 127, and bits above it are never read by matchesAllOf.
            this.bits.set(startInclusive, endInclusive + 1);
            return this;
        }

        public Builder addChars(String chars) {
            this.setChars(chars, true);
            return this;
        }

        public Builder addChar(char c) {
            this.bits.set(c);
            return this;
        }

        public Builder addPrintable() {
            return addRange(32, 126);
        }

        public Builder allowNonAscii() {
            this.matchesNonAscii = true;
            return this;
        }

        public Builder removeChars(String chars) {
            this.setChars(chars, false);
            return this;
        }

        public Builder removeChar(char c) {
            this.bits.set(c, false);
            return this;
        }

        public CharMatcher build() {
            return new CharMatcher(bits, matchesNonAscii);
        }

        /**
         * Sets or clears one bit per char, so duplicate chars are harmless. A char of 128 or more
         * only touches a bit that matching ignores, because non-ASCII characters are decided by
         * the flag alone.
         */
        private void setChars(String chars, boolean value) {
            for (int i = 0; i < chars.length(); i++) {
                char c = chars.charAt(i);
                this.bits.set(c, value);
            }
        }
    }
}

package app.text.edit;

/**
 * Static helpers over TextBuilder; each returns the builder's own result, or the builder itself.
 */
public final class CharSequenceBuilderKt {
    /**
     * Append CharSequence to the builder
     *
     * @param charSequence char sequence
     * @return builder
     */
    public static <T extends TextBuilder<T, S>, S extends CharSequence> T appendText(T builder, CharSequence charSequence) {
        return builder.appendSequence(charSequence);
    }

    /**
     * Append iterable of CharSequence to the builder
     *
     * @param charSequences iterable of CharSequence
     * @return builder
     */
    public static <T extends TextBuilder<T, S>, S extends CharSequence> T appendAll(T builder, Iterable<? extends CharSequence> charSequences) {
        return builder.addAll(charSequences);
    }

    /**
     * Append CharSequence if not null to the builder
     *
     * @param charSequence char sequence, may be null
     * @return builder
     */
    public static <T extends TextBuilder<T, S>, S extends CharSequence> T appendNullable(T builder, CharSequence charSequence) {
        // A null sequence is skipped and the builder comes back unchanged.
        if (charSequence != null) {
            return builder.append(charSequence, 0, charSequence.length());
        }
        return builder;
    }

    /**
     * Append each CharSequence from iterable to the builder
     *
     * @param iterable iterable of CharSequence
     * @return builder
     */
    public static <T extends TextBuilder<T, S>, S extends CharSequence> T appendEach(T builder, Iterable<? extends CharSequence> iterable) {
        // A null element throws NullPointerException at cs.length(); elements before it stay
        // appended.
        for (CharSequence cs : iterable) {
            builder.append(cs, 0, cs.length());
        }
        return builder;
    }

    /**
     * Append CharSequence to the builder and return it as appendable
     *
     * @return builder
     */
    public static <T extends TextBuilder<T, S>, S extends CharSequence> Appendable asAppendable(T builder, CharSequence charSequence) {
        // Same call as appendText, but typed as Appendable for APIs that expect one.
        return builder.appendSequence(charSequence);
    }

    /**
     * Tests if buffer is empty
     */
    public static <T extends TextBuilder<T, S>, S extends CharSequence> boolean isEmptyBuilder(T builder) {
        // Uses <= 0, so a negative length also counts as empty.
        return builder.length() <= 0;
    }

    /**
     * Tests if buffer is not empty
     */
    public static <T extends TextBuilder<T, S>, S extends CharSequence> boolean isNotEmptyBuilder(T builder) {
        return builder.length() > 0;
    }
}

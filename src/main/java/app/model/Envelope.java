/*
 * Holds an immutable message of a header, a list of items, a source and a label, whose getters
 * carry protobuf field tags 1 to 4. Instances are made through the nested builder: callers chain
 * setters and addItem calls, then build copies the collected items into a read-only list. toBytes
 * passes the finished envelope to m_2.a and returns its array.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.firebase.encoders.proto.Protobuf;

import v1.m_2;

/**
 * Immutable message made of a header, items, a source and a label.
 */
public final class Envelope {

    /**
     * Tags 1 to 4 fix each getter's field number for the protobuf encoder, so changing one alters
     * the encoded layout.
     */
    @Protobuf(tag = 1)
    public final Header getHeader() {
        return this.header;
    }

    @Protobuf(tag = 2)
    public final List<Item> getItems() {
        return this.items;
    }

    @Protobuf(tag = 3)
    public final Source getSource() {
        return this.source;
    }

    @Protobuf(tag = 4)
    public final String getLabel() {
        return this.label;
    }

    /**
     * Package-private, so outside code goes through the builder; the list is stored as passed, and
     * build passes a read-only copy.
     */
    Envelope(final Header header, final List<Item> items, final Source source, final String label) {

        this.header = header;
        this.items = items;
        this.source = source;
        this.label = label;
    }

    private final Header header;

    private final List<Item> items;

    private final Source source;

    private final String label;

    public static final class Builder {

        Builder() {
        }

        public final Envelope build() {
            // Items are copied and wrapped read-only, so neither callers of getItems nor later
            // addItem calls on this builder change the envelope's list.
            return new Envelope(this.header, Collections.unmodifiableList(new ArrayList<>(this.items)), this.source, this.label);
        }

        public final Builder setHeader(final Header header) {
            this.header = header;
            return this;
        }

        public final Builder addItem(final Item item) {
            this.items.add(item);
            return this;
        }

        public final Builder setSource(final Source source) {
            this.source = source;
            return this;
        }

        public final Builder setLabel(final String label) {
            this.label = label;
            return this;
        }

        private Header header = null;

        /**
         * Grows with each addItem call and keeps duplicates; building twice yields two separate
         * copies.
         */
        private List<Item> items = new ArrayList<>();
        private Source source = null;

        private String label = "";
    }

    public static Builder builder() {
        return new Builder();
    }

    public byte[] toBytes() {
        return m_2.a(this);
    }

    private static final Envelope EMPTY = Envelope.builder().build();
}

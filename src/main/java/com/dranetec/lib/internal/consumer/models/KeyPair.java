/*
 * Composite map key that pairs an id string with a MarkerModel.Type. equals and hashCode use both
 * fields and accept null in either.
 */
package com.dranetec.lib.internal.consumer.models;

import com.dranetec.lib.tracking.model.MarkerModel;

public class KeyPair {

    String mId;

    MarkerModel.Type type;

    public KeyPair(String mId, MarkerModel.Type type) {
        this.mId = mId;
        this.type = type;
    }

    /**
     * Leaves type null, so KeyPair("a") matches only other keys with id "a" and no type, never
     * KeyPair("a", someType).
     */
    public KeyPair(String mId) {
        this.mId = mId;
    }

    public String getId() {
        return mId;
    }

    public MarkerModel.Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyPair keyPair = (KeyPair) o;

        if (mId != null ? !mId.equals(keyPair.mId) : keyPair.mId != null) return false;
        // Type is compared with ==, which is enough for an enum and also makes two null types
        // equal.
        return type == keyPair.type;

    }

    @Override
    public int hashCode() {
        // For example, a null id with a null type gives 0; otherwise the result is 31 × idHash +
        // typeHash.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "KeyPair{" +
                "mId='" + mId + '\'' +
                ", type=" + type +
                '}';
    }
}

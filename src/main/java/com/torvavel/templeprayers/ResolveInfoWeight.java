/*
 * Pairs a ResolveInfo with a float weight so a list of resolvers can be sorted by weight. Equality
 * and hash are based only on the weight, so two entries with equal weights compare equal whatever
 * their ResolveInfo.
 */
package com.torvavel.templeprayers;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWeight implements Comparable<Object> {
    final ResolverList resolverList;
    public final ResolveInfo resolveInfo;
    public float weight;

    public ResolveInfoWeight(ResolverList list, ResolveInfo ri) {
        this.resolverList = list;
        this.resolveInfo = ri;
    }

    @Override
    public final int compareTo(Object another) {
        ResolveInfoWeight ri = (ResolveInfoWeight) another;
        // For non-negative floats, the int bit pattern grows with the value, so subtracting this
        // entry's bits from the other's puts higher weights first. For example, 2.0 sorts before
        // 1.0.
        return Float.floatToIntBits(ri.weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        return Float.floatToIntBits(this.weight) == Float.floatToIntBits(((ResolveInfoWeight) o).weight);
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the exact binary value of the float. For example, 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}

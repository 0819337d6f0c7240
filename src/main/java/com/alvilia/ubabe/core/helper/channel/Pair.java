/*
 * Immutable two-value holder built only through of(). Its equality compares both members by value
 * and treats two null members as equal.
 */
package com.alvilia.ubabe.core.helper.channel;

/**
 * 简单的Pair类，用于定义 a,b 两个变量
 *
 */
final class Pair<A, B> {
    private final A first;
    private final B second;


    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<>(a, b);
    }

    public B second() {
        return this.second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // The classes must match exactly, so no instance of another class equals a Pair even if it
        // holds the same members.
        if (getClass() != obj.getClass()) {
            return false;
        }

        Pair<?, ?> other = (Pair<?, ?>) obj;
        if (this.first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!this.first.equals(other.first)) {
            return false;
        }

        if (this.second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!this.second.equals(other.second)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 0x1f;
        int result = 1;
        // Uses the usual multiply-by-31 mix, with null counted as 0. For example, member hashes 2
        // and 3 give 2 + 31 = 33, then 3 + 31·33 = 1026.
        result = ((this.first == null) ? 0 : this.first.hashCode()) + prime * result;
        result = ((this.second == null) ? 0 : this.second.hashCode()) + prime * result;
        return result;
    }

    public A first() {
        return first;
    }
}

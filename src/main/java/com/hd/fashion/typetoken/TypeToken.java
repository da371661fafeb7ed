/*
 * Captures a complete generic Java type at runtime so code can refer to types such as a
 * parameterized list. The type is read either from the type argument of an anonymous subclass or
 * from a Type passed in. Either way it is canonicalized with Gson's internal helpers, and its raw
 * class and hash are computed once. Equality, hashing and text form all follow the canonical type.
 */
package com.hd.fashion.typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
   final Type type;
   final Class<? super T> rawType;
   final int hash;

    /**
     * Meant to be called by an anonymous subclass, for example new TypeToken<List<String>>(){}, so
     * T can be read from that subclass's generic superclass.
     */
    protected TypeToken() {
        this.type = getSuperclassTypeArgument(this.getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    TypeToken(Type type) {
        // Rejects a null type, then canonicalizes it so equal types compare equal whatever Type
        // implementation produced them.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    static Type getSuperclassTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            // Reached when the subclass names no type argument, because getGenericSuperclass then
            // returns a plain Class instead of a ParameterizedType.
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // Takes the first and only type argument, T.
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares the canonical types, so two tokens built in different ways for the same type
        // are equal.
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }


    public static TypeToken<?> get(Type type) {
        return new TypeToken<>(type);
    }

    public static <T> TypeToken<T> get(Class<T> type) {
        return new TypeToken<>(type);
    }
}

/*
 * Stand-in for the Paper API (the host, which is not rebuilt): the types a persistent data container stores.
 */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    record PrimitivePersistentDataType<T>(Class<T> getComplexType) implements PersistentDataType<T, T> {

        @Override
        public Class<T> getPrimitiveType() { return getComplexType; }
    }
}

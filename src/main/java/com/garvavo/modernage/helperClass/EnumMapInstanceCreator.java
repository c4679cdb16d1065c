package com.garvavo.modernage.helperClass;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.EnumMap;

/**
 * Lets Gson create the EnumMap it reads (it cannot construct one without the key class).
 */
public class EnumMapInstanceCreator<K extends Enum<K>, V> implements InstanceCreator<EnumMap<K, V>> {

    private final Class<K> keyClass;

    public EnumMapInstanceCreator(Class<K> keyClass) {
        this.keyClass = keyClass;
    }

    @Override
    public EnumMap<K, V> createInstance(Type type) {
        return new EnumMap<>(keyClass);
    }
}

/*
 * Wraps HashMap so that each Map method taking Object is final and forwards String keys and List
 * values to a named method that calls the HashMap version. Other key or value types give false or
 * null. For a String key, get never yields null: it hands back a new empty list that is not
 * stored. That is why hasItems, containsItem and getFirstItem can chain on get, with getFirstItem
 * giving "" for a missing or empty list.
 */
package com.belveren.enotes.compat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap of YAML keys to their lists of values.
 */
public final class YamlMap extends HashMap<String, List<String>>{
    public YamlMap(Map<String, ? extends List<String>> value) {
        super(value);
    }

    public boolean hasKey(String key) {
        return super.containsKey(key);
    }
    public final boolean containsItem(String key, String item) {
        return containsKey(key)&&(get(key).contains(item));
    }
    @Override
    public final boolean containsKey(Object key) {
        // A null or non-String key is reported absent, even if the copied map holds a null key.
        if (key instanceof String)
            return hasKey((String)key);
        else
            return false;
    }

    public boolean containsValueList(List<String> value) {
        return super.containsValue(value);
    }
    
    @Override
    public final boolean containsValue(Object value) {
        if (value instanceof List<?>)
            return containsValueList((List<String>) value);
        else
            return false;
    }

    public final boolean hasItems(String key) {
        return containsKey(key)&&(!get(key).isEmpty());
    }

    @Override
    public final Set<Entry<String, List<String>>> entrySet() {return entryView();}

    public Set<Entry<String, List<String>>> entryView() {
        return super.entrySet();
    }

    /**
     * The list stored under the key, or a new empty list if there is none.
     */
    public List<String> getList(String key) {
        // super.get is needed here because this.get is overridden to call getList, which would
        // otherwise recurse.
        List<String> ret = super.get(key);
        if (ret == null) {
            // The new list is not put into the map, so adding to it leaves the map unchanged.
            ret = new ArrayList<>();
        }
        return ret;
    }

    @Override
    public final List<String> get(Object o) {
        if (o instanceof String) {
            return getList((String) o);
        } else return null;
    }

    public final String getFirstItem(String key) {
        return hasItems(key)?get(key).get(0):"";
    }

    public List<String> getListOrDefault(String key, List<String> list) {
        return super.getOrDefault(key, list);
    }

    @Override
    public final List<String> getOrDefault(Object k, List<String> v) {
        // Unlike containsKey, a null key is passed on, so a value stored under null can still be
        // found here.
        return ((k == null) || (k instanceof String)) ? getListOrDefault((String) k, v) : v;
    }

    @Override
    public final Set<String> keySet() { return keyView(); }

    public Set<String> keyView() {
        return super.keySet();
    }

    @Override
    public final int size() { return count(); }

    public int count() {
        return super.size();
    }

    @Override
    public final Collection<List<String>> values() { return valueView(); }

    public Collection<List<String>> valueView() {
        return super.values();
    }

    public List<String> removeList(String key) {
        return super.remove(key);
    }

    @Override
    public final List<String> remove(Object key) {
            if (key instanceof String)
                return removeList((String) key);
            else return null;
    }

    public boolean removeIfEqual(String key, List<String> value) {
        return super.remove(key, value);
    }

    @Override
    public final boolean remove(Object key, Object value) {
        if (((key == null) || (key instanceof String))&&((value == null) || (value instanceof List<?>)))
            return removeIfEqual((String)key, (List<String>) value);
        else return false;
    }

    public final void putSingle(String key, String value) {
       // The stored list has exactly one item and, being a singletonList, rejects add or set, so
       // later edits must replace it with put.
       put(key, java.util.Collections.singletonList(value));
    }
}

/*
 * Holds two values of any types in final references that are fixed at construction.
 */
package cn.sh.ideal.util;

/**
 * 一对值：HTTPConnector 返回的响应码与内容
 */
public class KeyValuePair<K, V> {

	private final K key;
	private final V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}

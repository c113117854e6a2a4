/*
 * A Serializable pair of two public strings, key and value.
 */
package com.qualatec.common;

import java.io.Serializable;

/**
 * 键值对
 */
public final class KeyValue implements Serializable {

	private static final long serialVersionUID = 6653528705732531891L;
	public String key; 
	public String value;
}

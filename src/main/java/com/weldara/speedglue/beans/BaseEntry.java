/*
 * Empty serializable base type with a fixed serial version number.
 */
package com.weldara.speedglue.beans;

import java.io.Serializable;

public class BaseEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	public BaseEntry() {
	}
}

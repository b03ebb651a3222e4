/*
 * Declares no fields, so an instance serializes with no data of its own.
 */
package com.talrolio.data;

import java.io.Serializable;

public class BusinessDetailfacilities implements Serializable {
	private static final long serialVersionUID = 1L;
}

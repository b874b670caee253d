/*
 * An empty Serializable type whose serialVersionUID is pinned to 1.
 */
package com.zalratec.books.talrarel.model;

import java.io.Serializable;

public class Data implements Serializable {

	private static final long serialVersionUID = 1L;
}

/*
 * A plain holder of two public strings, an id and a title, with no behaviour.
 */
package com.obnetia.juer.view;

public class PagerTitle {
	public String id;
	public String title;
}

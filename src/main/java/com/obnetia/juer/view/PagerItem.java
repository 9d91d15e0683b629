/*
 * A plain holder of three public strings, title, content and time, with no behaviour.
 */
package com.obnetia.juer.view;

public class PagerItem {
	public String title;
	public String content;
	public String time;
}

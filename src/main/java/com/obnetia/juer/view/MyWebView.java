/*
 * An empty class with no fields or methods.
 */
package com.obnetia.juer.view;

public class MyWebView {
}

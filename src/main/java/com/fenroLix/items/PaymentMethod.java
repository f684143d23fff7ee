/*
 * Serializable so Pay can receive it as an intent extra; the fixed serialVersionUID keeps the
 * serialized form matching across builds.
 */
package com.fenroLix.items;

import java.io.Serializable;

/**
 * A way to pay a service; url is the page that takes the payment.
 */
public class PaymentMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name = "";
	public String url = "";
	public String class_name = "";
}

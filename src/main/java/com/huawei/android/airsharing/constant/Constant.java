/*
 * Holds one shared key string and cannot be instantiated.
 */
package com.huawei.android.airsharing.constant;

public final class Constant {

	public static final String EXTRA_STR_SERVER_TYPE = "EXTRA_STR_SERVER_TYPE";

	private Constant() {

	}

}

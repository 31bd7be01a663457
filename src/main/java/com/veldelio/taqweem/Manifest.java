/*
 * Holds one constant: the app's permission name ending in C2D_MESSAGE.
 */
package com.veldelio.taqweem;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE = "com.veldelio.taqweem.permission.C2D_MESSAGE";
	}
}

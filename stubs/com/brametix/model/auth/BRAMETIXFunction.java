/*
 * Stand-in for the licence service's function list, which is not part of this program: the
 * functions whose use the licence decides.
 */
package com.brametix.model.auth;

public enum BRAMETIXFunction {
	VideoCut
}

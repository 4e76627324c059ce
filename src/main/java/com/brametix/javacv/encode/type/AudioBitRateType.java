/*
 * Audio bitrates whose text, e.g. "128k", is the -b:a value; toString gives that text too, not
 * B128.
 */
package com.brametix.javacv.encode.type;

public enum AudioBitRateType {
	B96("96k"), B128("128k"), B192("192k"), B256("256k"), B320("320k");

	// -b:a 값
	final String name;

	AudioBitRateType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}

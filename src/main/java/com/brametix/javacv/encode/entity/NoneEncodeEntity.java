package com.brametix.javacv.encode.entity;

import com.brametix.javacv.encode.type.EncodeType;

/**
 * No encoding: the cuts are stream copies of the source.
 */
public class NoneEncodeEntity extends AEncodeEntity {

	/**
	 * The same value as GifEncodeEntity.
	 */
	@Override
	public EncodeType getEncodeType() {
		return EncodeType.None;
	}
}

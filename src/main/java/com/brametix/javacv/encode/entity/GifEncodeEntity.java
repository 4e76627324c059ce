package com.brametix.javacv.encode.entity;

import com.brametix.javacv.encode.type.EncodeType;

/**
 * GIF settings; there is no GIF encode type, so it reports None as GifEncodeComp does.
 */
public class GifEncodeEntity extends AEncodeEntity {

	/**
	 * The same value as NoneEncodeEntity; only the class tells them apart.
	 */
	@Override
	public EncodeType getEncodeType() {
		return EncodeType.None;
	}
}

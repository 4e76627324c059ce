/*
 * Contract for a format panel: build its widgets, name its encode type, and produce an entity.
 */
package com.brametix.encode.comp;

import com.brametix.javacv.encode.entity.AEncodeEntity;
import com.brametix.javacv.encode.type.EncodeType;

public interface IEncodeComp {
	
	public EncodeType getEncodeType();

	public AEncodeEntity getEncodeEntity();

	public void createContents();

}

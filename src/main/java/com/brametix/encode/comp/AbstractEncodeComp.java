/*
 * Base SWT composite for one output format's settings panel, keeping the IVideoCutMerge viewer
 * that a subclass can query for the source media.
 */
package com.brametix.encode.comp;

import com.brametix.encode.dialog.IVideoCutMerge;
import com.brametix.javacv.encode.entity.AEncodeEntity;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractEncodeComp<T extends AEncodeEntity> extends Composite implements IEncodeComp {

	IVideoCutMerge encodeViewer;

	AbstractEncodeComp(IVideoCutMerge encodeViewer, Composite parent, int style) {
		super(parent, style);
		this.encodeViewer = encodeViewer;
	}

}

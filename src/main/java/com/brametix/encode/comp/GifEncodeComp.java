/*
 * Settings panel for GIF output that has no controls of its own. createContents only makes the
 * panel fill its parent with a single-column grid. getEncodeEntity reads nothing from the UI and
 * returns a new GifEncodeEntity on each call.
 */
package com.brametix.encode.comp;

import com.brametix.encode.dialog.IVideoCutMerge;
import com.brametix.javacv.encode.entity.AEncodeEntity;
import com.brametix.javacv.encode.entity.GifEncodeEntity;
import com.brametix.javacv.encode.type.EncodeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class GifEncodeComp extends AbstractEncodeComp<GifEncodeEntity> {
	 
	public GifEncodeComp(IVideoCutMerge encodeViewer, Composite parent, int style) {
		super(encodeViewer, parent, style);
	}

	
	@Override
	public EncodeType getEncodeType() {
		return EncodeType.None;
	}




	@Override
	public AEncodeEntity getEncodeEntity() {
		// Nothing is taken from widgets, so every caller gets a separate entity holding only its
		// default values.
		return new GifEncodeEntity();
	}




	@Override
	public void createContents() {
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.setLayout(new GridLayout(1, false));
		
	
	}

}

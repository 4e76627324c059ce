/*
 * Supplies the no-encoding option panel, which fills itself with an embedded browser that shows an
 * HTML summary of stream-copy mode and of the loaded media. The summary is built from the viewer's
 * media map: it collects each distinct video codec, frame size, frame rate, sample rate and
 * channel count. When the file count is not one, it also shows the viewer's canStreamCopy verdict.
 * The panel reports EncodeType.None and returns a NoneEncodeEntity for the job.
 */
package com.brametix.encode.comp;

import com.brametix.encode.dialog.IVideoCutMerge;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.javacv.encode.entity.AEncodeEntity;
import com.brametix.javacv.encode.entity.NoneEncodeEntity;
import com.brametix.javacv.encode.type.EncodeType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * @Brief 고속모드는 인코딩을 진행하지 않는 None Encoding 이다.
 */
public class NoneEncodeComp extends AbstractEncodeComp<NoneEncodeEntity>{
	
	Browser browser;
	
	public NoneEncodeComp(IVideoCutMerge encodeViewer, Composite parent, int style) {
		super(encodeViewer, parent, style);
	}
	
	@Override
	public void createContents() {
		// Fills the parent's grid cell in both directions and uses a single column, so the browser
		// below takes up the whole panel.
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.setLayout(new GridLayout(1, false));
		Browser browser = new Browser(this, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The HTML is produced once, here, so it shows the media map as it stood when the contents
		// were created.
		browser.setText(getVideoDetailInfo());
	}

	private String getVideoDetailInfo() {
		// Static header: dark-theme styles, the classes used further down (title2, spec,
		// specvalue, keyword), a fixed explanation of stream copy, and the heading for the codec
		// table.
		String topHtml = "<html>\n"
				+ "<style>\n"
				+ "body {\n"
				+ "	font-size: 12px;\n"
				+ "	font-family: verdana, tahoma, '돋움', dotum, sans-serif, \"Apple Color Emoji\",\"Segoe UI Emoji\",\"Segoe UI Symbol\",\"Noto Color Emoji\";\n"
				+ "	color: #ccc;\n"
				+ "	background-color:#000;\n"
				+ "}\n"
				+ "\n"
				+ "strong {\n"
				+ "	font-weight: bold;\n"
				+ "	color: #fff;\n"
				+ "}\n"
				+ "\n"
				+ ".title {\n"
				+ "	font-weight: bold;\n"
				+ "	color: #fff;\n"
				+ "	text-shadow: rgba(255, 255, 255, 0.85) 0 0 3px\n"
				+ "}\n"
				+ "\n"
				+ ".title2 {\n"
				+ "	font-weight: bold;\n"
				+ "	color: #9999ff;\n"
				+ "	text-shadow: rgba(255, 255, 0, 0.85) 0 0 3px\n"
				+ "}\n"
				+ "\n"
				+ "table{ border-collapse : collapse; }  /*이중선 제거*/\n"
				+ "\n"
				+ "td {\n"
				+ "	font-weight: bold;\n"
				+ "	font-size: 12px;\n"
				+ "	height: 24px;\n"
				+ "}\n"
				+ "\n"
				+ ".spec {\n"
				+ " 	width: 100px;\n"
				+ " 	text-align: right;\n"
				+ " 	padding:0 5px 0 0;\n"
				+ "}\n"
				+ "\n"
				+ ".specvalue {\n"
				+ " 	text-align: left;\n"
				+ " 	padding:0 0 0 5px;\n"
				+ "}\n"
				+ "\n"
				+ ".keyword{\n"
				+ "	font-weight: bold;\n"
				+ "	color: #ffff00;\n"
				+ "}\n"
				+ "</style>\n"
				+ "<body>\n"
				+ "<span class=\"title2\">스트림 복사 - [잘라내기 / 영상 병합]</span>\n"
				+ "<div>\n"
				+ "	<strong>잘래내기 할 경우</strong>는, 원본에서 그대로 무손실로 빠르게 잘라냅니다<br><br>\n"
				+ "	<strong>파일 병합을 수행하는 경우</strong>에는 <br>\n"
				+ "	하나의 영상에서 잘라낸 파일이나, 같은 부류의 영상은 병합에 문제가 없지만, 그 이외의 경우는 코텍이 같아도 병합에 문제가 생길수 있습니다.<br><br>\n"
				+ "	스트림 복사(Direct Stream Copy)는 인코딩없이 무손실 그대로 복사하는 기능입니다.<br/><br/>\n"
				+ "</div>\n"
				+ "<span class=\"title2\">[현재 파일(들)의 코덱 정보]</span>\n";
				
		String bodyHtml = "";
		
		// Each list keeps distinct values in the order they are first seen, with contains as the
		// duplicate check. For example, three files with frame sizes A, B, A give [A, B].
		List<String> vCodecList = new ArrayList<String>();
		List<String> screenSizeList = new ArrayList<String>();
		List<Integer> fpsList = new ArrayList<Integer>();
		List<String> aCodecList = new ArrayList<String>();
		List<Integer> aChannelList = new ArrayList<Integer>();
		List<Integer> sampleList = new ArrayList<Integer>();
		// The iteration order, and therefore the order of values in the table, follows the map
		// that getMediaIdMap returns.
		for(VideoInfoEntity entity : encodeViewer.getMediaIdMap().values()) {
			if(!vCodecList.contains(entity.getV_c_n())) {
				vCodecList.add(entity.getV_c_n());
			}
			if(!screenSizeList.contains(entity.getScreenSize())) {
				screenSizeList.add(entity.getScreenSize());
			}
			if(!fpsList.contains(entity.getF_r())) {
				fpsList.add(entity.getF_r());
			}
			if(!aCodecList.contains(entity.getA_c_n())) {
				aCodecList.add(entity.getA_c_n());
			}
			if(!sampleList.contains(entity.getS_r())) {
				sampleList.add(entity.getS_r());
			}
			if(!aChannelList.contains(entity.getA_ch())) {
				aChannelList.add(entity.getA_ch());
			}
		}
		
		
		// With exactly one file, the fast-mode note is shown without asking canStreamCopy. Any
		// other count, zero included, shows the count plus a green line when canStreamCopy is true
		// or a pink line when it is false.
		final int fileNo = encodeViewer.getMediaIdMap().size();
		if(fileNo == 1) {
			bodyHtml += "<b>(분할/합치기 <span class=keyword>고속 모드</span> 사용 가능)</b><br/>";
		}
		else {
			bodyHtml += "<b>(" + fileNo + " 개의 파일이 작업대상)</b><br/>";
			if(encodeViewer.canStreamCopy()) {
				bodyHtml += "<b><font color='#00ff00'>코덱이 일치하므로, <span class=keyword>고속 모드</span> 사용 가능</font></b><br/>";
			}
			else {
				bodyHtml += "<b><font color='pink'>코덱이 불일치하므로, <span class=keyword>병합시 고속 모드</span> 사용 불가</font></b><br/>";
			}
		}
		
		
		bodyHtml += "<br>";
		// Each row renders a list through List.toString, so two codecs appear as [h264, hevc] and
		// a single value still appears in brackets.
		bodyHtml += "<table width=100% border =\"1\" bgcolor=#111111 bordercolor=\"grey\" cellspacing=\"5\">";
		bodyHtml += "<tr><td class='spec'>비디오 코덱</td><td class='specvalue'>" + vCodecList.toString() + "</td></tr>";
		bodyHtml += "<tr><td class='spec'>영상 크기</td><td class='specvalue'>" + screenSizeList.toString() + "</td></tr>";
		bodyHtml += "<tr><td class='spec'>FPS</td><td class='specvalue'>" + fpsList.toString() + "</td></tr>";
		bodyHtml += "<tr><td class='spec'>샘플 레이트</td><td class='specvalue'>" + sampleList.toString() + "</td></tr>";
		bodyHtml += "<tr><td class='spec'>오디오 채널수</td><td class='specvalue'>" + aChannelList.toString() + "</td></tr>";
		bodyHtml += "</table>";
		bodyHtml = "<div>" + bodyHtml + "</div>";
		
		String endHtml = "</body></html>";
		return topHtml+bodyHtml+endHtml;
	}

	@Override
	public EncodeType getEncodeType() {
		return EncodeType.None;
	}
	
	@Override
	public AEncodeEntity getEncodeEntity() {
		// Builds a new NoneEncodeEntity on every call, so callers never share one instance.
		return new NoneEncodeEntity();
	}
	
}

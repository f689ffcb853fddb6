/*
 * Collects pictures from a reply. Each picture start appends an empty Picture, and each image end
 * sets the image of the last one added. Image elements before any picture are skipped.
 */
package mobile.xml.parse;

import java.util.ArrayList;
import java.util.List;

import mobile.model.Picture;

/**
 * 相册的图片列表：&lt;picture&gt;&lt;image/&gt;&lt;/picture&gt;
 */
public class PictureContentHandler extends StatusContentHandler {
	private List<Picture> pictures = new ArrayList<Picture>();

	@Override
	protected void startItem(String name) {
		if ("picture".equals(name)) {
			pictures.add(new Picture());
		}
	}

	@Override
	protected void endItem(String name, String value) {
		if ("image".equals(name) && !pictures.isEmpty()) {
			pictures.get(pictures.size() - 1).setImage(value);
		}
	}

	public List<Picture> getPictures() {
		return pictures;
	}
}

/*
 * Holds the image URL of one picture entry, set by PictureContentHandler.
 */
package mobile.model;

/**
 * 相册中的一张图片
 */
public class Picture {
	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}

/*
 * Holds one album parsed by AlbumContentHandler: its cid, name and image, each kept as the trimmed
 * element text.
 */
package mobile.model;

/**
 * 相册
 */
public class Album {
	private String cid;
	private String name;
	private String image;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}

/*
 * Collects albums from a reply. Each album start appends a new Album, and each cid, name or image
 * element that ends later fills the latest one. Such elements met before the first album are
 * ignored.
 */
package mobile.xml.parse;

import java.util.ArrayList;
import java.util.List;

import mobile.model.Album;

/**
 * 相册列表：&lt;album&gt;&lt;cid/&gt;&lt;name/&gt;&lt;image/&gt;&lt;/album&gt;
 */
public class AlbumContentHandler extends StatusContentHandler {
	private List<Album> albums = new ArrayList<Album>();
	private Album album;

	@Override
	protected void startItem(String name) {
		if ("album".equals(name)) {
			album = new Album();
			albums.add(album);
		}
	}

	@Override
	protected void endItem(String name, String value) {
		if (album == null) {
			return;
		}
		if ("cid".equals(name)) {
			album.setCid(value);
		} else if ("name".equals(name)) {
			album.setName(value);
		} else if ("image".equals(name)) {
			album.setImage(value);
		}
	}

	public List<Album> getAlbums() {
		return albums;
	}
}

/*
 * Plain holder for one app entry filled by AppConfigContentHandler. Every field keeps the
 * element's trimmed text, so version and points are strings. Any element missing from the reply
 * leaves its field null. url is what DownloadService fetches, and image is what AsyncLoadImage
 * loads.
 */
package mobile.model;

/**
 * 应用信息：本应用的最新版本，或积分墙、推荐列表中的一个应用
 */
public class AppConfig {
	private String name;
	private String version;
	private String url;
	private String image;
	private String description;
	private String points;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}
}

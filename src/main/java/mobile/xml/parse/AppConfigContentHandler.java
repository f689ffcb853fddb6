/*
 * Collects app entries from a reply into AppConfig objects. Each app start appends one, and the
 * name, version, url, image, description and points elements that end afterwards fill the latest.
 * getConfig returns the first app or null, and getApps returns the whole list in document order.
 */
package mobile.xml.parse;

import java.util.ArrayList;
import java.util.List;

import mobile.model.AppConfig;

/**
 * 应用信息：&lt;app&gt;&lt;name/&gt;&lt;version/&gt;&lt;url/&gt;&lt;image/&gt;&lt;description/&gt;&lt;points/&gt;&lt;/app&gt;，
 * 配置取第一个，积分墙与推荐取全部；积分墙另有用户积分&lt;integral/&gt;
 */
public class AppConfigContentHandler extends StatusContentHandler {
	private List<AppConfig> apps = new ArrayList<AppConfig>();
	private AppConfig app;
	public String integral;

	@Override
	protected void startItem(String name) {
		if ("app".equals(name)) {
			app = new AppConfig();
			apps.add(app);
		}
	}

	@Override
	protected void endItem(String name, String value) {
		// integral is tested before the app null check, so the balance is kept even when it comes
		// before any app or the reply lists no apps.
		if ("integral".equals(name)) {
			integral = value;
		} else if (app == null) {
			return;
		} else if ("name".equals(name)) {
			app.setName(value);
		} else if ("version".equals(name)) {
			app.setVersion(value);
		} else if ("url".equals(name)) {
			app.setUrl(value);
		} else if ("image".equals(name)) {
			app.setImage(value);
		} else if ("description".equals(name)) {
			app.setDescription(value);
		} else if ("points".equals(name)) {
			app.setPoints(value);
		}
	}

	public AppConfig getConfig() {
		return apps.isEmpty() ? null : apps.get(0);
	}

	public List<AppConfig> getApps() {
		return apps;
	}
}

// Stand-in for the JAnalytics statistics SDK: a page-browse event (id, name, type, duration), kept as given.
package cn.jiguang.analytics.android.api;

public class BrowseEvent {

	private final String browseId;
	private final String browseName;
	private final String browseType;
	private final float browseDuration;

	public BrowseEvent(String browseId, String browseName, String browseType, float browseDuration) {
		this.browseId = browseId;
		this.browseName = browseName;
		this.browseType = browseType;
		this.browseDuration = browseDuration;
	}

	public String getBrowseId() {
		return browseId;
	}

	public String getBrowseName() {
		return browseName;
	}

	public String getBrowseType() {
		return browseType;
	}

	public float getBrowseDuration() {
		return browseDuration;
	}
}

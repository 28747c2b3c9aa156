/*
 * Downloads server details for one location and, when needed, for its parent city, then merges
 * them into the shared LocationInfoCollection and LandscapeInfoCollection and queues a save.
 * doInit builds the URL and adds the primary JSON download, whose finish callback checks the "l"
 * node and decides whether the cached city record is missing or stale before starting a second
 * download. Both paths end in onDownloadFinish, which updates or creates the LocationInfo, may
 * hand the landscape id to the city, registers landscapes, applies changes and adds a
 * LocationInfoSaveTask. myPrimaryLocationNode carries the primary result from the first step to
 * the last.
 */
package yo.lib.model.location;

import android.net.Uri;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rs.lib.event.Event;
import rs.lib.json.JsonUtil;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.util.RsUtil;
import rs.lib.util.CacheBuster;

import yo.lib.model.server.LandscapeServer;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LocalLandscapeInfo;
import rs.lib.task.CompositeTask;
import rs.lib.event.EventListener;
import rs.lib.json.JsonDownloadTask;
import com.crashlytics.android.Crashlytics;
import rs.lib.Logger;

public class LocationInfoDownloadTask extends CompositeTask {
	private final LocationManager myLocationManager;
	/**
	 * Copied into each child download when it is created, so it must be set before doInit runs.
	 */
	public boolean manual;
	private JSONObject myPrimaryLocationNode;
	private ServerLocationInfoRequest myRequest;
	private JsonDownloadTask myPrimaryTask;
	private JsonDownloadTask myCityTask;
	private LocationInfo myInfo;
	/**
	 * Read only in the diagnostic message of onDownloadFinish, to show whether the primary
	 * callback ever ran.
	 */
	private boolean myOnPrimaryTaskFinishCalled;

	@MainThread
	public LocationInfoDownloadTask(ServerLocationInfoRequest request, LocationManager locationManager) {
		super();
		// The constructor must run on the main thread; the assertion enforces this.
		RsUtil.assertMainThread();
		this.manual = false;
		setName("LocationInfoDownloadTask");
		myRequest = request;
		myLocationManager = locationManager;
		setLabel("Loading location details...");
	}

	@Override
	protected void doInit() {
		String url = createUrlRequest(myRequest);
		myPrimaryTask = new JsonDownloadTask(url);
		// The child download inherits this task's manual and retry settings at init time.
		myPrimaryTask.manual = manual;
		myPrimaryTask.userCanRetryAfterError = this.userCanRetryAfterError;
		myPrimaryTask.onFinishCallback = this.onPrimaryTaskFinish;
		add(myPrimaryTask);
	}

	private Task.FinishCallback onPrimaryTaskFinish = new Task.FinishCallback() {
		@Override
		public void onFinish(TaskEvent event) {
			JsonDownloadTask task = (JsonDownloadTask) event.getTask();
			myOnPrimaryTaskFinishCalled = true;
			if (task.isSuccess()) {
				if (task.getJson() == null) {
					// Records context before onPrimaryTaskSuccess rejects the null JSON with an
					// IllegalStateException.
					Crashlytics.setBool("task.isCancelled()", task.isCancelled());
					Crashlytics.setString("task.getUri()", task.getUrl());
					Crashlytics.logException(new IllegalStateException("task.getJson() is null, though task is success"));
				}
				onPrimaryTaskSuccess(task.getJson());
			}
		}
	};

	private void onPrimaryTaskSuccess(JSONObject json) {
		if (json == null) throw new IllegalStateException("json is null");
		// The location lives under "l"; a missing node or an id that does not normalize aborts
		// with an exception carrying the JSON.
		JSONObject locationNode = JsonUtil.getJson(json, "l", false);
		if (locationNode == null) throw new IllegalStateException("locationNode is null, json...\n" + json);
		if (LocationUtil.normalizeId(JsonUtil.getAttribute(locationNode, "id")) == null) {
			throw new IllegalStateException("id is null\nlocationNode...\n" + JsonUtil.formatJson(locationNode) + ", json...\n" + json);
		}

		myPrimaryLocationNode = locationNode;
		String cityServerId = JsonUtil.getAttribute(locationNode, "city");
		String cityDigest = JsonUtil.getAttribute(locationNode, "e_city_digest");
		// The city is downloaded when it is not cached, or when its cached digest differs from
		// "e_city_digest"; e.g. cached "a" against server "b" reloads it. A missing digest keeps
		// the cached city and logs an error.
		if (cityServerId != null) {
			LocationInfo cityInfo = LocationInfoCollection.geti().get(cityServerId);
			if (cityInfo == null) {
				loadCityInfo(cityServerId);
				return;
			}
			if (cityDigest != null) {
				boolean equal = RsUtil.equal(cityInfo.getServerInfo().getDigest(), cityDigest);
				if (!equal) {
					loadCityInfo(cityServerId);
					return;
				}
			}
			else
			{
				Logger.reportError("LocationInfoDownloadTask.onPrimaryTaskSuccess(), city digest missing", "myRequest=" + myRequest);
			}
		}

		// Null means no fresh city record; only the primary node is merged.
		onDownloadFinish(null);
	}

	private void loadCityInfo(String cityServerId) {

		// copy request
		ServerLocationInfoRequest cityRequest = new ServerLocationInfoRequest(cityServerId);
		// The city request carries the same background, force-update and client item options, so
		// its URL matches the primary one.
		cityRequest.setBackground(myRequest.isBackground());
		cityRequest.setForceUpdate(myRequest.isForceUpdate());
		cityRequest.clientItem = myRequest.clientItem;
		cityRequest.background = myRequest.background;

		String url = createUrlRequest(cityRequest);
		myCityTask = new JsonDownloadTask(url);
		myCityTask.manual = this.manual;
		myCityTask.userCanRetryAfterError = this.userCanRetryAfterError;
		// addOnce detaches the listener after the single finish event.
		myCityTask.onFinishSignal.addOnce(this.onCityTaskFinish);
		add(myCityTask);
		// Started explicitly here, unlike the primary task, which is only added in doInit.
		myCityTask.start();
	}

	private EventListener onCityTaskFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			JsonDownloadTask task = (JsonDownloadTask)((TaskEvent)event).getTask();
			// A cancelled city download cancels the whole task unless it is already cancelled; a
			// failed one merges nothing.
			if (task.isCancelled()) {
				if (!isCancelled()) LocationInfoDownloadTask.this.cancel();
				return;
			}
			if (task.isSuccess()) {
				JSONObject json = task.getJson();
				onCityTaskSuccess(json);
			}
		}
	};

	private void onCityTaskSuccess(JSONObject json) {
		// The city JSON becomes a new LocationInfo that is not stored yet; onDownloadFinish puts
		// it into the collection.
		JSONObject locationNode = JsonUtil.getJson(json, "l", false);
		if (locationNode == null) throw new IllegalStateException("locationNode is null, myCityTask.url=" + myCityTask.getUrl() + ", json...\n" + json);
		ServerLocationInfo serverInfo = new ServerLocationInfo(locationNode);
		LocationInfo info = new LocationInfo(serverInfo);
		onDownloadFinish(info);
	}

	private void onDownloadFinish(@Nullable LocationInfo cityInfo) {
		JSONObject node = myPrimaryLocationNode;
		if (node == null) {
			throw new IllegalStateException("myPrimaryLocationNode is null, request=" + myRequest + ", myOnPrimaryTaskFinishCalled=" + myOnPrimaryTaskFinishCalled + ", myPrimaryTask.isSuccess()=" + (myPrimaryTask != null ? myPrimaryTask.isSuccess() : "null"));
		}
		String id = LocationUtil.normalizeId(JsonUtil.getAttribute(node, "id"));
		if (id == null) {
			Logger.error("LocationInfoDownloadTask.doFinish(), node.id is null", "request=" + myRequest + ", node...\n" + JsonUtil.formatJson(myPrimaryLocationNode));
			return;
		}
		// An existing entry is updated in place, keeping its old landscape items for comparison
		// and marking the whole delta changed; otherwise a new entry is created and registered.
		myInfo = LocationInfoCollection.geti().get(id);
		ServerLocationInfo.LandscapeItem[] oldItems = null;
		if (myInfo != null) {
			ServerLocationInfo serverInfo = myInfo.getServerInfo();
			oldItems = serverInfo.getLandscapeItems();
			serverInfo.readServerNode(myPrimaryLocationNode);
			myInfo.requestDelta().all = true;
		}
		else
		{
			ServerLocationInfo serverInfo = new ServerLocationInfo(myPrimaryLocationNode);
			myInfo = new LocationInfo(serverInfo);
			LocationInfoCollection.geti().put(myInfo);
		}

		if (cityInfo != null) {
			String primaryGeoZone = myInfo.getLandscapeId();
			// The landscape id moves from the primary location to the city only when the city has
			// none; e.g. primary "x" and city null become city "x" and primary null.
			if (primaryGeoZone != null && cityInfo.getLandscapeId() == null) {
				cityInfo.setLandscapeId(primaryGeoZone);
				myInfo.setLandscapeId(null);
			}
			LocationInfoCollection.geti().put(cityInfo);
		}

		// Listeners are notified only when a landscape was added or marked for reload.
		boolean changed = updateLocationLandscapes(myInfo, oldItems);
		if (changed) LandscapeInfoCollection.geti().dispatchLocalInfoChange();

		myInfo.apply();

		LocationInfoCollection.geti().apply();

		List<LocationInfo> infos = new ArrayList<>();
		infos.add(myInfo);
		if (cityInfo != null) infos.add(cityInfo);
		// The save covers the primary location first, then the city when one was downloaded.
		add(new LocationInfoSaveTask(infos));
	}

	/**
	 * Adds new {@link LandscapeInfo} items to {@link LandscapeInfoCollection} and marks
	 * landscapes with a newer version for reload.
	 *
	 * @return true if a landscape has been added or marked for reload
	 */
	private boolean updateLocationLandscapes(LocationInfo info, ServerLocationInfo.LandscapeItem[] oldItems) {
		ServerLocationInfo.LandscapeItem[] items = info.getServerInfo().getLandscapeItems();
		if (items == null) return false;
		LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
		boolean landscapeAdded = false;
		String id;
		LocalLandscapeInfo localInfo;
		List<LandscapeInfo> landscapeInfos = new ArrayList<LandscapeInfo>();
		// indexOf matches by LandscapeItem equality. Without old items every item counts as
		// changed; an item absent from the old list does not; a matched item reloads only if its
		// version grew, e.g. 3 to 4.
		List<ServerLocationInfo.LandscapeItem> oldList = oldItems != null ? Arrays.asList(oldItems) : null;

		for (int i = 0; i < items.length; ++i) {
			ServerLocationInfo.LandscapeItem item = items[i];
			// The resolved photo landscape URL serves as both the collection key and the Uri.
			id = LandscapeServer.resolvePhotoLandscapeUrl(item.shortId);
			boolean contentChanged = false;
			if (oldList == null) {
				contentChanged = true;
			} else {
				int oldIndex = oldList.indexOf(item);
				if (oldIndex != -1) {
					ServerLocationInfo.LandscapeItem oldItem = oldItems[oldIndex];
					contentChanged = oldItem.version < item.version;
				}
			}
			LandscapeInfo landscapeInfo = collection.get(id);
			if (landscapeInfo == null) {
				landscapeInfo = new LandscapeInfo(Uri.parse(id));
				landscapeInfos.add(landscapeInfo);
				collection.put(landscapeInfo);
				localInfo = new LocalLandscapeInfo(id);
				localInfo.setNew(true);
				// A landscape new to the home location is marked not yet notified.
				if (myLocationManager.resolveHomeId().equals(info.getId())) localInfo.setNotified(false);
				landscapeInfo.setLocalInfo(localInfo);
				landscapeAdded = true;
			}
			else
			{
				localInfo = landscapeInfo.getLocalInfo();
				// An existing landscape without local info gets a fresh one, not flagged as new.
				if (localInfo == null) {
					localInfo = new LocalLandscapeInfo(id);
					landscapeInfo.setLocalInfo(localInfo);
				}
			}

			if (contentChanged) {
				localInfo.setReloadPending(true);
				// Reloads also count toward the return value, not only additions.
				landscapeAdded = true;
			}

		}

		return landscapeAdded;
	}

	private static String createUrlRequest(ServerLocationInfoRequest request) {
		StringBuilder builder = YoServer.geti().formatBaseUrlForWorldRequest();
		// Servers below version 2 need "detail=full" added to the query.
		if (YoServer.geti().version < 2) builder.append("&detail=full");

		// An id takes precedence over coordinates; with neither, only a warning is logged and the
		// URL names no location.
		if (request.getId() != null) {
			String id = Uri.encode(request.getId());
			builder.append("&id=");
			builder.append(id);
		} else if (request.haveCoordinates()) {
			builder.append("&lat=");
			builder.append(LocationManager.formatEarthCoordinate(request.getLatitude()));
			builder.append("&lon=");
			builder.append(LocationManager.formatEarthCoordinate(request.getLongitude()));
		} else {
			Logger.warn("poor ServerLocationInfoRequest");
		}

		if (request.isBackground()) {
			builder.append("&background");
		}

		if (request.isForceUpdate()) {
			// Force update appends a no_cache token from CacheBuster.
			String noCache = CacheBuster.getToken();
			builder.append("&no_cache=");
			builder.append(noCache);
		}

		if (request.background) {
			builder.append("&background");
		}

		if (request.clientItem != null) {
			builder.append("&citem="+request.clientItem);
		}

		return builder.toString();
	}

	/**
	 * Null until onDownloadFinish has merged the downloaded data.
	 */
	public LocationInfo getInfo() {
		return myInfo;
	}

	public ServerLocationInfoRequest getRequest() {
		return myRequest;
	}
}

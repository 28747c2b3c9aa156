/*
 * Builds landscape cards for a location's photo landscapes, deciding for each one whether it is
 * unlocked, new and has a manifest. setLocationInfo must be called before loadCards. loadCards
 * reads that location's server info and turns each landscape item into a card through createCards.
 * createCardForUrl builds a single, always-unlocked card for any landscape URL, independent of the
 * location.
 */
package yo.host.ui.landscape.card;

import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.lib.Logger;
import rs.lib.RsConfig;
import rs.lib.time.TimeUtil;

import yo.host.Host;
import yo.host.options.AppFlags;
import yo.host.options.AppSettings;
import yo.host.debugsettings.DebugSettings;
import yo.host.ui.landscape.LandscapeCard;
import yo.host.ui.landscape.LandscapeCardItem;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LocalLandscapeInfo;
import yo.lib.yogl.stage.landscape.photo.PhotoLandscape;

public class PhotoLandscapeCardController {

    private LocationInfo locationInfo;


    /**
     * Runs on a worker thread; the returned list keeps the server order of the landscape items.
     */
    @WorkerThread
    public List<LandscapeCard> loadCards() {
        ServerLocationInfo locationInfo = this.locationInfo.getServerInfo();
        ServerLocationInfo.LandscapeItem[] landscapeItems = locationInfo.getLandscapeItems();
        List<LandscapeCard> cards = new ArrayList<>();

        List<LandscapeCardItem> cardItems = createCards(landscapeItems);
        Map<String, LandscapeCard> cardsMap = new HashMap<>();
        for (LandscapeCard card : cardItems) {
            cardsMap.put(card.id, card);
        }
        cards.addAll(cardItems);
        return cards;
    }

    /**
     * A null item array yields an empty list. The resolved photo landscape URL serves as both the
     * card id and the landscapeId, and it is the key for the local LandscapeInfo lookup.
     */
    private List<LandscapeCardItem> createCards(ServerLocationInfo.LandscapeItem[] items) {
        ArrayList<LandscapeCardItem> result = new ArrayList<>();
        if (items == null) return result;
        Logger.log("PhotoLandscapeCardController", "init adapter: landscape %d", items.length);
        LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.geti();
        AppSettings appSettings = Host.geti().getModel().getAppSettings();
        boolean allLocked = DebugSettings.isLandscapesLockingDisabled();
        for(int i = 0; i < items.length; i++) {
            ServerLocationInfo.LandscapeItem item = items[i];
            String id = LandscapeServer.resolvePhotoLandscapeUrl(item.shortId);
            LandscapeCardItem cardEntry = new LandscapeCardItem(id);
            cardEntry.name = item.name;
            cardEntry.landscapeId = id;
            cardEntry.thumbnailUrl = LandscapeServer.resolvePhotoThumbnailUrl(item.shortId);

            LandscapeInfo info = landscapeInfoCollection.get(id);
            // Every server-listed card is marked available, whether or not local info exists.
            cardEntry.isAvailable = true;

            // The first item is always unlocked. Any other landscape with local info stays
            // unlocked for the remote-config number of days after its unlock timestamp; a zero
            // timestamp means it was never unlocked.
            if (i == 0 || RsConfig.unlockAll) {
                cardEntry.isUnlocked = true;
            }
            else if (info != null && info.getLocalInfo() != null) {
                LocalLandscapeInfo localInfo = info.getLocalInfo();
                long timeout = Host.geti().getRemoteConfig().getLong("landscape_unlock_timeout_days");
                long currentMillis = TimeUtil.getCurrentTime();
                long unlockTime = localInfo.getUnlockTimestamp();
                // timeout is a long, so the product is computed in long. For 3 days it is 3 * 24 *
                // 3,600,000 = 259,200,000 ms, and the card counts as unlocked while unlockTime
                // plus that is at least the current time.
                cardEntry.isUnlocked = (unlockTime != 0) && unlockTime + timeout * 24 * 3600_000 >= currentMillis;
                cardEntry.isNew = localInfo.isNew();
            }

            // Any of these flags unlocks every card, overriding the timestamp check. allLocked is
            // true when DebugSettings.isLandscapesLockingDisabled() is set.
            if (appSettings.isUnlimited() || appSettings.isLandscapesUnlocked() || allLocked || AppFlags.landscapesUnlocked) {
                cardEntry.isUnlocked = true;
            }

            if (info != null && info.hasManifest()) {
                cardEntry.hasManifest = true;
            }
            result.add(cardEntry);
        }
        return result;
    }

    /**
     * Name and hasManifest come from the manifest when one is known; otherwise the name is empty.
     * isAvailable only requires that the collection knows the URL.
     */
    public static LandscapeCard createCardForUrl(String url) {
        LandscapeCardItem cardItem = new LandscapeCardItem(url);
        LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.geti();
        LandscapeInfo info = landscapeInfoCollection.get(url);
        cardItem.name = (info!= null && info.getManifest() != null) ? info.getManifest().getName() : "";
        cardItem.hasManifest = (info!= null && info.getManifest() != null);
        cardItem.isAvailable = (info!= null);
        cardItem.landscapeId = url;
        cardItem.isUnlocked = true;
        cardItem.isNew = false;
        cardItem.thumbnailUrl = LandscapeServer.resolvePhotoThumbnailUrl(PhotoLandscape.parseShortId(url));
        return cardItem;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }
}

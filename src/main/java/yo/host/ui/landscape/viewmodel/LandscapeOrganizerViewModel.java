/*
 * Holds the landscape organizer screen's state and publishes each kind of change on its own
 * LiveData for the screen to observe. init() resolves the location id and current landscape id
 * from arguments or saved state. start() shows the top section and calls reload(), which builds
 * the category list on a worker task and posts it. User actions enter through the on...() methods:
 * they change the posted cards in place, post item or category events, and ask the screen to run
 * actions through ActionEvent codes. The screen hands results back through onActivityResult, which
 * for most codes ends in another reload(). myCheckedIds and the single myActionMode object
 * together hold the action mode's selection.
 */
package yo.host.ui.landscape.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rs.lib.Logger;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.task.WorkerTask;
import rs.lib.time.TimeUtil;
import rs.lib.util.FileUtil;

import yo.host.Host;
import yo.host.ui.landscape.LandscapeCard;
import yo.host.ui.landscape.LandscapeCardItem;
import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.card.PhotoLandscapeCardController;
import yo.host.ui.landscape.viewmodel.model.ActionEvent;
import yo.host.ui.landscape.viewmodel.model.ActionModeState;
import yo.host.ui.landscape.viewmodel.model.DialogState;
import yo.host.ui.landscape.viewmodel.model.PhotoImportRequest;
import yo.host.ui.landscape.viewmodel.model.ScrollPosition;
import yo.host.ui.landscape.viewmodel.model.ToastMessage;
import yo.host.ui.landscape.viewmodel.model.VisibilityState;
import yo.host.ui.landscape.viewmodel.model.event.CategoryStateEvent;
import yo.host.ui.landscape.viewmodel.model.event.ItemChangedEvent;
import yo.host.ui.landscape.viewmodel.model.event.ResultEvent;
import yo.host.ui.landscape.viewmodel.model.event.TopSectionVisibilityEvent;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.yogl.bundle.BundledLandscapes;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeManager;
import yo.lib.yogl.stage.landscape.LandscapeManifest;

/**
 * The landscape organizer's state: the categories of cards (bundled, the location's photo landscapes, the
 * user's own), the current landscape, the checked user landscapes of the action mode, unlocking, photo
 * import and the editor round trips.
 */
public class LandscapeOrganizerViewModel extends ViewModel {
    private static final String TAG = "LandscapeOrganizerViewModel";
    /**
     * Argument key; ARG_LANDSCAPE_ID also serves as the saved-state key written by
     * onSaveInstanceState.
     */
    public static final String ARG_LOCATION_ID = "locationId";
    public static final String ARG_LANDSCAPE_ID = "landscapeId";
    /**
     * Category ids; buildCategories copies them into each card's categoryId, and the click
     * handlers compare against them.
     */
    public static final String CATEGORY_NATIVE = "native";
    public static final String CATEGORY_PHOTO = "photo";
    public static final String CATEGORY_AUTHOR = "author";
    public static final String LINK_URL = "https://app.example/landscapes/create";
    private static final String STATE_CAMERA_URI = "cameraUri";

    private final MutableLiveData<VisibilityState> myProgressState = new MutableLiveData<>();
    private final MutableLiveData<TopSectionVisibilityEvent> myTopSectionState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> myCategoriesChanged = new MutableLiveData<>();
    private final MutableLiveData<List<LandscapeCategory>> myCategories = new MutableLiveData<>();
    private final MutableLiveData<ResultEvent> myResult = new MutableLiveData<>();
    private final MutableLiveData<ActionModeState> myActionModeState = new MutableLiveData<>();
    private final MutableLiveData<ItemChangedEvent> myItemChanged = new MutableLiveData<>();
    private final MutableLiveData<CategoryStateEvent> myCategoryStateChanged = new MutableLiveData<>();
    private final MutableLiveData<PhotoImportRequest> myPhotoImportRequest = new MutableLiveData<>();
    private final MutableLiveData<ActionEvent> myActionEvent = new MutableLiveData<>();
    private final MutableLiveData<ToastMessage> myToastMessage = new MutableLiveData<>();
    private final MutableLiveData<Integer> myScrollToCategory = new MutableLiveData<>();
    private final MutableLiveData<ScrollPosition> myScrollToItem = new MutableLiveData<>();
    private final MutableLiveData<Boolean> myRestoreButtonState = new MutableLiveData<>();
    private final MutableLiveData<DialogState> myUnlockDialogState = new MutableLiveData<>();
    private final MutableLiveData<VisibilityState> myRewardedVideoState = new MutableLiveData<>();
    private final MutableLiveData<DialogState> myConfirmDialogState = new MutableLiveData<>();

    /**
     * Only an application context is kept. It stays null until setContext(); buildCategories then
     * hides restore, and findRestorableFiles and getFileUri depend on it being set.
     */
    private Context myContext;
    private String myLocationId;
    private String myLandscapeId;
    private boolean myIsStarted;
    /**
     * Set by start() so that only the first onThumbnailLoaderEvent() scrolls to the current card.
     */
    private boolean myIsItemScrollPending;
    // One instance, mutated and re-posted; the action bar's menu reads the current value.
    private final ActionModeState myActionMode = new ActionModeState();
    /**
     * Insertion order is kept, so iterator().next() in onEditClick and onPropertiesClick returns
     * the earliest still-checked id.
     */
    private final Set<String> myCheckedIds = new LinkedHashSet<>();
    /**
     * Holds the locked card between the unlock dialog and onRewardedVideoFinished().
     */
    private LandscapeCardItem myPendingUnlockCard;
    /**
     * Output uri of a running camera capture; it is kept in saved state so a recreated screen can
     * still find the photo.
     */
    private Uri myCameraUri;

    public void setContext(Context context) {
        myContext = context.getApplicationContext();
    }

    public LiveData<VisibilityState> getProgressState() {
        return myProgressState;
    }

    public LiveData<TopSectionVisibilityEvent> getTopSectionState() {
        return myTopSectionState;
    }

    public LiveData<Boolean> getCategoriesChanged() {
        return myCategoriesChanged;
    }

    public LiveData<List<LandscapeCategory>> getCategories() {
        return myCategories;
    }

    public LiveData<ResultEvent> getResult() {
        return myResult;
    }

    public LiveData<ActionModeState> getActionModeState() {
        return myActionModeState;
    }

    public LiveData<ItemChangedEvent> getItemChanged() {
        return myItemChanged;
    }

    public LiveData<CategoryStateEvent> getCategoryStateChanged() {
        return myCategoryStateChanged;
    }

    public LiveData<PhotoImportRequest> getPhotoImportRequest() {
        return myPhotoImportRequest;
    }

    public LiveData<ActionEvent> getActionEvent() {
        return myActionEvent;
    }

    public LiveData<ToastMessage> getToastMessage() {
        return myToastMessage;
    }

    public LiveData<Integer> getScrollToCategory() {
        return myScrollToCategory;
    }

    public LiveData<ScrollPosition> getScrollToItem() {
        return myScrollToItem;
    }

    public LiveData<Boolean> getRestoreButtonState() {
        return myRestoreButtonState;
    }

    public LiveData<DialogState> getUnlockDialogState() {
        return myUnlockDialogState;
    }

    public LiveData<VisibilityState> getRewardedVideoState() {
        return myRewardedVideoState;
    }

    public LiveData<DialogState> getConfirmDialogState() {
        return myConfirmDialogState;
    }

    public void init(Bundle args, Bundle savedInstanceState) {
        // myIsStarted is only set in start(), so init() reruns until then and is skipped once the
        // screen has started.
        if (myIsStarted) {
            return;
        }
        LocationManager manager = Host.geti().getModel().getLocationManager();
        myLocationId = manager.resolveId(args != null ? args.getString(ARG_LOCATION_ID) : null);
        if (myLocationId == null) {
            myLocationId = manager.resolveHomeId();
        }
        // Saved state wins over the arguments, so a landscape picked before recreation is kept.
        Bundle state = savedInstanceState != null ? savedInstanceState : args;
        myLandscapeId = state != null ? state.getString(ARG_LANDSCAPE_ID) : null;
        if (savedInstanceState != null) {
            myCameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }
        LocationInfo location = LocationInfoCollection.geti().get(myLocationId);
        // With no id given, the location's own landscape is used.
        if (myLandscapeId == null && location != null) {
            myLandscapeId = location.resolveLandscapeId();
        }
        LandscapeInfo info = LandscapeManager.geti().resolveInfo(myLandscapeId);
        // When the collection has no info for the id but the manager resolves one, the id is
        // replaced by the resolved info's id.
        if (info != null && LandscapeInfoCollection.geti().get(myLandscapeId) == null) {
            myLandscapeId = info.getId();
        }
    }

    public void start() {
        if (myIsStarted) {
            return;
        }
        myIsStarted = true;
        myTopSectionState.setValue(new TopSectionVisibilityEvent(true));
        // Set before reload() so the scroll waits for both the new list and the first thumbnail.
        myIsItemScrollPending = true;
        reload(myLandscapeId);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_LANDSCAPE_ID, myLandscapeId);
        outState.putParcelable(STATE_CAMERA_URI, myCameraUri);
    }

    public void onResume() {
    }

    /**
     * Returns true only when the press closed the action mode.
     */
    public boolean onBackPressed() {
        if (!myActionMode.isActive) {
            return false;
        }
        finishActionMode();
        return true;
    }

    /**
     * The first thumbnail has arrived, so the rows are laid out and the current card can be scrolled to.
     */
    public void onThumbnailLoaderEvent() {
        // The flag is cleared even when findCard returns null, for example before the categories
        // are posted or when the card is absent, so no later event scrolls.
        if (myIsItemScrollPending) {
            myIsItemScrollPending = false;
            ScrollPosition position = findCard(myLandscapeId);
            if (position != null) {
                myScrollToItem.setValue(position);
            }
        }
    }

    // Categories

    /**
     * Builds the categories on a worker thread, then scrolls to the category of the card scrollToId (if given).
     */
    private void reload(final String scrollToId) {
        // Shown here and hidden in the finish listener.
        myProgressState.setValue(new VisibilityState(true, null));
        // The worker reads only these values taken now, with a copy of the checked ids, and never
        // the fields that clicks may change meanwhile.
        final LocationInfo location = LocationInfoCollection.geti().get(myLocationId);
        final String landscapeId = myLandscapeId;
        final Set<String> checkedIds = new LinkedHashSet<>(myCheckedIds);
        final WorkerTask<List<LandscapeCategory>> task = new WorkerTask<List<LandscapeCategory>>() {
            @Override
            protected void doRun() {
                setResult(buildCategories(location, landscapeId, checkedIds));
            }
        };
        task.onFinishSignal.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                List<LandscapeCategory> categories = task.getResult();
                myProgressState.setValue(new VisibilityState(false, null));
                // findCard below reads myCategories, so the new list has to be set first.
                myCategories.setValue(categories);
                myCategoriesChanged.setValue(true);
                // scrollToId may be null, and then findCard returns null and no scroll is posted.
                ScrollPosition position = findCard(scrollToId);
                if (position != null) {
                    myScrollToCategory.setValue(position.categoryIndex);
                }
                // The last category is always the author one, since buildCategories appends it
                // last.
                if (categories.get(categories.size() - 1).isRestoreVisible) {
                    myRestoreButtonState.setValue(false);
                }
            }
        });
        task.start();
    }

    /**
     * Builds, in order, the bundled category (always present, possibly empty), the photo category
     * (only with server info and at least one card), and the user's category (always last).
     */
    private List<LandscapeCategory> buildCategories(LocationInfo location, String landscapeId, Set<String> checkedIds) {
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        List<LandscapeCategory> categories = new ArrayList<>();

        LandscapeCategory category = new LandscapeCategory(CATEGORY_NATIVE, RsLocale.get("Landscapes"));
        for (BundledLandscapes.Entry entry : BundledLandscapes.entries) {
            // Bundled entries with no info in the collection get no card.
            LandscapeInfo info = collection.get(entry.id);
            if (info == null) {
                continue;
            }
            // The manifest name is preferred over the bundled entry's name.
            LandscapeCardItem card = createItem(entry.id, info.hasManifest() ? info.getManifest().getName() : entry.name);
            card.isThumbnailEnabled = false;
            category.items.add(card);
        }
        categories.add(category);

        // The photo category needs both a location and its server info.
        if (location != null && location.getServerInfo() != null) {
            category = new LandscapeCategory(CATEGORY_PHOTO, location.formatTitle());
            PhotoLandscapeCardController controller = new PhotoLandscapeCardController();
            controller.setLocationInfo(location);
            List<LandscapeCard> cards = controller.loadCards();
            // The current server landscape of another location is offered too.
            if (landscapeId != null && landscapeId.startsWith("http") && findCard(cards, landscapeId) == -1) {
                cards.add(0, PhotoLandscapeCardController.createCardForUrl(landscapeId));
            }
            for (LandscapeCard card : cards) {
                // The cast requires every card from the controller to be a LandscapeCardItem.
                LandscapeCardItem item = (LandscapeCardItem) card;
                item.isLockable = true;
                item.isTitleVisible = true;
                item.title = item.name;
            }
            category.items.addAll(cards);
            if (!category.items.isEmpty()) {
                categories.add(category);
            }
        }

        category = new LandscapeCategory(CATEGORY_AUTHOR, RsLocale.get("My landscapes"));
        for (LandscapeInfo info : collection.getAll()) {
            if (info.isUserLandscape()) {
                // A null title leaves user cards without a visible title.
                LandscapeCardItem card = createItem(info.getId(), null);
                card.thumbnailUrl = info.getLocalPath();
                // A card whose file is missing stays listed but unavailable; onItemClick then
                // shows a toast instead of picking it.
                card.isAvailable = new File(info.getLocalPath()).exists();
                category.items.add(card);
            }
        }
        category.isLinkVisible = true;
        LandscapeInfo current = landscapeId != null ? collection.get(landscapeId) : null;
        // Edit is offered only when the current landscape is one of the user's.
        category.isEditVisible = current != null && current.isUserLandscape();
        // Restore is offered only with a context and at least one file in the user folder that the
        // collection does not hold.
        category.isRestoreVisible = myContext != null && !findRestorableFiles().isEmpty();
        categories.add(category);

        // Category id, selection and tint are set on every card, and the tint comes from the
        // checked-id snapshot, so a rebuilt list keeps the action mode's checks.
        for (LandscapeCategory c : categories) {
            for (LandscapeCard card : c.items) {
                card.categoryId = c.id;
                card.isSelected = card.id.equals(landscapeId);
                card.isTinted = checkedIds.contains(card.id);
            }
        }
        return categories;
    }

    /**
     * Cards made here start unlocked, available and with a manifest; callers override what
     * differs.
     */
    private LandscapeCardItem createItem(String id, String title) {
        LandscapeCardItem card = new LandscapeCardItem(id);
        card.name = title;
        card.title = title;
        card.isTitleVisible = title != null;
        card.isUnlocked = true;
        card.isAvailable = true;
        card.hasManifest = true;
        return card;
    }

    /**
     * Linear search by id; returns -1 when absent.
     */
    private static int findCard(List<LandscapeCard> cards, String id) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first match as (category index, item index), for example (1, 3) for the fourth
     * card of the second category. It returns null for a null id, an unposted list or no match.
     */
    private ScrollPosition findCard(String id) {
        List<LandscapeCategory> categories = myCategories.getValue();
        for (int i = 0; categories != null && id != null && i < categories.size(); i++) {
            int index = findCard(categories.get(i).items, id);
            if (index != -1) {
                return new ScrollPosition(i, index);
            }
        }
        return null;
    }

    /**
     * Expects the categories to have been posted; returns null for an unknown id.
     */
    private LandscapeCategory getCategory(String id) {
        for (LandscapeCategory category : myCategories.getValue()) {
            if (category.id.equals(id)) {
                return category;
            }
        }
        return null;
    }

    // Picking and unlocking

    public void onItemClick(int position, LandscapeCard card) {
        LandscapeCardItem item = (LandscapeCardItem) card;
        // In action mode, clicks only toggle cards of the user's category; all other clicks are
        // ignored.
        if (myActionMode.isActive) {
            if (CATEGORY_AUTHOR.equals(card.categoryId)) {
                toggleChecked(position, card);
            }
            return;
        }
        // Availability is checked before the lock, so a missing landscape never opens the unlock
        // dialog.
        if (!item.isAvailable) {
            showToast(RsLocale.get("Landscape not available"));
            return;
        }
        if (!item.isUnlocked) {
            myPendingUnlockCard = item;
            myUnlockDialogState.setValue(new DialogState(true, null));
            return;
        }
        select(item);
    }

    private void select(LandscapeCardItem item) {
        // The landscapeId of the item becomes the current id, while the selection loop below
        // compares card ids.
        myLandscapeId = item.landscapeId;
        LandscapeInfo info = LandscapeInfoCollection.geti().get(myLandscapeId);
        if (info != null && info.getLocalInfo() != null && info.getLocalInfo().isNew()) {
            // A picked landscape is no longer new.
            info.getLocalInfo().setNew(false);
            item.isNew = false;
            LandscapeInfoCollection.geti().dispatchLocalInfoChange();
        }
        // Category events, as the row of the old selection may never have been bound.
        for (LandscapeCategory category : myCategories.getValue()) {
            // Only categories where some card's selected flag flipped get an event, usually the
            // old and the new selection's categories, or one category when both are in it.
            boolean changed = false;
            for (LandscapeCard card : category.items) {
                boolean selected = card.id.equals(myLandscapeId);
                changed |= card.isSelected != selected;
                card.isSelected = selected;
            }
            if (changed) {
                myCategoryStateChanged.setValue(new CategoryStateEvent(category.id));
            }
        }
        LocationInfo location = LocationInfoCollection.geti().get(myLocationId);
        if (location != null) {
            // The pick is stored on the location and applied before the result is posted.
            location.setLandscapeId(myLandscapeId);
            location.apply();
        }
        myResult.setValue(new ResultEvent(Activity.RESULT_OK, myLandscapeId));
    }

    public void onWatchVideoClick() {
        // The dialog is closed before the video is requested.
        myUnlockDialogState.setValue(new DialogState(false, null));
        myRewardedVideoState.setValue(new VisibilityState(true, null));
    }

    public void onGetFullVersionClick() {
        myUnlockDialogState.setValue(new DialogState(false, null));
        myActionEvent.setValue(new ActionEvent(ActionEvent.EXTERNAL, null, null));
    }

    /**
     * The video was watched: the pending landscape is unlocked from now on (for the remote timeout) and picked.
     */
    public void onRewardedVideoFinished() {
        LandscapeCardItem item = myPendingUnlockCard;
        // Cleared at once, so a second call finds null and does nothing.
        myPendingUnlockCard = null;
        if (item == null) {
            return;
        }
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        LandscapeInfo info = collection.get(item.landscapeId);
        // When the collection has no info for the card, a new one is put in so the unlock time has
        // a place to be kept.
        if (info == null) {
            info = new LandscapeInfo(item.landscapeId);
            collection.put(info);
        }
        info.requestLocalInfo().setUnlockTimestamp(TimeUtil.getCurrentTime());
        collection.dispatchLocalInfoChange();
        item.isUnlocked = true;
        select(item);
    }

    // The user's landscapes and the action mode

    public boolean onItemLongClick(int position, LandscapeCard card) {
        // Returning false for other categories leaves the long click unhandled.
        if (!CATEGORY_AUTHOR.equals(card.categoryId)) {
            return false;
        }
        toggleChecked(position, card);
        return true;
    }

    /**
     * Flips the tint and keeps myCheckedIds in step; when the count drops to zero the mode ends.
     * With two checked, edit and properties are hidden and share stays shown.
     */
    private void toggleChecked(int position, LandscapeCard card) {
        card.isTinted = !card.isTinted;
        if (card.isTinted) {
            myCheckedIds.add(card.id);
        } else {
            myCheckedIds.remove(card.id);
        }
        myItemChanged.setValue(new ItemChangedEvent(card.categoryId, position, false));
        int count = myCheckedIds.size();
        if (count == 0) {
            finishActionMode();
            return;
        }
        myActionMode.isActive = true;
        myActionMode.isEditVisible = count == 1;
        myActionMode.isPropertiesVisible = count == 1;
        myActionMode.isShareVisible = true;
        // The same object is posted again after being changed, so observers read its current
        // flags.
        myActionModeState.setValue(myActionMode);
        myTopSectionState.setValue(new TopSectionVisibilityEvent(false));
    }

    /**
     * The isActive guard makes repeat calls do nothing, so onActionModeDestroyed after the mode is
     * already finished is harmless.
     */
    private void finishActionMode() {
        if (!myActionMode.isActive) {
            return;
        }
        myActionMode.isActive = false;
        myActionModeState.setValue(myActionMode);
        myCheckedIds.clear();
        // The author category is always present once a list has been posted, since buildCategories
        // always adds it.
        for (LandscapeCard card : getCategory(CATEGORY_AUTHOR).items) {
            card.isTinted = false;
        }
        myCategoryStateChanged.setValue(new CategoryStateEvent(CATEGORY_AUTHOR));
        myTopSectionState.setValue(new TopSectionVisibilityEvent(true));
    }

    /**
     * The bar was closed, by the user or after finishActionMode.
     */
    public void onActionModeDestroyed() {
        finishActionMode();
    }

    public void onDeleteClick() {
        int count = myCheckedIds.size();
        // One checked landscape gets a fixed question; any other count is formatted into the
        // message.
        myConfirmDialogState.setValue(new DialogState(true, count == 1 ? RsLocale.get("Delete landscape?")
                : RsLocale.format("Delete {0} landscapes?", count)));
    }

    /**
     * Deletes the checked landscapes: their files and infos. The current one falls back to the default.
     */
    public void onConfirmDialogPositive() {
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        // This runs before finishActionMode(), which clears myCheckedIds. Only user landscapes
        // have their files and infos removed.
        for (String id : myCheckedIds) {
            LandscapeInfo info = collection.get(id);
            if (info != null && info.isUserLandscape()) {
                FileUtil.deleteRecursive(new File(info.getLocalPath()));
                collection.remove(id);
            }
            if (id.equals(myLandscapeId)) {
                // Deleting the current landscape moves the current id to the one the manager
                // resolves for null, or to null.
                LandscapeInfo fallback = LandscapeManager.geti().resolveInfo(null);
                myLandscapeId = fallback != null ? fallback.getId() : null;
            }
        }
        collection.dispatchLocalInfoChange();
        finishActionMode();
        // The list is rebuilt without a scroll target.
        reload(null);
    }

    public void onShareClick() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String id : myCheckedIds) {
            // The uris are collected before finishActionMode() clears the checked ids; the edit
            // and properties handlers read the first id before that call for the same reason.
            uris.add(getFileUri(new File(LandscapeInfoCollection.geti().get(id).getLocalPath())));
        }
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(Intent.EXTRA_STREAM, uris);
        finishActionMode();
        myActionEvent.setValue(new ActionEvent(ActionEvent.SHARE, null, extras));
    }

    public void onEditClick() {
        // Edit is offered only with exactly one checked id, so the first id is that one.
        Uri uri = getLandscapeUri(myCheckedIds.iterator().next());
        finishActionMode();
        myActionEvent.setValue(new ActionEvent(ActionEvent.EDIT, uri, null));
    }

    public void onPropertiesClick() {
        Uri uri = getLandscapeUri(myCheckedIds.iterator().next());
        finishActionMode();
        myActionEvent.setValue(new ActionEvent(ActionEvent.PROPERTIES, uri, null));
    }

    public void onEditLandscapeClick() {
        myActionEvent.setValue(new ActionEvent(ActionEvent.EDIT_CURRENT, getLandscapeUri(myLandscapeId), null));
    }

    public void onLinkClick(LandscapeCategory category) {
        myActionEvent.setValue(new ActionEvent(ActionEvent.OPEN_URI, Uri.parse(LINK_URL), null));
    }

    /**
     * Puts the landscape files found in the user landscape folder but unknown to the collection back into it.
     */
    public void onRestoreClick() {
        // The list is taken once, so the toast's count matches the files actually added.
        List<File> files = findRestorableFiles();
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        for (File file : files) {
            addUserLandscape(file);
        }
        collection.dispatchLocalInfoChange();
        showToast(RsLocale.format("Landscapes restored: {0}", files.size()));
        reload(null);
    }

    private void addUserLandscape(File file) {
        // The absolute path becomes the id, the same key findRestorableFiles looks up, so a
        // restored file is not offered again.
        LandscapeInfo info = new LandscapeInfo(file.getAbsolutePath());
        // The name is the file name without its last extension: "beach.jpg" gives "beach",
        // "a.b.png" gives "a.b".
        info.setManifest(new LandscapeManifest(file.getName().replaceFirst("\\.[^.]*$", ""), LandscapeManifest.TYPE_PICTURE));
        LandscapeInfoCollection.geti().put(info);
    }

    private List<File> findRestorableFiles() {
        List<File> result = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; the loop then yields an
        // empty list. Only plain files are taken.
        File[] files = LandscapeManager.getUserLandscapeDir(myContext).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && LandscapeInfoCollection.geti().get(files[i].getAbsolutePath()) == null) {
                result.add(files[i]);
            }
        }
        return result;
    }

    // Photo import

    /**
     * Starts a photo import from the camera (ActionEvent.CAMERA) or the gallery (ActionEvent.GALLERY).
     */
    public void onPhotoSourceClick(int source) {
        myPhotoImportRequest.setValue(new PhotoImportRequest(source, RsLocale.get("Permission required"),
                RsLocale.get("The app needs access to your photos to make a landscape from one.")));
    }

    public void onPhotoImportPermissionGranted(int id) {
        Uri uri = null;
        // For the camera, a file named with the current millisecond is prepared in the cache's
        // photos folder, and its content uri is kept for the result. The gallery gets a null uri.
        if (id == ActionEvent.CAMERA) {
            File dir = new File(myContext.getCacheDir(), "photos");
            dir.mkdirs();
            uri = getFileUri(new File(dir, "photo_" + System.currentTimeMillis() + ".jpg"));
            myCameraUri = uri;
        }
        myActionEvent.setValue(new ActionEvent(id, uri, null));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult: request=" + requestCode + ", result=" + resultCode);
        // This result reloads whatever its result code.
        if (requestCode == ActionEvent.EXTERNAL) {
            reload(null);
            return;
        }
        // Any other code that is not RESULT_OK is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ActionEvent.CAMERA || requestCode == ActionEvent.GALLERY) {
            // The camera's image is read from the uri kept in myCameraUri, and the gallery's from
            // the returned intent's data.
            Uri photo = requestCode == ActionEvent.CAMERA ? myCameraUri : data.getData();
            Bundle extras = new Bundle();
            extras.putString("source", requestCode == ActionEvent.CAMERA ? "camera" : "gallery");
            // Passes the photo on as a NEW_PHOTO action, whose own result comes back here under
            // that code.
            myActionEvent.setValue(new ActionEvent(ActionEvent.NEW_PHOTO, photo, extras));
        } else if (requestCode == ActionEvent.NEW_PHOTO) {
            // The returned path is registered as a user landscape, and reload() then scrolls to
            // its category by the absolute path, the same id addUserLandscape gave it.
            File file = new File(data.getData().getPath());
            addUserLandscape(file);
            LandscapeInfoCollection.geti().dispatchLocalInfoChange();
            reload(file.getAbsolutePath());
        } else if (requestCode == ActionEvent.EDIT || requestCode == ActionEvent.EDIT_CURRENT || requestCode == ActionEvent.PROPERTIES) {
            reload(null);
        }
    }

    private Uri getLandscapeUri(String id) {
        // A file uri of the local path, used for the editor actions; sharing and the camera use
        // getFileUri instead.
        return Uri.fromFile(new File(LandscapeInfoCollection.geti().get(id).getLocalPath()));
    }

    private Uri getFileUri(File file) {
        return FileProvider.getUriForFile(myContext, "yo.app.fileprovider", file);
    }

    private void showToast(String text) {
        myToastMessage.setValue(new ToastMessage(text, Toast.LENGTH_SHORT));
    }
}

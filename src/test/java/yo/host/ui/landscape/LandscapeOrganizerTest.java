/*
 * Drives LandscapeOrganizerActivity under Robolectric through picking, unlocking, deleting,
 * importing and editing landscapes. start() builds the activity and polls until the categories
 * adapter has items. It then measures and lays out the decor view at 1080 × 1920, so that the
 * RecyclerViews attach child views that the tests can click. Row 0 holds the bundled landscapes,
 * row 1 the given location's photo landscapes, and the last row the user's own landscapes. A
 * chosen landscape comes back as the activity result's landscapeId extra. Editing and importing
 * are checked through the intents the activity starts for a result.
 */
package yo.host.ui.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import rs.lib.time.TimeUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.options.AppFlags;
import yo.host.ui.landscape.card.PhotoLandscapeCardController;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.server.LandscapeServer;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.yogl.bundle.BundledLandscapes;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeManager;

/**
 * The landscape organizer: picking a landscape, unlocking a locked one, deleting a user landscape.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeOrganizerTest {
    private ActivityController<LandscapeOrganizerActivity> myController;
    private LandscapeOrganizerActivity myActivity;

    @After
    public void tearDown() {
        // Skips shutdown when the activity has already been destroyed, so the lifecycle is not
        // driven twice.
        if (myController != null && !myActivity.isDestroyed()) myController.pause().stop().destroy();
    }

    /** Starts the organizer and waits until the categories are built (on a worker thread) and laid out. */
    private RecyclerView start(Intent intent) throws InterruptedException {
        Host.geti().waitLoaded();
        myController = Robolectric.buildActivity(LandscapeOrganizerActivity.class, intent).setup();
        myActivity = myController.get();
        RecyclerView list = (RecyclerView) myActivity.findViewById(R.id.categories_list);
        // Up to 500 rounds of idle plus 10 ms while the categories list is still empty, since the
        // categories are built on a worker thread.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        layout();
        return list;
    }

    /**
     * Without this measure and layout pass the RecyclerViews attach no children, and getChildAt
     * would return null.
     */
    private void layout() {
        View root = myActivity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Runs the work that layout posts, such as nested lists binding their cards.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each category row view carries its own horizontal list of cards under R.id.list.
     */
    private static RecyclerView row(RecyclerView categories, int index) {
        return (RecyclerView) categories.getChildAt(index).findViewById(R.id.list);
    }

    /**
     * The result is read only after idling; a pick must set RESULT_OK and finish the activity.
     */
    private String resultLandscapeId() {
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(myActivity).getResultCode());
        assertTrue(myActivity.isFinishing());
        return shadowOf(myActivity).getResultIntent().getStringExtra("landscapeId");
    }

    @Test
    public void tapOnBundledLandscapeReturnsItsId() throws Exception {
        RecyclerView categories = start(new Intent());
        assertEquals("Landscapes", ((TextView) categories.getChildAt(0).findViewById(R.id.title)).getText().toString());
        RecyclerView bundled = row(categories, 0);
        // The bundled row shows one card for each BundledLandscapes entry.
        assertEquals(BundledLandscapes.entries.length, bundled.getAdapter().getItemCount());
        // After layout the list starts at position 0, so child 1 is entry 1.
        View town = bundled.getChildAt(1);
        assertEquals(BundledLandscapes.entries[1].name, ((TextView) town.findViewById(R.id.text)).getText().toString());
        town.performClick();
        assertEquals(BundledLandscapes.entries[1].id, resultLandscapeId());
    }

    @Test
    public void watchedVideoUnlocksLockedLandscape() throws Exception {
        Host.geti().waitLoaded();
        // Two photo landscapes for a location whose id the intent below passes as gn:7001.
        LocationInfo location = new LocationInfo(new ServerLocationInfo(new JSONObject(
                "{id: '7001', name: 'Testville', landscapes: {l: [{id: 'hill', name: 'Hill', v: 1}, {id: 'lake', name: 'Lake', v: 1}]}}")));
        LocationInfoCollection.geti().put(location);
        RecyclerView categories = start(new Intent().putExtra("locationId", "gn:7001"));
        RecyclerView photos = row(categories, 1);
        // the first landscape of a place is free, the others are locked until unlocked
        assertEquals(View.GONE, photos.getChildAt(0).findViewById(R.id.iv_locked).getVisibility());
        View lake = photos.getChildAt(1);
        assertEquals(View.VISIBLE, lake.findViewById(R.id.iv_locked).getVisibility());

        lake.performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the locked card shows a dialog whose watch button closes it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.watch_interstitial).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        LandscapeOrganizerFragment fragment = (LandscapeOrganizerFragment) myActivity.getSupportFragmentManager().findFragmentById(R.id.landscape_organizer_fragment);
        // fill() and then completeVideo(true) play a loaded rewarded video through to completion,
        // which unlocks the card and returns it as the result.
        fragment.getRewardedVideoOwner().fill();
        fragment.getRewardedVideoOwner().completeVideo(true);

        String lakeId = resultLandscapeId();
        assertTrue(lakeId.endsWith("/lake"));
        // The unlocked landscape also becomes the location's landscape.
        assertEquals(lakeId, location.getLandscapeId());
        assertTrue(LandscapeInfoCollection.geti().get(lakeId).getLocalInfo().getUnlockTimestamp() > 0);
        ShadowLooper.idleMainLooper();
        // After idling, the unlock time has been written into options.json.
        assertTrue(new String(Files.readAllBytes(new File(myActivity.getFilesDir(), "options.json").toPath()), "UTF-8").contains("unlockTimestamp"));
        // A newly built controller reads the stored unlock state, so card 1 is still unlocked.
        PhotoLandscapeCardController controller = new PhotoLandscapeCardController();
        controller.setLocationInfo(location);
        assertTrue(((LandscapeCardItem) controller.loadCards().get(1)).isUnlocked);
    }

    @Test
    public void confirmedDeleteRemovesUserLandscape() throws Exception {
        Host.geti().waitLoaded();
        // One user landscape, so the last row has exactly one card.
        File file = userLandscape("landscape_1.jpg");
        RecyclerView categories = start(new Intent());
        RecyclerView mine = row(categories, categories.getChildCount() - 1);
        assertEquals(1, mine.getAdapter().getItemCount());

        mine.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        // The long tap opens the contextual action bar, which needs another layout pass before its
        // menu view is shown and can be found.
        layout();
        ActionMenuView menu = find(find(myActivity.getWindow().getDecorView(), ActionBarContextView.class), ActionMenuView.class);
        assertNotNull(menu);
        ((MenuBuilder) menu.getMenu()).performIdentifierAction(R.id.action_delete, 0);
        ShadowLooper.idleMainLooper();
        // The delete only goes ahead after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls while the user row still has a card; layout() idles the looper and re-binds the
        // rows each round.
        for (int i = 0; i < 500 && row(categories, categories.getChildCount() - 1).getAdapter().getItemCount() != 0; i++) {
            Thread.sleep(10);
            layout();
        }
        assertEquals(0, row(categories, categories.getChildCount() - 1).getAdapter().getItemCount());
        assertFalse(file.exists());
        List<LandscapeInfo> all = LandscapeInfoCollection.geti().getAll();
        // The landscape is also gone from the collection, not just from the list.
        for (LandscapeInfo info : all) assertFalse(info.isUserLandscape());
    }

    @Test
    public void galleryPhotoGoesThroughTheEditorIntoMyLandscapes() throws Exception {
        RecyclerView categories = start(new Intent());
        // Granted before the Gallery tap, so the picker is started without a permission request.
        shadowOf(myActivity.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // The speed-dial section's first child holds the buttons, and child 1 is Gallery.
        ViewGroup speedDial = (ViewGroup) ((ViewGroup) myActivity.findViewById(R.id.speed_dial_section)).getChildAt(0);
        assertEquals("Gallery", ((TextView) speedDial.getChildAt(1)).getText().toString());
        speedDial.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // The started intent is a chooser that wraps the ACTION_PICK intent in EXTRA_INTENT.
        Intent chooser = shadowOf(myActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File photo = new File(myActivity.getCacheDir(), "photo.jpg");
        // A 3-byte file is enough to be handed on as the picked photo.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // Delivers the pick as if the user had chosen the file in the gallery.
        shadowOf(myActivity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();

        Intent edit = shadowOf(myActivity).getNextStartedActivityForResult().intent;
        assertEquals(SkyEraserActivity.ACTION_OPEN_NEW_PHOTO, edit.getAction());
        // The editor is only created, not started; the result code and intent it has set at that
        // point are passed back to the organizer.
        SkyEraserActivity editor = Robolectric.buildActivity(SkyEraserActivity.class, edit).create().get();
        shadowOf(myActivity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Polls up to 500 rounds until the imported photo appears in the user row.
        for (int i = 0; i < 500 && row(categories, categories.getChildCount() - 1).getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            layout();
        }
        RecyclerView mine = row(categories, categories.getChildCount() - 1);
        assertEquals(1, mine.getAdapter().getItemCount());

        // a long tap starts the action bar; back ends it first, then leaves the screen
        mine.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        // The first back only ends the action mode, and the second one finishes the activity.
        myActivity.onBackPressed();
        assertFalse(myActivity.isFinishing());
        myActivity.onBackPressed();
        assertTrue(myActivity.isFinishing());
    }

    @Test
    public void editAndEditCurrentOpenTheLandscapeInTheSkyEraser() throws Exception {
        Host.geti().waitLoaded();
        File file = userLandscape("landscape_1.jpg");
        // Passing the file path as landscapeId opens the organizer with this landscape selected.
        RecyclerView categories = start(new Intent().putExtra("landscapeId", file.getAbsolutePath()));
        // The category row view itself, which holds the edit_button next to the list.
        View mine = categories.getChildAt(categories.getChildCount() - 1);

        // the action bar's Edit (code 7) and the row's Edit Landscape button (code 8)
        row(categories, categories.getChildCount() - 1).getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        layout();
        ActionMenuView menu = find(find(myActivity.getWindow().getDecorView(), ActionBarContextView.class), ActionMenuView.class);
        ((MenuBuilder) menu.getMenu()).performIdentifierAction(R.id.action_edit, 0);
        ShadowLooper.idleMainLooper();
        assertOpensInSkyEraser(7, file);
        // The row's own edit button must open the same file with the other request code.
        mine.findViewById(R.id.edit_button).performClick();
        ShadowLooper.idleMainLooper();
        assertOpensInSkyEraser(8, file);
    }

    /**
     * Creates an empty file in the user landscape folder; createNewFile fails the assert when the
     * name is already taken. The file is registered in the collection under its absolute path.
     */
    private static File userLandscape(String name) throws Exception {
        File dir = LandscapeManager.getUserLandscapeDir(Host.geti().app);
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        LandscapeInfoCollection.geti().put(new LandscapeInfo(file.getAbsolutePath()));
        return file;
    }

    private void assertOpensInSkyEraser(int code, File file) {
        ShadowActivity.IntentForResult started = shadowOf(myActivity).getNextStartedActivityForResult();
        // Support fragments put their index into the upper 16 bits of the request code, so only
        // the low 16 bits are compared.
        assertEquals(code, started.requestCode & 0xffff);
        assertEquals(SkyEraserActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(SkyEraserActivity.ACTION_OPEN_LANDSCAPE, started.intent.getAction());
        assertEquals(Uri.fromFile(file), started.intent.getData());
    }

    @Test
    public void aCardViewThatShowedALockedLandscapeShowsNoLockOnAUserLandscape() throws Exception {
        Host.geti().waitLoaded();
        StringBuilder landscapes = new StringBuilder();
        // Builds twenty entries p0 to p19, each as "{id: 'pN', v: 1}", and creates twenty user
        // files landscape_0.jpg to landscape_19.jpg.
        for (int i = 0; i < 20; i++) {
            landscapes.append(i == 0 ? "" : ", ").append("{id: 'p").append(i).append("', v: 1}");
            userLandscape("landscape_" + i + ".jpg");
        }
        LocationInfoCollection.geti().put(new LocationInfo(new ServerLocationInfo(new JSONObject(
                "{id: '7003', landscapes: {l: [" + landscapes + "]}}"))));
        RecyclerView categories = start(new Intent().putExtra("locationId", "gn:7003"));
        RecyclerView photos = row(categories, 1);
        // Row 1 is the photo row and row 2 the user row for this location.
        RecyclerView mine = row(categories, 2);

        // the rows share their card views: the photo row swiped along its locked cards, then My landscapes
        for (int position = 5; position < 20; position += 5) {
            photos.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
        }
        for (int position = 5; position < 20; position += 5) {
            mine.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < mine.getChildCount(); i++) {
                assertEquals(View.GONE, mine.getChildAt(i).findViewById(R.id.iv_locked).getVisibility());
            }
        }
    }

    @Test
    public void videoUnlockLastsTheRemoteTimeout() throws Exception {
        Host.geti().waitLoaded();
        LocationInfo location = new LocationInfo(new ServerLocationInfo(new JSONObject(
                "{id: '7002', landscapes: {l: [{id: 'a', v: 1}, {id: 'b', v: 1}, {id: 'c', v: 1}]}}")));
        long day = 24 * 3600000L;
        // The remote config gives the unlock timeout in days, converted to milliseconds.
        long timeout = Host.geti().getRemoteConfig().getLong("landscape_unlock_timeout_days") * day;
        // Landscape b was unlocked one minute more than the timeout ago and c one minute less, so
        // b has expired and c has not.
        long[] unlocked = {TimeUtil.getCurrentTime() - timeout - 60000, TimeUtil.getCurrentTime() - timeout + 60000};
        for (int i = 0; i < 2; i++) {
            // i = 0 stamps landscape b and i = 1 stamps landscape c.
            LandscapeInfo info = new LandscapeInfo(LandscapeServer.resolvePhotoLandscapeUrl(i == 0 ? "b" : "c"));
            info.requestLocalInfo().setUnlockTimestamp(unlocked[i]);
            LandscapeInfoCollection.geti().put(info);
        }
        PhotoLandscapeCardController controller = new PhotoLandscapeCardController();
        controller.setLocationInfo(location);
        List<LandscapeCard> cards = controller.loadCards();
        // Card 0 is free, card 1 is b (expired) and card 2 is c (still in time).
        assertTrue(((LandscapeCardItem) cards.get(0)).isUnlocked);
        assertFalse(((LandscapeCardItem) cards.get(1)).isUnlocked);
        assertTrue(((LandscapeCardItem) cards.get(2)).isUnlocked);
        // the full version unlocks everything, an expired unlock too
        AppFlags.landscapesUnlocked = true;
        try {
            assertTrue(((LandscapeCardItem) controller.loadCards().get(1)).isUnlocked);
        } finally {
            AppFlags.landscapesUnlocked = false;
        }
    }

    /**
     * Depth-first search that returns the first view of the given type that is shown (visible
     * along with all its ancestors), or null when none is.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}

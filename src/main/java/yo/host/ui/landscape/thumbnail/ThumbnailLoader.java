/*
 * Resolves a card's thumbnail bitmap by its thumbnailUrl. load() shows whatever the in-memory map
 * already holds for that url, and on a miss starts a single WorkerTask per url, guarded by the set
 * of urls in flight. The task reads an http stream or a local file path, and scales the bitmap to
 * cover mySize when one is set. Its finish listener stores a non-null result and then dispatches
 * onChange and onThumbnailReady. dispose() raises a flag so results still running are dropped, and
 * it empties the map.
 */
package yo.host.ui.landscape.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rs.lib.Logger;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.geom.Size;
import rs.lib.task.WorkerTask;

import yo.host.ui.landscape.LandscapeCard;
import yo.lib.utils.IoUtils;

/**
 * Loads card thumbnails from the server url or the local file on a worker thread and keeps them in memory.
 * A view whose thumbnail is not loaded yet is cleared; when it arrives, onThumbnailReady tells which card
 * position to redraw, and onChange that the loaded set grew.
 */
public class ThumbnailLoader {

    /**
     * Carries the position and card of the load() call that started the task for a url; later
     * calls for the same url while it is in flight get no event of their own.
     */
    public static class ThumbnailReadyEvent extends Event {
        public int position;
        public LandscapeCard card;

        public ThumbnailReadyEvent(int position, LandscapeCard card) {
            super("thumbnailReady");
            this.position = position;
            this.card = card;
        }
    }

    public Signal onChange = new Signal();
    public Signal onThumbnailReady = new Signal();

    /**
     * Read by decode() on the worker task; when null, decoded bitmaps keep their own size.
     */
    private Size mySize;
    /**
     * Keyed by thumbnailUrl; only non-null bitmaps are ever put here.
     */
    private final Map<String, Bitmap> myCache = new HashMap<>();
    /**
     * A url is removed when its task finishes, whether or not it succeeded, so a failed url is
     * tried again on the next load().
     */
    private final Set<String> myLoading = new HashSet<>();
    private boolean myIsDisposed;

    public ThumbnailLoader(Context context) {
    }

    public void setThumbnailSize(Size size) {
        mySize = size;
    }

    public void load(Context context, final int position, final LandscapeCard card, ImageView view) {
        final String url = card.thumbnailUrl;
        Bitmap bitmap = myCache.get(url);
        // Runs before the early return, so a miss sets a null bitmap and a hit shows the cached
        // one without starting a task.
        view.setImageBitmap(bitmap);
        // Set.add returns false for a url already in flight, so repeated requests share one task.
        if (bitmap != null || !myLoading.add(url)) {
            return;
        }
        final WorkerTask<Bitmap> task = new WorkerTask<Bitmap>() {
            @Override
            protected void doRun() {
                setResult(decode(url));
            }
        };
        task.onFinishSignal.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                // Done before the disposed check, so the in-flight set is emptied even after
                // dispose().
                myLoading.remove(url);
                if (myIsDisposed || task.getResult() == null) {
                    return;
                }
                // The map is updated before the signals fire, so a listener that calls load()
                // again for this card hits the map.
                myCache.put(url, task.getResult());
                onChange.dispatch(null);
                onThumbnailReady.dispatch(new ThumbnailReadyEvent(position, card));
            }
        });
        task.start();
    }

    private Bitmap decode(String url) {
        InputStream in = null;
        try {
            in = url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(url.replace("file://", ""));
            // decodeStream yields null for data it cannot decode; that null goes back to the
            // listener, which then caches nothing.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null || mySize == null) {
                return bitmap;
            }
            // Scaled so that it just covers the square.
            float k = Math.max((float) mySize.getWidth() / bitmap.getWidth(), (float) mySize.getHeight() / bitmap.getHeight());
            // Example: square 100x100, bitmap 400x200 gives k = max(0.25, 0.5) = 0.5, so 200x100,
            // which fills the height and overflows the width; Math.max keeps each side at least 1
            // pixel.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * k)), Math.max(1, Math.round(bitmap.getHeight() * k)), true);
        } catch (IOException e) {
            // Only IOException is caught here; the null result means the listener stores nothing.
            Logger.log("ThumbnailLoader: can't load " + url + ", " + e);
            return null;
        } finally {
            IoUtils.closeSilently(in);
        }
    }

    public void dispose() {
        myIsDisposed = true;
        // Running tasks are not stopped; the myIsDisposed check in their finish listener throws
        // their results away.
        myCache.clear();
    }
}

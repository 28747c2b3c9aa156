/*
 * Shows landscape categories as a vertical list in which each row is a horizontal list of square
 * thumbnail cards. It turns the state published by an activity-scoped LandscapeOrganizerViewModel
 * into views, dialogs, an action mode, scroll moves and launched activities. doCreateView wires
 * everything together: it creates the ThumbnailLoader and the outer list, attaches one observer
 * per view-model stream, then calls init and start. Each CategoryViewHolder records its inner list
 * in categoryLists (keyed by category id) and rowLists (keyed by position), so later item,
 * thumbnail and scroll events can find the right row. User input and activity results flow back
 * the other way, as calls on the view model.
 */
package yo.host.ui.landscape;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.lib.RsDevice;
import rs.lib.Logger;
import rs.lib.collections.CollectionUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.geom.Size;
import rs.lib.locale.RsLocale;
import rs.lib.util.ScreenUtil;

import yo.app.R;
import yo.app.view.ads.InterstitialOwner;
import yo.app.view.ads.RewardedVideoOwner;
import yo.app.view.ads.RewardedVideoWithFallbackController;
import yo.host.Host;
import yo.host.options.AppFlags;
import yo.host.ui.UriOpener;
import yo.host.ui.landscape.thumbnail.LandscapeSizeCalculator;
import yo.host.ui.landscape.thumbnail.ThumbnailLoader;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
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
import yo.lib.android.BaseFragment;
import yo.lib.android.util.DisplayUtil;
import yo.lib.android.util.IntentUtil;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.ui.animation.ButtonAnimation;
import yo.lib.skyeraser.ui.view.ProgressView;

/**
 * The screen state lives in the view model; the fields below hold only views, lookups and ad
 * objects built around it for the life of the view.
 */
public class LandscapeOrganizerFragment extends BaseFragment {

    /**
     * Created lazily by getInterstitialOwner and also handed to the rewarded-video controller
     * alongside the rewarded owner.
     */
    private InterstitialOwner interstitialOwner;
    /**
     * Created lazily by getRewardedVideoOwner, both for preloading in doCreateView and for the
     * controller in showRewardedVideo.
     */
    private RewardedVideoOwner rewardedVideoOwner;
    /**
     * Holds the unlock dialog while it is shown, otherwise null. The dismiss listener clears it,
     * so updateUnlockPrompt only dismisses a dialog that is still open.
     */
    private AlertDialog unlockDialog;
    /**
     * Points at the restore button of the most recently bound category that shows one.
     * CategoryViewHolder.bind sets it and animateRestoreButton reads it.
     */
    private Button restoreButton;
    /**
     * Non-null only while a support action mode runs. onCreateActionMode sets it and
     * updateActionMode clears it.
     */
    private ActionMode actionMode;
    /**
     * Shared by every inner row list, so card views scrolled out of one category can be reused by
     * another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Holds the most recent import task, so onRequestPermissionsResult can forward permission
     * answers to it.
     */
    private PhotoImportTask photoImportTask;
    /**
     * Maps category id to the inner list currently showing it. Single-item updates, category
     * refreshes and finished thumbnails all go through this map.
     */
    private Map<String, RecyclerView> categoryLists = new HashMap();
    /**
     * Maps the outer adapter position of a category row to its inner list; only scrollToItem reads
     * it.
     */
    private SparseArray<RecyclerView> rowLists = new SparseArray();
    private ProgressView progressView;
    private RecyclerView categoriesList;
    private CategoryAdapter categoryAdapter;
    private LandscapeOrganizerViewModel viewModel;
    private View topSection;
    /**
     * Side length of a square card in pixels. It also sets the item size, the loader size and the
     * scroll offsets.
     */
    private int thumbnailSize;
    /**
     * A tinted, mutated key icon shared by every locked card.
     */
    private Drawable lockIcon;
    /**
     * Loads thumbnails for cards and reports each finished one by position and card through
     * onThumbnailReady.
     */
    private ThumbnailLoader organizer;
    /**
     * Null until the first visible rewarded-video state arrives, and disposed again in
     * doDestroyView.
     */
    private RewardedVideoWithFallbackController rewardedVideo;
    /**
     * Kept because scrollToCategory needs scrollToPositionWithOffset, which RecyclerView itself
     * does not provide.
     */
    private LinearLayoutManager layoutManager;

    @Override
    public View doCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.landscape_organizer_layout, container, false);
        // The progress view is looked up in the activity, not in the inflated layout, so it lives
        // in the host's layout.
        this.progressView = ((ProgressView)this.getActivity().findViewById(R.id.progress_view));
        this.topSection = view.findViewById(R.id.top_section);
        this.thumbnailSize = LandscapeSizeCalculator.getThumbnailSize(this.getActivity());
        // A new loader is made on each view creation; doDestroyView disposes the previous one.
        this.organizer = new ThumbnailLoader(this.getActivity());
        this.organizer.setThumbnailSize(new Size(this.thumbnailSize, this.thumbnailSize));
        // addOnce means the view model hears only about the loader's first change; the listener is
        // then dropped.
        this.organizer.onChange.addOnce(new EventListener() {
            public void onEvent(Event e) {
                LandscapeOrganizerFragment.this.viewModel.onThumbnailLoaderEvent();
            }
        });
        // When a thumbnail finishes, only that position in its category's row is redrawn. If the
        // row is not bound right now, the event is just logged, and the card loads again when it
        // is bound.
        this.organizer.onThumbnailReady.add(new EventListener() {
            public void onEvent(Event e) {
                ThumbnailLoader.ThumbnailReadyEvent event = (ThumbnailLoader.ThumbnailReadyEvent)e;
                int position = event.position;
                LandscapeCard card = event.card;
                RecyclerView list = (RecyclerView)LandscapeOrganizerFragment.this.categoryLists.get(card.categoryId);
                if (list == null) {
                    Logger.log("LandscapeOrganizerFragment", "onThumbnailReady: list NOT found for %s", new Object[]{card.categoryId});
                } else {
                    list.getAdapter().notifyItemChanged(position);
                }
            }
        });
        this.categoriesList = (RecyclerView)view.findViewById(R.id.categories_list);
        // 92 dp converted to pixels, used as extra space below the last category row.
        final int offset = DisplayUtil.dpToPx(this.getActivity(), 92);
        this.categoriesList.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the child whose adapter position equals count - 1 gets the bottom inset;
                // every other row keeps zero.
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = offset;
                }

            }
        });
        this.layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        this.categoriesList.setLayoutManager(this.layoutManager);
        this.categoriesList.setNestedScrollingEnabled(true);
        // The list starts empty; the real categories arrive through the getCategoriesChanged
        // observer.
        this.categoryAdapter = new CategoryAdapter(Collections.emptyList());
        this.categoriesList.setAdapter(this.categoryAdapter);
        // ViewModelProviders.of(activity) scopes the view model to the activity, so it survives
        // this view being recreated, for example on rotation.
        this.viewModel = ViewModelProviders.of(this.getActivity()).get(LandscapeOrganizerViewModel.class);
        // Each observer is bound to this fragment's lifecycle. LiveData delivers values only while
        // the fragment is started and redelivers the latest value when observation begins.
        this.viewModel.getProgressState().observe(this, new Observer() {
            public void onChanged(@Nullable Object state) {
                this.handleLoadingState((VisibilityState)state);
            }

            public void handleLoadingState(@Nullable VisibilityState state) {
                // A null progress state is ignored, so the progress view keeps its current
                // visibility.
                if (state == null) {
                    return;
                }

                if (state.visible) {
                    LandscapeOrganizerFragment.this.showProgress((VisibilityState)state);
                } else {
                    LandscapeOrganizerFragment.this.hideProgress();
                }

            }
        });
        this.viewModel.getTopSectionState().observe(this, new Observer() {
            public void onChanged(@Nullable Object state) {
                this.handleTopSectionState((TopSectionVisibilityEvent)state);
            }

            public void handleTopSectionState(@Nullable TopSectionVisibilityEvent state) {
                LandscapeOrganizerFragment.this.setTopSectionVisible(state);
            }
        });
        // The Boolean itself is ignored: the adapter always takes the current list from
        // getCategories and redraws every row, which rebinds every CategoryViewHolder.
        this.viewModel.getCategoriesChanged().observe(this, new Observer() {
            public void onChanged(@Nullable Object changed) {
                this.handleCategoriesChanged((Boolean)changed);
            }

            public void handleCategoriesChanged(@Nullable Boolean changed) {
                LandscapeOrganizerFragment.this.categoryAdapter.categories = (List)LandscapeOrganizerFragment.this.viewModel.getCategories().getValue();
                LandscapeOrganizerFragment.this.categoryAdapter.notifyDataSetChanged();
            }
        });
        // Only sets the result on the host; this observer does not close anything.
        this.viewModel.getResult().observe(this, new Observer() {
            public void onChanged(@Nullable Object result) {
                this.handleResult((ResultEvent)result);
            }

            public void handleResult(@Nullable ResultEvent result) {
                LandscapeOrganizerFragment.this.finishWithResult(result);
            }
        });
        // Starting, refreshing and ending the action mode are all decided in updateActionMode from
        // this one state.
        this.viewModel.getActionModeState().observe(this, new Observer() {
            public void onChanged(@Nullable Object state) {
                this.handleActionMode((ActionModeState)state);
            }

            public void handleActionMode(@Nullable ActionModeState state) {
                LandscapeOrganizerFragment.this.updateActionMode(state);
            }
        });
        // Item-level updates go to the matching row only, through the categoryLists lookup.
        this.viewModel.getItemChanged().observe(this, new Observer() {
            public void onChanged(@Nullable Object itemChanged) {
                this.handleItemChanged((ItemChangedEvent)itemChanged);
            }

            public void handleItemChanged(@Nullable ItemChangedEvent itemChanged) {
                LandscapeOrganizerFragment.this.updateItem(itemChanged);
            }
        });
        this.viewModel.getCategoryStateChanged().observe(this, new Observer() {
            public void onChanged(@Nullable Object categoryChanged) {
                this.handleCategoryState((CategoryStateEvent)categoryChanged);
            }

            public void handleCategoryState(@Nullable CategoryStateEvent categoryChanged) {
                LandscapeOrganizerFragment.this.updateCategoryState(categoryChanged);
            }
        });
        // Each request starts a new PhotoImportTask, which replaces any earlier one.
        this.viewModel.getPhotoImportRequest().observe(this, new Observer() {
            public void onChanged(@Nullable Object event) {
                this.handleShowCategory((PhotoImportRequest)event);
            }

            public void handleShowCategory(@Nullable PhotoImportRequest event) {
                LandscapeOrganizerFragment.this.startCategoryTask(event);
            }
        });
        // Actions that launch other screens or apps arrive here and are routed by their code in
        // dispatchItemAction.
        this.viewModel.getActionEvent().observe(this, new Observer() {
            public void onChanged(@Nullable Object event) {
                this.handleItemAction((ActionEvent)event);
            }

            public void handleItemAction(@Nullable ActionEvent event) {
                LandscapeOrganizerFragment.this.dispatchItemAction(event);
            }
        });
        this.viewModel.getToastMessage().observe(this, new Observer() {
            public void onChanged(@Nullable Object event) {
                this.handleToast((ToastMessage)event);
            }

            public void handleToast(@Nullable ToastMessage event) {
                LandscapeOrganizerFragment.this.showToast(event);
            }
        });
        // The scroll is posted to the list's queue so it runs after pending layout, when row
        // heights and the content section height are set.
        this.viewModel.getScrollToCategory().observe(this, new Observer() {
            public void onChanged(@Nullable Object categoryIndex) {
                this.handleScrollToCategory((Integer)categoryIndex);
            }

            public void handleScrollToCategory(@Nullable final Integer categoryIndex) {
                LandscapeOrganizerFragment.this.categoriesList.post(new Runnable() {
                    public void run() {
                        LandscapeOrganizerFragment.this.scrollToCategory(categoryIndex);
                    }
                });
            }
        });
        // Posted like the category scroll; it moves the outer list and then the row inside it, in
        // one runnable.
        this.viewModel.getScrollToItem().observe(this, new Observer() {
            public void onChanged(@Nullable Object event) {
                this.handleScroll((ScrollPosition)event);
            }

            public void handleScroll(@Nullable final ScrollPosition event) {
                LandscapeOrganizerFragment.this.categoriesList.post(new Runnable() {
                    public void run() {
                        LandscapeOrganizerFragment.this.scrollToCategoryAndItem(event);
                    }
                });
            }
        });
        this.viewModel.getRestoreButtonState().observe(this, new Observer() {
            public void onChanged(@Nullable Object visible) {
                this.handleRestoreButton((Boolean)visible);
            }

            public void handleRestoreButton(@Nullable Boolean visible) {
                LandscapeOrganizerFragment.this.animateRestoreButton(visible);
            }
        });
        this.viewModel.getUnlockDialogState().observe(this, new Observer() {
            public void onChanged(@Nullable Object state) {
                this.handleUnlockPrompt((DialogState)state);
            }

            public void handleUnlockPrompt(@Nullable DialogState state) {
                LandscapeOrganizerFragment.this.updateUnlockPrompt(state);
            }
        });
        this.viewModel.getRewardedVideoState().observe(this, new Observer() {
            public void onChanged(@Nullable Object state) {
                this.handleRewardedVideo((VisibilityState)state);
            }

            public void handleRewardedVideo(@Nullable VisibilityState state) {
                LandscapeOrganizerFragment.this.showRewardedVideo(state);
            }
        });
        this.viewModel.getConfirmDialogState().observe(this, new Observer() {
            public void onChanged(@Nullable Object state) {
                this.handleMessage((DialogState)state);
            }

            public void handleMessage(@Nullable DialogState state) {
                LandscapeOrganizerFragment.this.showMessageDialog(state);
            }
        });
        // wrap plus mutate gives a private copy, so the tint does not change other users of the
        // same drawable.
        this.lockIcon = DrawableCompat.wrap(ContextCompat.getDrawable(this.getActivity(), R.drawable.ic_key_24dp)).mutate();
        DrawableCompat.setTint(this.lockIcon, -1040187393);
        // The view model receives the start arguments and the saved bundle and is then started.
        // This happens on every view creation, including after recreation.
        this.viewModel.init(this.getStartArguments(), savedInstanceState);
        this.viewModel.start();
        // Child fragments are added only on the first creation; after recreation the child
        // fragment manager restores them, and adding them again would create duplicates.
        if (savedInstanceState == null) {
            TopSectionFragment top = new TopSectionFragment();
            // commitAllowingStateLoss still commits if state has already been saved, accepting
            // that this transaction may be lost on restore.
            this.getChildFragmentManager().beginTransaction().replace(R.id.speed_dial_section, new SpeedDialFragment()).replace(R.id.top_section, top).commitAllowingStateLoss();
        }
        // Ads are preloaded only when the ads model is enabled, the device is not a TV, the
        // platform level is not 26 and the app flag has not disabled ads.
        if (Host.geti().getModel().getAdsModel().isEnabled() && !RsDevice.isTv && Build.VERSION.SDK_INT != 26 && !AppFlags.adsDisabled) {
            RewardedVideoOwner rewardedVideoOwner = this.getRewardedVideoOwner();
            // A load is skipped while one is in flight or already finished, so recreating the view
            // does not issue duplicate requests.
            if (!rewardedVideoOwner.isLoading() && !rewardedVideoOwner.isLoaded()) {
                rewardedVideoOwner.load();
            }

            InterstitialOwner interstitialOwner = this.getInterstitialOwner();
            if (!interstitialOwner.isLoading() && !interstitialOwner.isLoaded()) {
                interstitialOwner.load();
            }
        }

        return view;
    }

    @Override
    public void doDestroyView() {
        // The loader belongs to this view; doCreateView builds a new one next time.
        this.organizer.dispose();
        // Nulling the controller makes showRewardedVideo build a fresh one, with a new finish
        // listener, for the next view.
        if (this.rewardedVideo != null) {
            this.rewardedVideo.dispose();
            this.rewardedVideo = null;
        }

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the latest import task gets the answer; with no task started, only the superclass
        // sees it.
        if (this.photoImportTask != null) {
            this.photoImportTask.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every launch in this class uses ActionEvent.code as its request code, so the view model
        // can match each result to the action that started it.
        this.viewModel.onActivityResult(requestCode, resultCode, data);
    }

    private void dispatchItemAction(ActionEvent event) {
        // Chooses a launch by event.code. Codes 7 and 8 both open SkyEraserActivity with the
        // open-landscape action, and any code outside 2 to 10 does nothing.
        switch (event.code) {
            case 2:
                this.capturePhoto(event);
                break;
            case 3:
                // Only the code is passed, because the picker needs neither a uri nor extras from
                // the event.
                this.showPhotoSourceChooser(event.code);
                break;
            case 4:
                this.openExternalIntent(event);
                break;
            case 5:
                this.openSkyEraserProperties((ActionEvent)event);
                break;
            case 6:
                this.shareLandscape((ActionEvent)event);
                break;
            case 7:
            case 8:
                this.openSkyEraserLandscape((ActionEvent)event);
                break;
            case 9:
                this.openSkyEraserNewPhoto((ActionEvent)event);
                break;
            case 10:
                // Opens the event uri directly, with no request code and so no result.
                UriOpener.open(this.getActivity(), event.uri);
        }

    }

    public void onResume() {
        super.onResume();
        // Lifecycle calls reach the controller only once it exists, that is after a rewarded video
        // was first requested.
        if (this.rewardedVideo != null) {
            this.rewardedVideo.onActivityResume();
        }

        // The view model is told after the controller, so it sees a resumed screen every time the
        // fragment returns.
        this.viewModel.onResume();
    }

    public void onPause() {
        if (this.rewardedVideo != null) {
            this.rewardedVideo.onActivityPause();
        }

        super.onPause();
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        // All state to restore lives in the view model, which writes it here and reads it back
        // through init in doCreateView.
        this.viewModel.onSaveInstanceState(outState);
    }

    @Override
    public boolean doBackPressed() {
        // Returns the view model's answer about whether this screen consumed the press.
        return this.viewModel.onBackPressed();
    }

    private void setTopSectionVisible(TopSectionVisibilityEvent e) {
        // A hidden top section is set to gone, not invisible, so it frees its space.
        this.topSection.setVisibility(e.visible ? 0 : 8);
    }

    private void showMessageDialog(final DialogState state) {
        // A null or hidden state shows nothing; this method never closes a dialog that is already
        // open.
        if (state != null && state.visible) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(state.message);
            // Only Yes reports back, through onConfirmDialogPositive; No and cancelling just close
            // the dialog without telling the view model.
            builder.setPositiveButton(RsLocale.get("Yes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LandscapeOrganizerFragment.this.viewModel.onConfirmDialogPositive();
                }
            });
            builder.setNegativeButton(RsLocale.get("No"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
        }

    }

    private void showRewardedVideo(VisibilityState state) {
        // A null state is ignored, and a hidden state does nothing either; only a visible one
        // shows the video.
        if (state == null) {
            return;
        }

        if (state.visible) {
            // The controller is built once per view and reused for later requests; it falls back
            // between the two owners passed in.
            if (this.rewardedVideo == null) {
                this.rewardedVideo = new RewardedVideoWithFallbackController(this.getActivity(), this.getRewardedVideoOwner(), this.getInterstitialOwner());
                this.rewardedVideo.onFinish.add(new EventListener() {
                    public void onEvent(Event e) {
                        // Only a successful finish reaches the view model; a failed or cancelled
                        // video leaves its state unchanged.
                        if (((RewardedVideoWithFallbackController.FinishEvent)e).success) {
                            LandscapeOrganizerFragment.this.viewModel.onRewardedVideoFinished();
                        }
                    }
                });
            }

            this.rewardedVideo.show();
        }

    }

    private void updateUnlockPrompt(DialogState state) {
        if (state == null) {
            return;
        }

        // Each visible state delivered opens a new dialog; a hidden state dismisses the held one,
        // if any, and clears the field.
        if (state.visible) {
            this.showUnlockLandscapeDialog();
        } else {
            if (this.unlockDialog != null) {
                this.unlockDialog.dismiss();
            }

            this.unlockDialog = null;
        }

    }

    private void showUnlockLandscapeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(RsLocale.get("Unlock landscape"));
        // The dialog body comes from its own layout, inflated with no parent because the dialog
        // attaches it.
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.unlock_landscape_dialog, (ViewGroup)null);
        Button watchVideo = (Button)view.findViewById(R.id.watch_interstitial);
        watchVideo.setText(RsLocale.get("Watch now"));
        watchVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LandscapeOrganizerFragment.this.viewModel.onWatchVideoClick();
            }
        });
        ((TextView)view.findViewById(R.id.watch_interstitial_text)).setText(RsLocale.format("Watch a short video to unlock the landscape for {0} days", new String[]{"" + Host.geti().getRemoteConfig().getValue("landscape_unlock_timeout_days")}));
        Button installFullVersion = (Button)view.findViewById(R.id.install_full_version);
        installFullVersion.setText(RsLocale.get("Get Full Version"));
        installFullVersion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LandscapeOrganizerFragment.this.viewModel.onGetFullVersionClick();
            }
        });
        ((TextView)view.findViewById(R.id.install_full_version_text)).setText(RsLocale.get("All the landscapes available in Full Version of YoWindow"));
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Clears the reference on any dismissal, whether from the back key, an outside touch or
        // updateUnlockPrompt.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                LandscapeOrganizerFragment.this.unlockDialog = null;
            }
        });
        dialog.show();
        // Stored after show, so updateUnlockPrompt can close it later.
        this.unlockDialog = dialog;
    }

    private void animateRestoreButton(boolean enter) {
        // Nothing happens until some category with a visible restore button has been bound.
        if (this.restoreButton == null) {
            return;
        }

        // A button that is not visible is never animated.
        if (this.restoreButton.getVisibility() != 0) {
            return;
        }

        // Only a false argument starts ButtonAnimation; a true one does nothing here.
        if (!enter) {
            (new ButtonAnimation(this.restoreButton)).start();
        }

    }

    /**
     * Builds a send-multiple intent from the event's extras, then adds a localized subject, a
     * custom MIME type and the body as plain text and as HTML.
     */
    private void shareLandscape(ActionEvent event) {
        String sharingChooserTitle = RsLocale.get("Share");
        String mailSubject = RsLocale.get("YoWindow Weather") + " | " + RsLocale.get("Landscape");
        String mailPlainText = RsLocale.get("YoWindow Weather app required to open the landscape.") + "\n" + RsLocale.get("Download YoWindow MomentWeather") + " https://app.example/download\n";
        String mailHtml = RsLocale.get("YoWindow Weather app required to open the landscape.") + "\n<br/><a href=\"https://app.example/download\">Download YoWindow MomentWeather</a>\n<br/>";
        Intent intent = new Intent();
        // The extras are copied first, so the subject and text keys set afterwards replace any
        // keys with the same names in them.
        intent.putExtras(event.extras);
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.putExtra("android.intent.extra.SUBJECT", mailSubject);
        intent.setType("application/yowindow");
        intent.putExtra("android.intent.extra.TEXT", mailPlainText);
        intent.putExtra("android.intent.extra.HTML_TEXT", mailHtml);
        // ORs one more flag bit into the existing flags without clearing any that are already set.
        intent.setFlags(intent.getFlags() | 268435456);
        // The chooser shows a localized title, and its result returns to onActivityResult under
        // event.code.
        this.startActivityForResult(Intent.createChooser(intent, sharingChooserTitle), event.code);
    }

    private void openExternalIntent(ActionEvent event) {
        Intent intent = IntentUtil.createExternalIntent();
        // The external intent comes from IntentUtil; its result is routed by event.code like every
        // other launch.
        this.startActivityForResult(intent, event.code);
    }

    private void capturePhoto(ActionEvent event) {
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // With no activity that handles the capture action, nothing is launched and no result will
        // arrive.
        if (takePictureIntent.resolveActivity(this.getActivity().getPackageManager()) == null) {
            return;
        }
        // The output extra tells the camera where to write the image: the uri carried by the
        // event.
        takePictureIntent.putExtra("output", event.uri);
        this.startActivityForResult(takePictureIntent, event.code);
    }

    private void openSkyEraserProperties(ActionEvent event) {
        // The three SkyEraserActivity launchers differ only in their action string. All of them
        // pass event.uri as the data, and only the new-photo launcher also copies the extras.
        Intent intent = new Intent(this.getActivity(), SkyEraserActivity.class);
        intent.setAction("yo.skyeraser.activity.ACTION_OPEN_PROPERTIES");
        intent.setData(event.uri);
        this.startActivityForResult(intent, event.code);
    }

    private void openSkyEraserLandscape(ActionEvent event) {
        Intent intent = new Intent(this.getActivity(), SkyEraserActivity.class);
        intent.setAction("yo.skyeraser.activity.ACTION_OPEN_LANDSCAPE");
        intent.setData(event.uri);
        this.startActivityForResult(intent, event.code);
    }

    /**
     * Copies the event extras as well as the uri, unlike the properties and landscape launchers.
     */
    private void openSkyEraserNewPhoto(ActionEvent event) {
        Intent intent = new Intent(this.getActivity(), SkyEraserActivity.class);
        intent.setAction("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO");
        intent.setData(event.uri);
        intent.putExtras(event.extras);
        this.startActivityForResult(intent, event.code);
    }

    private void showPhotoSourceChooser(int requestCode) {
        // The pick intent targets the external image store, so the user chooses an existing photo.
        Intent photoPickerIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The list stays empty, so the initial-intents array has no entries and the chooser offers
        // only handlers of the pick intent.
        List otherIntentList = new ArrayList();
        Intent chooserIntent = Intent.createChooser(photoPickerIntent, RsLocale.get("Photo source"));
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[])otherIntentList.toArray(new Parcelable[otherIntentList.size()]));
        this.startActivityForResult(chooserIntent, requestCode);
    }

    private void showToast(final ToastMessage event) {
        // The duration comes from the event as given, with text and length both decided by the
        // view model.
        Toast.makeText(this.getActivity(), event.text, event.duration).show();
    }

    private void startCategoryTask(final PhotoImportRequest event) {
        // The task gets this fragment, the request id, a runnable that reports the same id to
        // onPhotoImportPermissionGranted, a null second runnable, and the title and message.
        this.photoImportTask = new PhotoImportTask(this, event.id, new Runnable() {
            public void run() {
                LandscapeOrganizerFragment.this.viewModel.onPhotoImportPermissionGranted(event.id);
            }
        }, (Runnable)null, event.title, event.message);
        this.photoImportTask.start();
    }

    private void updateItem(ItemChangedEvent event) {
        // A row that is not bound is skipped; when it is bound again, bind builds a fresh adapter
        // from category.items.
        RecyclerView list = (RecyclerView)this.categoryLists.get(event.categoryId);
        if (list == null) {
            return;
        }

        // isChanged wins if both flags are set; with neither set, nothing is redrawn.
        if (event.isChanged) {
            list.getAdapter().notifyItemChanged(event.position);
        } else if (event.isRemoved) {
            list.getAdapter().notifyItemRemoved(event.position);
        }

    }

    private void updateCategoryState(final CategoryStateEvent event) {
        Logger.log("LandscapeOrganizerFragment", "onCategoryStateChanged: onCategoryStateChanged %s", new Object[]{event.categoryId});
        // A category whose row is not bound is only logged; its new items appear the next time
        // bind runs for it.
        RecyclerView list = (RecyclerView)this.categoryLists.get(event.categoryId);
        if (list == null) {
            Logger.info("LandscapeOrganizerFragment", "onCategoryStateChanged: item list NOT found");
            return;
        }

        // The cast holds because bind always sets a LandscapeItemAdapter on every inner list.
        LandscapeItemAdapter adapter = (LandscapeItemAdapter)list.getAdapter();
        // Categories may not be loaded yet, and without them the new items cannot be found, so the
        // method stops.
        List<LandscapeCategory> categories = (List)this.viewModel.getCategories().getValue();
        if (categories == null) {
            Logger.info("LandscapeOrganizerFragment", "onCategoryStateChanged: categories NOT loaded");
            Logger.error("categories NOT loaded");
            return;
        }

        // Looks up the category whose id equals the event's id, to get its current item list.
        final LandscapeCategory category = (LandscapeCategory)CollectionUtil.find(categories, new CollectionUtil.Condition<LandscapeCategory>() {
            protected boolean test() {
                return ((LandscapeCategory)this.item).id.equals(event.categoryId);
            }
        });
        if (category == null) {
            Logger.info("LandscapeOrganizerFragment", "onCategoryStateChanged: category NOT found");
            Logger.error("category NOT found");
            return;
        }

        // setItems swaps in the list and redraws the whole row, unlike updateItem's
        // single-position notify.
        adapter.setItems(category.items);
    }

    private void updateActionMode(final ActionModeState state) {
        // There are three cases. Inactive ends any running mode and clears the field. Active with
        // no mode starts one. Active with a running mode invalidates it, so onPrepareActionMode
        // rereads the menu flags.
        if (!state.isActive) {
            if (this.actionMode != null) {
                this.actionMode.finish();
            }

            this.actionMode = null;
        } else if (this.actionMode == null && state.isActive) {
            this.startActionMode(state);
        } else if (this.actionMode != null && state.isActive) {
            this.actionMode.invalidate();
        }

    }

    private void startActionMode(final ActionModeState state) {
        Logger.info("LandscapeOrganizerFragment", "startActionMode");
        ((AppCompatActivity)this.getActivity()).startSupportActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.user_landsacpes_action_menu, menu);
                // Stored from the callback, so the field holds the mode as soon as it is created.
                LandscapeOrganizerFragment.this.actionMode = mode;
                return true;
            }

            // Menu visibility is read from the current state, so an invalidate shows the newest one.
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ActionModeState state = (ActionModeState)LandscapeOrganizerFragment.this.viewModel.getActionModeState().getValue();
                MenuItem edit = menu.findItem(R.id.action_edit);
                MenuItem props = menu.findItem(R.id.action_props);
                MenuItem share = menu.findItem(R.id.action_share);
                edit.setVisible(state.isEditVisible);
                props.setVisible(state.isPropertiesVisible);
                share.setVisible(state.isShareVisible);
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Delete returns true. Share, edit and properties notify the view model but then
                // return false.
                if (item.getItemId() == R.id.action_delete) {
                    Logger.info("LandscapeOrganizerFragment", "onDeleteItemClick");
                    LandscapeOrganizerFragment.this.viewModel.onDeleteClick();
                    return true;
                } else {
                    if (item.getItemId() == R.id.action_share) {
                        Logger.info("LandscapeOrganizerFragment", "onShareItemClick");
                        LandscapeOrganizerFragment.this.viewModel.onShareClick();
                    } else if (item.getItemId() == R.id.action_edit) {
                        Logger.info("LandscapeOrganizerFragment", "onEditItemClick");
                        LandscapeOrganizerFragment.this.viewModel.onEditClick();
                    } else if (item.getItemId() == R.id.action_props) {
                        Logger.info("LandscapeOrganizerFragment", "onOpenItemPropsClick");
                        LandscapeOrganizerFragment.this.viewModel.onPropertiesClick();
                    }

                    return false;
                }
            }

            public void onDestroyActionMode(ActionMode mode) {
                Logger.info("LandscapeOrganizerFragment", "onDestroyActionMode");
                // Runs however the mode ends, including when the user closes it from the bar, so
                // the view model always learns that it has ended.
                LandscapeOrganizerFragment.this.viewModel.onActionModeDestroyed();
            }
        });
    }

    private void scrollToCategoryAndItem(ScrollPosition event) {
        // Moves the outer list first so the target row can be bound, then scrolls inside that row.
        this.scrollToCategory(event.categoryIndex);
        this.scrollToItem(event.categoryIndex, event.itemIndex);
    }

    private void scrollToCategory(int index) {
        Logger.log("LandscapeOrganizerFragment", "scrollToCategory: %d", new Object[]{index});
        // Index 0 or below simply returns to the top, with no offset.
        if (index <= 0) {
            this.categoriesList.scrollToPosition(0);
            return;
        }

        View secondSection = this.findView(R.id.content_section);
        // The row is placed so its top sits offset pixels above the bottom of the content section.
        // For example, with a content height of 1200 px, a 300 px thumbnail and 50 dp converting
        // to 100 px, the row top lands 800 px from the list top.
        int offset = this.thumbnailSize + DisplayUtil.dpToPx(this.getActivity(), 50);
        this.layoutManager.scrollToPositionWithOffset(index, secondSection.getHeight() - offset);
    }

    private void scrollToItem(int category, int index) {
        Logger.log("LandscapeOrganizerFragment", "scrollToItem: %d -> %d", new Object[]{category, index});
        // When this ends up true, the row is left where it is.
        boolean elderSibling = false;
        // Category 0 uses the screen-width rule in isWithinFirstRows; any other category treats
        // indexes 0 and 1 as needing no scroll.
        if (category == 0) {
            elderSibling = this.isWithinFirstRows(index);
        } else {
            elderSibling = index < 2 ? true : false;
        }

        if (elderSibling) {
            return;
        }

        // Looked up by position rather than by id, since the scroll event carries indexes only.
        RecyclerView list = (RecyclerView)this.rowLists.get(category);
        if (list == null) {
            Logger.log("LandscapeOrganizerFragment", "scrollToItem: list NOT found!");
            return;
        }

        // The last item is only scrolled into view. Any other item is placed half a thumbnail from
        // the row start, so a 240 px thumbnail gives an offset of 120.
        if (index == list.getAdapter().getItemCount() - 1) {
            list.scrollToPosition(index);
        } else {
            LinearLayoutManager manager = (LinearLayoutManager)list.getLayoutManager();
            int dx = Math.round((float)this.thumbnailSize / 2.0F);
            manager.scrollToPositionWithOffset(index, dx);
        }

    }

    // True when the item falls into the first two rows of thumbnails that fit across the screen.
    private boolean isWithinFirstRows(int index) {
        int[] size = ScreenUtil.getDisplaySize(this.getActivity());
        // Integer division gives whole columns. For example, a first display value of 1080 with a
        // 300 px thumbnail gives 3 columns, so indexes 0 to 5 count as within the first rows and 6
        // does not.
        int columns = size[0] / Math.round((float)this.thumbnailSize);
        return index + 1 <= columns * 2;
    }

    private void finishWithResult(ResultEvent result) {
        Intent intent = new Intent();
        // The event writes its own data into the intent, and the result code comes from the same
        // event.
        result.writeTo(intent);
        this.setResult(result.resultCode, intent);
    }

    private void hideProgress() {
        // Set to gone, so the progress view takes no space while hidden.
        this.progressView.setVisibility(8);
    }

    private void showProgress(VisibilityState state) {
        this.progressView.setVisibility(0);
        String waitText = RsLocale.get("Please wait...");
        // A null or empty text falls back to the localized wait message.
        String message = !TextUtils.isEmpty(state.text) ? state.text.toString() : waitText;
        this.progressView.setText(message);
    }

    /**
     * The outer adapter has one row per category; the categories observer replaces its list
     * reference wholesale.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {
        private List<LandscapeCategory> categories;

        public CategoryAdapter(List<LandscapeCategory> categories) {
            this.categories = categories;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            this.bindHolder((CategoryViewHolder)holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        @NonNull
        public CategoryViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService("layout_inflater");
            View itemView = inflater.inflate(R.layout.landscape_category_view_item, parent, false);
            // View type 1 selects the grid layout for the row's inner list.
            return LandscapeOrganizerFragment.this.new CategoryViewHolder(itemView, viewType == 1);
        }

        public void bindHolder(@NonNull CategoryViewHolder holder, int position) {
            holder.bind(position, (LandscapeCategory)this.categories.get(position));
        }

        public int getItemViewType(int position) {
            LandscapeCategory category = (LandscapeCategory)this.categories.get(position);
            // Only the category whose id is native gets type 1, a grid holder; every other
            // category gets a single horizontal line.
            return category.id.equals("native") ? 1 : 0;
        }

        public int getItemCount() {
            return this.categories.size();
        }
    }

    /**
     * Holds one category row. The layout manager is fixed when the holder is created, which is why
     * the grid case needs its own view type.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final Button restoreButton;
        private final Button editButton;
        private final RecyclerView itemList;
        private final TextView link;

        public CategoryViewHolder(View itemView, boolean useGrid) {
            super(itemView);
            this.title = (TextView)itemView.findViewById(R.id.title);
            this.restoreButton = (Button)itemView.findViewById(R.id.restore_button);
            this.editButton = (Button)itemView.findViewById(R.id.edit_button);
            this.link = (TextView)itemView.findViewById(R.id.link);
            this.itemList = (RecyclerView)itemView.findViewById(R.id.list);
            Object layoutManager;
            if (useGrid) {
                Context context = itemView.getContext();
                int orientation = context.getResources().getConfiguration().orientation;
                // Horizontal grid: a single row in landscape orientation, two rows otherwise.
                int columnCount = orientation == 2 ? 1 : 2;
                layoutManager = new GridLayoutManager(context, columnCount, GridLayoutManager.HORIZONTAL, false);
            } else {
                layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            }

            this.itemList.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
            // The shared pool lets rows reuse each other's card views.
            this.itemList.setRecycledViewPool(LandscapeOrganizerFragment.this.recycledViewPool);
            this.itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // While any row is dragged or settling, the outer list's layout is frozen, so
                    // it neither relays out nor scrolls. It unfreezes once that row becomes idle.
                    LandscapeOrganizerFragment.this.categoriesList.setLayoutFrozen(newState != 0);
                }
            });
        }

        public void bind(final int position, final LandscapeCategory category) {
            Logger.log("CategoryViewHolder", "%s::bind: pos=%d, cat=%s", new Object[]{this, position, category.id});
            this.title.setText(category.title);
            // Each optional view is shown or hidden on every bind because holders are reused;
            // listeners are set only on views that are shown.
            this.restoreButton.setVisibility(category.isRestoreVisible ? 0 : 8);
            if (category.isRestoreVisible) {
                this.restoreButton.setText(RsLocale.get("Restore landscapes"));
                this.restoreButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        LandscapeOrganizerFragment.this.viewModel.onRestoreClick();
                    }
                });
                // The fragment keeps this button for animateRestoreButton; a later bind of another
                // restore category replaces it.
                LandscapeOrganizerFragment.this.restoreButton = this.restoreButton;
            }

            this.link.setVisibility(category.isLinkVisible ? 0 : 8);
            if (category.isLinkVisible) {
                String text = RsLocale.get("Create high quality landscapes");
                SpannableString content = new SpannableString(text);
                // The underline covers the whole link text.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                this.link.setText(content);
                this.link.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        LandscapeOrganizerFragment.this.viewModel.onLinkClick(category);
                    }
                });
            }

            this.editButton.setVisibility(category.isEditVisible ? 0 : 8);
            if (category.isEditVisible) {
                // The edit icon goes on the start side only; the other three sides get none.
                this.editButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(LandscapeOrganizerFragment.this.getActivity(), R.drawable.ic_edit_24dp_blu_v), (Drawable)null, (Drawable)null, (Drawable)null);
                this.editButton.setText(RsLocale.get("Edit Landscape"));
                this.editButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        LandscapeOrganizerFragment.this.viewModel.onEditLandscapeClick();
                    }
                });
            }

            List<LandscapeCard> items = category.items;
            // A new adapter is built on each bind around the category's own list, which
            // updateCategoryState can later replace through setItems.
            LandscapeOrganizerFragment.LandscapeItemAdapter itemAdapter = LandscapeOrganizerFragment.this.new LandscapeItemAdapter(items);
            // Both lookups are refreshed on every bind: rows are recycled, so a holder may now
            // show another category and must replace the earlier mapping for this position and
            // this id, and drop its mappings for the position and id it showed before.
            int oldPosition = LandscapeOrganizerFragment.this.rowLists.indexOfValue(this.itemList);
            if (oldPosition >= 0) {
                LandscapeOrganizerFragment.this.rowLists.removeAt(oldPosition);
            }
            LandscapeOrganizerFragment.this.categoryLists.values().remove(this.itemList);
            LandscapeOrganizerFragment.this.rowLists.put(position, this.itemList);
            LandscapeOrganizerFragment.this.categoryLists.put(category.id, this.itemList);
            this.itemList.setAdapter(itemAdapter);
        }
    }

    /**
     * The inner adapter for one row's cards. Its list reference is the category's list, replaced
     * only through setItems.
     */
    private class LandscapeItemAdapter extends RecyclerView.Adapter {
        private List<LandscapeCard> items;

        public LandscapeItemAdapter(List<LandscapeCard> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            this.bindHolder((LandscapeItemViewHolder)holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        @NonNull
        public LandscapeItemViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService("layout_inflater");
            View itemView = inflater.inflate(R.layout.landscape_organizer_landscape_item, parent, false);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each card is square, with thumbnailSize pixels on each side, matching the size given
            // to the loader.
            layoutParams.width = Math.round((float)LandscapeOrganizerFragment.this.thumbnailSize);
            layoutParams.height = Math.round((float)LandscapeOrganizerFragment.this.thumbnailSize);
            // On a TV, cards can take focus; the focus listener in bind marks the focused card as
            // selected.
            if (RsDevice.isTv) {
                itemView.setFocusableInTouchMode(true);
            }

            return LandscapeOrganizerFragment.this.new LandscapeItemViewHolder(itemView);
        }

        public void bindHolder(@NonNull LandscapeItemViewHolder holder, int position) {
            holder.bind(position, (LandscapeCard)this.items.get(position));
        }

        public int getItemCount() {
            return this.items.size();
        }

        public void setItems(List<LandscapeCard> items) {
            this.items = items;
            // Redraws the entire row, since items may have been added, removed or reordered.
            this.notifyDataSetChanged();
        }
    }

    private class LandscapeItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView picture;
        private final View selector;
        private final View tint;
        private final ImageView newIcon;
        private final ImageView newLockedIcon;
        private final ImageView lockedIcon;

        public LandscapeItemViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView)itemView.findViewById(R.id.text);
            this.picture = (ImageView)itemView.findViewById(R.id.picture);
            this.tint = itemView.findViewById(R.id.tint);
            this.selector = itemView.findViewById(R.id.selector);
            this.lockedIcon = (ImageView)itemView.findViewById(R.id.iv_locked);
            this.newLockedIcon = (ImageView)itemView.findViewById(R.id.iv_new_locked);
            this.newIcon = (ImageView)itemView.findViewById(R.id.iv_new);
        }

        public void bind(int position, final LandscapeCard card) {
            String thumbnail = card.thumbnailUrl;
            // A thumbnail is loaded only when it is enabled and its url is non-empty; otherwise
            // the picture is cleared so a recycled view does not show an old image.
            if (card.isThumbnailEnabled && !TextUtils.isEmpty(thumbnail)) {
                LandscapeOrganizerFragment.this.organizer.load(this.itemView.getContext(), position, card, this.picture);
            } else {
                this.picture.setImageDrawable((Drawable)null);
            }

            // Lock badges are set only for lockable cards, which must be LandscapeCardItem, and hidden
            // for the others; a new card shows the locked-new badge while locked and the plain new
            // badge once unlocked.
            if (card.isLockable) {
                LandscapeCardItem item = (LandscapeCardItem)card;
                boolean isNew = item.isNew;
                boolean unlocked = item.isUnlocked;
                this.lockedIcon.setVisibility(unlocked ? 8 : 0);
                if (!unlocked) {
                    this.lockedIcon.setImageDrawable(LandscapeOrganizerFragment.this.lockIcon);
                }

                this.newLockedIcon.setVisibility(isNew && !unlocked ? 0 : 8);
                this.newIcon.setVisibility(isNew && unlocked ? 0 : 8);
            } else {
                this.lockedIcon.setVisibility(8);
                this.newLockedIcon.setVisibility(8);
                this.newIcon.setVisibility(8);
            }

            // The title is hidden when disabled; when enabled, it is still hidden if its text is
            // empty.
            this.title.setVisibility(card.isTitleVisible ? 0 : 8);
            if (card.isTitleVisible) {
                String title = card.title;
                this.title.setVisibility(TextUtils.isEmpty(title) ? 8 : 0);
                this.title.setText(title);
            }

            // The old listeners are removed before new ones are set; the new ones capture this
            // card.
            this.itemView.setOnLongClickListener((View.OnLongClickListener)null);
            this.itemView.setOnFocusChangeListener((View.OnFocusChangeListener)null);
            this.itemView.setOnClickListener((View.OnClickListener)null);
            this.selector.setActivated(card.isSelected);
            // The tint uses invisible rather than gone, so it keeps its layout space.
            this.tint.setVisibility(card.isTinted ? 0 : 4);
            this.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    v.setSelected(hasFocus);
                }
            });
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // getAdapterPosition is read at click time, so a position shifted by earlier
                    // removals is current rather than the one from bind.
                    return LandscapeOrganizerFragment.this.viewModel.onItemLongClick(LandscapeItemViewHolder.this.getAdapterPosition(), card);
                }
            });
            this.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Logger.log("LandscapeOrganizerFragment", "onItemClick %s -> %d", new Object[]{card.categoryId, LandscapeItemViewHolder.this.getAdapterPosition()});
                    LandscapeOrganizerFragment.this.viewModel.onItemClick(LandscapeItemViewHolder.this.getAdapterPosition(), card);
                }
            });
        }
    }

    /**
     * Created on first use; this needs getContext, so call it only while the fragment is attached.
     */
    public InterstitialOwner getInterstitialOwner() {
        if (this.interstitialOwner == null) {
            this.interstitialOwner = new InterstitialOwner(this.getContext());
        }

        return this.interstitialOwner;
    }

    /**
     * Created on first use with the fragment's context, and then shared by the preload step and
     * the controller.
     */
    public RewardedVideoOwner getRewardedVideoOwner() {
        if (this.rewardedVideoOwner == null) {
            this.rewardedVideoOwner = new RewardedVideoOwner(this.getContext());
        }

        return this.rewardedVideoOwner;
    }
}

/*
 * Builds a vertical column of two buttons in code, and sends the chosen photo source to the
 * organizer's view model when one is tapped.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import rs.lib.locale.RsLocale;

import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewmodel.model.ActionEvent;

/**
 * The buttons that make a new landscape from a photo: from the camera or from the gallery.
 */
public class SpeedDialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so this fragment talks to the same view model that
        // LandscapeOrganizerActivity gets.
        final LandscapeOrganizerViewModel viewModel = ViewModelProviders.of(getActivity()).get(LandscapeOrganizerViewModel.class);
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        String[] titles = {RsLocale.get("Camera"), RsLocale.get("Gallery")};
        // Parallel to titles by index: button i shows titles[i] and sends sources[i]; for example,
        // i = 1 gives Gallery and ActionEvent.GALLERY.
        final int[] sources = {ActionEvent.CAMERA, ActionEvent.GALLERY};
        for (int i = 0; i < titles.length; i++) {
            // A final copy made on each pass, so each listener keeps its own source.
            final int source = sources[i];
            Button button = new Button(getActivity());
            button.setText(titles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewModel.onPhotoSourceClick(source);
                }
            });
            view.addView(button);
        }
        return view;
    }
}

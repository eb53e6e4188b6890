/*
 * Shows a list of tracks in a RecyclerView, one row per track, with a check mark and selected
 * state on tracks marked selected. Each row's label is a localized language name when a language
 * code can be derived, otherwise the raw name or language. init copies the tracks and stores the
 * context and listener; it must run before rows are created, because inflation and the fallback
 * label use that context. Tapping a row hands its Track to the listener.
 */
package com.alletec.doris.ui.trackselection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alletec.doris.entity.Track;
import com.alletec.doris.ui.R;
import com.alletec.doris.util.LocalizationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrackSelectionSimpleAdapter extends RecyclerView.Adapter<TrackSelectionViewHolder> {

    public interface OnTrackSelectionListener {
        void onTrackSelected(Track track);
    }

    /**
     * Holds a separate copy of the list, so adding or removing items in the caller's list after
     * init does not change the rows.
     */
    private final List<Track> tracks = new ArrayList<>();

    private Context context;
    private OnTrackSelectionListener trackSelectionListener;
    private final LocalizationService localizationService = new LocalizationService(Locale.getDefault());

    /**
     * Each call replaces the previous contents; a null list leaves the adapter empty.
     */
    public void init(Context context, List<Track> tracks, OnTrackSelectionListener trackSelectionListener) {
        this.tracks.clear();
        this.context = context;
        this.trackSelectionListener = trackSelectionListener;
        if (tracks != null) {
            this.tracks.addAll(tracks);
        }
    }

    @Override
    public TrackSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.track_list_item, parent, false);

        return new TrackSelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackSelectionViewHolder holder, int position) {
        Track track = tracks.get(position);
        holder.textView.setText(getTrackDisplayName(track.getName(), track.getLanguage()));
        holder.checkView.setVisibility(track.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(track.isSelected());
        holder.itemView.setOnClickListener(v -> {
            // The listener is read when the tap happens, so one set by a later init is used; with
            // none set, taps do nothing.
            OnTrackSelectionListener listener = trackSelectionListener;
            if (listener != null) {
                listener.onTrackSelected(track);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.isEmpty() ? 0 : tracks.size();
    }

    // Prefers the localized language label; falls back to the raw name or language.
    private String getTrackDisplayName(String trackName, String trackLanguage) {
        if (trackName == null && trackLanguage == null) {
            return context.getResources().getString(R.string.exo_track_unknown);
        }

        // The language is tried first; the name is tried as a language code only when the language
        // is null.
        String languageCode = trackLanguage != null
                ? localizationService.getCanonicalLanguageCode(trackLanguage)
                : localizationService.getCanonicalLanguageCode(trackName);

        if (languageCode != null) {
            return localizationService.getLocalizedLanguageLabel(languageCode, true);
        }

        // Reached when no code is found; the name is preferred over the language.
        return trackName == null ? trackLanguage : trackName;
    }
}

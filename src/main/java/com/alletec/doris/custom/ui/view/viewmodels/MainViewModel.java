/*
 * Plain mutable holder of what the UI shows; its fields are written and read directly, with no
 * checks.
 */
package com.alletec.doris.custom.ui.view.viewmodels;

/**
 * What the player's UI shows, kept in step with the player by the view controller.
 */
public class MainViewModel {
    public long currentPosition;
    public boolean isPlaying;
    public boolean isAdPlaying;
    public UiViewModel.UiTranslationViewModel translations;
}

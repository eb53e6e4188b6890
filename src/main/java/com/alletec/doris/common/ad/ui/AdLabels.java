/*
 * Holds the five texts of the ad overlay: learn more, the two ad countdown words, the skip
 * countdown and skip.
 */
package com.alletec.doris.common.ad.ui;

/**
 * The texts of the ad overlay. The no-argument constructor gives the English ones.
 */
public class AdLabels {
    private final String learnMoreLabel;
    private final String adsCountDownAdLabel;
    private final String adsCountDownOfLabel;
    private final String skipCountDownLabel;
    private final String skipLabel;

    public AdLabels() {
        this("Learn more", "Ad", "of", "Skip in", "Skip ad");
    }

    /**
     * Arguments are positional strings, so two passed in the wrong order swap texts on screen with
     * no error.
     */
    public AdLabels(String learnMoreLabel, String adsCountDownAdLabel, String adsCountDownOfLabel,
                    String skipCountDownLabel, String skipLabel) {
        this.learnMoreLabel = learnMoreLabel;
        this.adsCountDownAdLabel = adsCountDownAdLabel;
        this.adsCountDownOfLabel = adsCountDownOfLabel;
        this.skipCountDownLabel = skipCountDownLabel;
        this.skipLabel = skipLabel;
    }

    public String getLearnMoreLabel() {
        return learnMoreLabel;
    }

    public String getAdsCountDownAdLabel() {
        return adsCountDownAdLabel;
    }

    public String getAdsCountDownOfLabel() {
        return adsCountDownOfLabel;
    }

    public String getSkipCountDownLabel() {
        return skipCountDownLabel;
    }

    public String getSkipLabel() {
        return skipLabel;
    }
}

/*
 * What is playing now: title, start and end dates, and channel logo. EMPTY stands for no program,
 * with a null title and logo and both dates 0.
 */
package com.alletec.doris.custom.ui.entity.program;

/**
 * What is playing now: title, start and end dates, channel logo.
 */
public final class ProgramInfo {
    public static final ProgramInfo EMPTY = new ProgramInfo(null, 0, 0, null);

    private final String title;
    private final long startDate;
    private final long endDate;
    private final String channelLogoUrl;

    public ProgramInfo(String title, long startDate, long endDate, String channelLogoUrl) {
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.channelLogoUrl = channelLogoUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getChannelLogoUrl() {
        return channelLogoUrl;
    }
}

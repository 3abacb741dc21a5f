/*
 * Tracks a history view's sort mode and details mode. changeMode cycles Mode1 to Mode4 and back to
 * Mode1, and changeDetailsMode toggles between Normal and Short. Each sort mode maps to a
 * grouping: Mode1 and Mode2 group by type, Mode3 and Mode4 by date. Odd modes sort dates
 * descending and even modes ascending. HistoryService.groupRecords reads both through
 * package-private getters.
 */
package com.briratra.model.history;

public class DisplayInfo {

    private SortMode currentMode;
    private DetailsMode currentDetailsMode;

    public DisplayInfo(SortMode mode, DetailsMode detailsMode) {
        currentMode = mode;
        currentDetailsMode = detailsMode;
    }

    /**
     * Copy constructor taking both modes from another instance.
     */
    public DisplayInfo(DisplayInfo info) {
        this(info.currentMode, info.currentDetailsMode);
    }

    /**
     * Flips between the two detail levels and returns the new one.
     */
    public DetailsMode changeDetailsMode() {
        switch (currentDetailsMode) {
            case Normal:
                currentDetailsMode = DetailsMode.Short;
                break;
            case Short:
                currentDetailsMode = DetailsMode.Normal;
                break;
        }
        return currentDetailsMode;
    }

    public SortMode changeMode() {
        switch (currentMode) {
            case Mode1:
                currentMode = SortMode.Mode2;
                break;
            case Mode2:
                currentMode = SortMode.Mode3;
                break;
            case Mode3:
                currentMode = SortMode.Mode4;
                break;
            case Mode4:
                currentMode = SortMode.Mode1;
                break;
        }
        return currentMode;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DisplayInfo)) {
            return false;
        } else {
            DisplayInfo otherInfo = (DisplayInfo) other;
            return otherInfo.currentMode == currentMode
                    && otherInfo.currentDetailsMode == currentDetailsMode;
        }
    }

    /**
     * Odd modes (1, 3) give newest-first ordering and even modes (2, 4) give oldest-first.
     */
    DateSortMode getDateSortMode() {
        switch (currentMode) {
            case Mode1:
            case Mode3:
                return DateSortMode.Descending;
            case Mode2:
            case Mode4:
                return DateSortMode.Ascending;
            default:
                return DateSortMode.Descending;
        }
    }

    public DetailsMode getDetailsMode() {
        return currentDetailsMode;
    }

    /**
     * The first two modes group by flow type and the last two by date alone.
     */
    GroupMode getGroupMode() {
        switch (currentMode) {
            case Mode1:
            case Mode2:
                return GroupMode.ByType;
            case Mode3:
            case Mode4:
                return GroupMode.ByDate;
            default:
                return GroupMode.ByType;
        }
    }

    /**
     * Gives the sort mode's position, 1 to 4.
     */
    public int getModeNumber() {
        switch (currentMode) {
            case Mode1:
                return 1;
            case Mode2:
                return 2;
            case Mode3:
                return 3;
            case Mode4:
                return 4;
        }
        return 0;
    }

    public enum DateSortMode {
        Ascending,
        Descending
    }

    public enum DetailsMode {
        Normal,
        Short
    }

    public enum GroupMode {
        ByType,
        ByDate
    }

    public enum SortMode {
        Mode1,
        Mode2,
        Mode3,
        Mode4
    }

}

/*
 * Defines a closed set of presence statuses, each pairing a short protocol code with a resource
 * key for its display text and an icon name. The statusGroups table lists them in several
 * orderings; group 0 holds all fifteen, so fromCode searches it to turn a code back into an
 * instance, while fromIndex picks by position from the last group. Both lookups fall back to
 * online when nothing matches. staticClinitSuperClone rebuilds every instance and the table, and
 * staticSuperCleaningRoutine clears the private ones, so code comparing statuses by reference must
 * not keep instances across those calls.
 */
package com.ralnerex.messenger;

import java.util.Enumeration;

import calrarel.CalraRel;

public final class OnlineStatus {
    public static OnlineStatus online = new OnlineStatus("NLN", "%TXT_ONLINE%", "status_normal");
    public static OnlineStatus away = new OnlineStatus("AWY", "%TXT_AWAY%", "status_busy");
    public static OnlineStatus busy = new OnlineStatus("BSY", "%TXT_BUSY%", "status_busy");
    public static OnlineStatus beRightBack = new OnlineStatus("BRB", "%TXT_BERIGHTBACK%", "status_busy");
    public static OnlineStatus onPhone = new OnlineStatus("PHN", "%TXT_ONPHONE%", "status_busy");
    public static OnlineStatus invisible = new OnlineStatus("HDN", "%TXT_INVISIBLE%", "status_offline");
    public static OnlineStatus offline = new OnlineStatus("FLN", "%TXT_OFFLINE%", "status_offline");
    public static OnlineStatus customNormal = new OnlineStatus("CUS", "", "status_normal");
    public static OnlineStatus customBusy = new OnlineStatus("CUB", "", "status_busy");
    /**
     * The six private statuses are reachable from outside only through fromCode or getGroups.
     */
    private static OnlineStatus outToLunch = new OnlineStatus("LUN", "%TXT_OUTLUNCH%", "status_busy");
    private static OnlineStatus steppedOut = new OnlineStatus("STO", "%TXT_STEPPEDOUT%", "status_busy");
    private static OnlineStatus notAtDesk = new OnlineStatus("NAD", "%TXT_NOTATDESK%", "status_busy");
    private static OnlineStatus notAtHome = new OnlineStatus("NAH", "%TXT_NOTATHOME%", "status_busy");
    private static OnlineStatus notInOffice = new OnlineStatus("NIO", "%TXT_NOTINOFF%", "status_busy");
    private static OnlineStatus onVacation = new OnlineStatus("ONV", "%TXT_ONVACATION%", "status_busy");
    /**
     * Rows share the same instances rather than copies, so an entry in any row is identical (==)
     * to the field of that status.
     */
    private static OnlineStatus[][] statusGroups = new OnlineStatus[][] {
            { online, away, busy, beRightBack, onPhone, outToLunch, invisible, steppedOut, notAtDesk, notAtHome, notInOffice, onVacation, offline, customNormal, customBusy },
            { online, away, busy, beRightBack, onPhone, outToLunch, invisible, offline }, { online, steppedOut, busy, beRightBack, notAtDesk, notAtHome, notInOffice, onVacation, invisible, offline }, { online, away, offline },
            { online, away, busy, offline }, { online, away, offline }, { online, away, offline }, { online, away, offline }, { online, busy, beRightBack, onPhone, away, invisible } };
    /**
     * Counts constructor calls: fifteen after class initialization, and fifteen again after
     * staticClinitSuperClone resets and rebuilds.
     */
    private static int instanceCount;
    private final String code;
    private final String textKey;
    private final String iconName;

    private OnlineStatus(String code, String textKey, String iconName) {
        OnlineStatus.instanceCount++;
        this.code = code;
        this.textKey = textKey;
        this.iconName = iconName;
    }

    public static Enumeration enumerate(Network network) {
        return new StatusEnumeration(null);
    }

    public static OnlineStatus fromCode(String code) {
        // Linear scan of group 0, which contains all fifteen statuses; "BRB" returns beRightBack,
        // while an unknown code or null returns online because equals(null) is false.
        for (int i = 0; i < statusGroups[0].length; i++) {
            if (statusGroups[0][i].code.equals(code)) {
                return statusGroups[0][i];
            }
        }
        return online;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getText() {
        // The key is resolved through UiResources on each call, not stored.
        return UiResources.getInstance().getString(this.textKey);
    }

    public final String getIconName() {
        return this.iconName;
    }

    public static OnlineStatus fromIndex(int index, Network network) {
        // Only the last group, {online, busy, beRightBack, onPhone, away, invisible}, is indexed:
        // index 2 gives beRightBack, 6 or more gives online, and a negative index throws
        // ArrayIndexOutOfBoundsException because the length check passes.
        int group = statusGroups.length - 1;
        if (statusGroups[group].length > index) {
            return statusGroups[group][index];
        }
        return online;
    }

    static OnlineStatus[][] getGroups() {
        // Returns the table itself, so a change to it affects fromCode and fromIndex.
        return statusGroups;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.w");
        // Reset first so the count covers only the rebuilt set; objects created earlier stay alive
        // but are no longer identical to the fields.
        instanceCount = 0;
        online = new OnlineStatus("NLN", "%TXT_ONLINE%", "status_normal");
        away = new OnlineStatus("AWY", "%TXT_AWAY%", "status_busy");
        busy = new OnlineStatus("BSY", "%TXT_BUSY%", "status_busy");
        beRightBack = new OnlineStatus("BRB", "%TXT_BERIGHTBACK%", "status_busy");
        onPhone = new OnlineStatus("PHN", "%TXT_ONPHONE%", "status_busy");
        invisible = new OnlineStatus("HDN", "%TXT_INVISIBLE%", "status_offline");
        offline = new OnlineStatus("FLN", "%TXT_OFFLINE%", "status_offline");
        customNormal = new OnlineStatus("CUS", "", "status_normal");
        customBusy = new OnlineStatus("CUB", "", "status_busy");
        outToLunch = new OnlineStatus("LUN", "%TXT_OUTLUNCH%", "status_busy");
        steppedOut = new OnlineStatus("STO", "%TXT_STEPPEDOUT%", "status_busy");
        notAtDesk = new OnlineStatus("NAD", "%TXT_NOTATDESK%", "status_busy");
        notAtHome = new OnlineStatus("NAH", "%TXT_NOTATHOME%", "status_busy");
        notInOffice = new OnlineStatus("NIO", "%TXT_NOTINOFF%", "status_busy");
        onVacation = new OnlineStatus("ONV", "%TXT_ONVACATION%", "status_busy");
        // The table must be rebuilt after the fields, because its rows copy the field values
        // current at this point.
        statusGroups = new OnlineStatus[][] {
            { online, away, busy, beRightBack, onPhone, outToLunch, invisible, steppedOut, notAtDesk, notAtHome, notInOffice, onVacation, offline, customNormal, customBusy },
            { online, away, busy, beRightBack, onPhone, outToLunch, invisible, offline }, { online, steppedOut, busy, beRightBack, notAtDesk, notAtHome, notInOffice, onVacation, invisible, offline }, { online, away, offline },
            { online, away, busy, offline }, { online, away, offline }, { online, away, offline }, { online, away, offline }, { online, busy, beRightBack, onPhone, away, invisible } };
    }

    public static void staticSuperCleaningRoutine() {
        // Only the six private fields are nulled; statusGroups still holds their old objects, so
        // fromCode keeps finding those codes until the table is rebuilt.
        OnlineStatus.instanceCount = 0;
        OnlineStatus.outToLunch = null;
        OnlineStatus.steppedOut = null;
        OnlineStatus.notAtDesk = null;
        OnlineStatus.notAtHome = null;
        OnlineStatus.notInOffice = null;
        OnlineStatus.onVacation = null;
    }

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.w");
    }
}

package gallalin.android.defaultappset;

/**
 * Tells onResume whether to reload the list after returning from another screen.
 */
enum ClearState {
    /** default state: the list is reloaded on resume */
    DEFAULT,
    /** defaults are being cleared one app at a time through the settings details screen */
    CLEARING_DEFAULTAPPS,
    /** a details screen is open; on resume only the state is reset */
    SHOWING_DETAILS,
}

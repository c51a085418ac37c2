package unnamed;

/**
 * Parameter type of ScreenOnReceiver's public constructor (callers pass null); it has no members
 * and is never created.
 */
public final class ScreenOnAccess {

    private ScreenOnAccess() {
    }
}

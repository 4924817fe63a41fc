package viewtags;

/**
 * These serve as view tag keys and must differ so the two tags don't overwrite each other.
 */
public abstract class ResourceIds {
    public static final int tagFlagId = 2131296579;
    public static final int tagHolderId = 2131296745;
}

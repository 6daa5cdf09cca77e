package app.view;

/**
 * Ids for view tags.
 */
public final class ViewTagIds {

    /**
     * Key under which setTagId stores a ViewTagValue on a view.
     */
    public static final int TAG_ID = 2131296826;

}

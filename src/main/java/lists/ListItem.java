package lists;

/**
 * One row of a list dialog: an id, the label shown, and an icon URI (may be null).
 */
public class ListItem {
    private String id;
    private String label;
    private String iconUri;

    public ListItem(String id, String label, String iconUri) {
        this.id = id;
        this.label = label;
        this.iconUri = iconUri;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUri() {
        return iconUri;
    }

    /**
     * The list shows this text.
     */
    @Override
    public String toString() {
        return label;
    }
}

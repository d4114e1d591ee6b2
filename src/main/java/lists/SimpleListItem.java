/*
 * A ListItem with no icon, its icon URI always null.
 */
package lists;

public class SimpleListItem extends ListItem {
    public SimpleListItem(String id, String label) {
        super(id, label, null);
    }
}

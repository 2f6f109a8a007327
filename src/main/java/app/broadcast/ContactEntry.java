/*
 * Plain holder for one contact's label, id, image URL and subtitle.
 */
package app.broadcast;

public final class ContactEntry {
    public String label;
    public Long id;
    public String imageUrl;
    public String subtitle;
}

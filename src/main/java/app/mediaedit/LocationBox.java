package app.mediaedit;

/**
 * Where a location sticker sits on a shown story (container pixels), and the place it names: a
 * touch inside opens the map there.
 */
public final class LocationBox {
    public int x, y, width, height;
    public Double latitude, longitude;
}

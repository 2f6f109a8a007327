/*
 * Gson-mapped bundle of result arrays, one per item type (ChatRecord, Album, OrderItem, Booking,
 * Order, Participant), plus a raw Object array and a Cart. setFromObjects fills one typed array
 * from an untyped Object array by looking at its first element, while setRaw keeps an untyped
 * array as it is given.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResultSet extends BaseModel implements Serializable {

    @SerializedName("a1")
    ChatRecord[] tracks;

    @SerializedName("a2")
    Album[] albums;

    @SerializedName("a3")
    OrderItem[] artists;

    @SerializedName("a4")
    Booking[] genres;

    @SerializedName("a5")
    Order[] images;

    @SerializedName("a6")
    Participant[] videos;

    @SerializedName("a7")
    Object[] raw;

    @SerializedName("a8")
    Cart meta;

    public ResultSet() {}

    public ResultSet(int i) {}

    // Copies at most 24 items into the array matching the first element's type; Order items are not capped.
    public final void setFromObjects(Object[] objects) {
        int maxCount = 24;
        // A null or empty array leaves every field as it was.
        if (objects != null && objects.length > 0) {
            // Only the first element chooses the target array; each copied element must be of that
            // same type or its cast throws ClassCastException, and a null first element matches no
            // branch, so nothing is set.
            Object obj = objects[0];
            if (obj instanceof Order) {
                maxCount = objects.length;
            }
            // Example: 30 ChatRecord objects give a tracks array of 24 holding objects[0] to
            // objects[23], while 30 Order objects give an images array of 30.
            int min = Math.min(objects.length, maxCount);
            int index = 0;
            // The instanceof checks run in this order, so an object that is an instance of several
            // of these types goes to the first matching array; each branch replaces only its own
            // array, and a first element of none of these types stores nothing.
            if (obj instanceof ChatRecord) {
                ChatRecord[] trackArr = new ChatRecord[min];
                while (index < min) {
                    trackArr[index] = (ChatRecord) objects[index];
                    index++;
                }
                this.tracks = trackArr;
                return;
            } else if (obj instanceof Album) {
                Album[] albumArr = new Album[min];
                while (index < min) {
                    albumArr[index] = (Album) objects[index];
                    index++;
                }
                this.albums = albumArr;
                return;
            } else if (obj instanceof Participant) {
                Participant[] videoArr = new Participant[min];
                while (index < min) {
                    videoArr[index] = (Participant) objects[index];
                    index++;
                }
                this.videos = videoArr;
                return;
            } else if (obj instanceof Booking) {
                Booking[] genreArr = new Booking[min];
                while (index < min) {
                    genreArr[index] = (Booking) objects[index];
                    index++;
                }
                this.genres = genreArr;
                return;
            } else if (obj instanceof OrderItem) {
                OrderItem[] artistArr = new OrderItem[min];
                while (index < min) {
                    artistArr[index] = (OrderItem) objects[index];
                    index++;
                }
                this.artists = artistArr;
                return;
            } else if (obj instanceof Order) {
                Order[] imageArr = new Order[min];
                while (index < min) {
                    imageArr[index] = (Order) objects[index];
                    index++;
                }
                this.images = imageArr;
            }
        }
    }

    public final Participant[] getVideos() {
        return this.videos;
    }

    public final Album[] getAlbums() {
        return this.albums;
    }

    public final ChatRecord[] getTracks() {
        return this.tracks;
    }

    public final Object[] getRaw() {
        return this.raw;
    }

    public final Booking[] getGenres() {
        return this.genres;
    }

    public final OrderItem[] getArtists() {
        return this.artists;
    }

    public final Order[] getImages() {
        return this.images;
    }

    public final Cart getMeta() {
        return this.meta;
    }

    public final void setRaw(Object[] objects) {
        this.raw = objects;
    }

    public final void setMeta(Cart cart) {
        this.meta = cart;
    }
}

/*
 * Plain mutable holder for one list row, filled through setters and read by the lists. No field is
 * checked or defaulted beyond Java's own defaults: null strings, zero ints and false.
 */
package models;

/**
 * One wallpaper of a list: the server's fields, the row type and the colour taken from its
 * thumbnail.
 */
public class WallpaperItem {
    private String id;
    private String image;
    private String thumbUrl;
    private String category;
    private String description;
    /**
     * Kept as text. The trending test parses it with Integer.parseInt to check the order, so there
     * it must hold a plain integer.
     */
    private String downloads;
    private String size;
    private String resolution;
    /**
     * A level, not a flag: the tests treat 1 as an original and show the PRO label only for 3.
     */
    private int pro;
    /**
     * Tells rows apart: the tests count 1 as a wallpaper row and create ad rows with 2.
     */
    private int viewType;
    private int color;
    private boolean favorite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

package com.dortelor.mybookslibrary.SearchOnline;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Google Books volume. A field that the volume lacks is "", never null.
 */
public class Book {

    private String id, title, authors, publisher, publishedDate, description, isbn, pages,
            categories, rating, thumbnail, language;
    private int bookNumber;

    public Book(JSONObject volume, int bookNumber) {
        JSONObject info = volume.optJSONObject("volumeInfo");
        if (info == null) info = new JSONObject();
        this.bookNumber = bookNumber;
        id = volume.optString("id", "");
        title = info.optString("title", "");
        authors = join(info.optJSONArray("authors"));
        publisher = info.optString("publisher", "");
        publishedDate = info.optString("publishedDate", "");
        description = info.optString("description", "");
        pages = info.optString("pageCount", "");
        categories = join(info.optJSONArray("categories"));
        rating = info.optString("averageRating", "");
        language = info.optString("language", "");
        JSONObject images = info.optJSONObject("imageLinks");
        thumbnail = images == null ? "" : images.optString("thumbnail", "");
        // ISBN_13 when the volume has one, else ISBN_10.
        isbn = "";
        JSONArray identifiers = info.optJSONArray("industryIdentifiers");
        for (int i = 0; identifiers != null && i < identifiers.length(); i++) {
            JSONObject identifier = identifiers.optJSONObject(i);
            String type = identifier.optString("type");
            if (type.equals("ISBN_13") || (type.equals("ISBN_10") && isbn.equals("")))
                isbn = identifier.optString("identifier", "");
        }
    }

    private static String join(JSONArray array) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (i > 0) joined.append(", ");
            joined.append(array.optString(i));
        }
        return joined.toString();
    }

    public String getID() {
        return id;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthors() {
        return authors;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getDescription() {
        return description;
    }

    public String getISBN() {
        return isbn;
    }

    public String getPages() {
        return pages;
    }

    public String getCategories() {
        return categories;
    }

    public String getRating() {
        return rating;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLanguage() {
        return language;
    }
}

package com.dortelor.mybookslibrary.SearchOnline;

import com.dortelor.mybookslibrary.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the Google Books API for one page of 20 volumes. It blocks, so callers run it on a worker
 * thread. The system property "books.api" points it at another server (a base URL ending in /).
 */
public class SearchManually {

    public static final int PAGE_SIZE = 20;

    private String query;
    private String page;

    public SearchManually(String query, String page) {
        this.query = query;
        this.page = page;
    }

    public static String baseUrl() {
        return System.getProperty("books.api", "https://www.googleapis.com/books/v1/");
    }

    // Returns the page asked for, or null on any failure (no connection, HTTP error, bad JSON).
    public SearchResponse loadInBackground() {
        try {
            int pageNumber = Integer.parseInt(page);
            String url = baseUrl() + "volumes?q=" + URLEncoder.encode(query, "UTF-8")
                    + "&startIndex=" + (pageNumber - 1) * PAGE_SIZE + "&maxResults=" + PAGE_SIZE
                    + "&key=" + Constants.BOOKS_API;
            JSONObject json = new JSONObject(get(url));
            SearchResponse response = new SearchResponse(pageNumber, json.optInt("totalItems", 0));
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                // Numbered across all pages from 1, so page 2 starts at 21.
                response.getResults().add(new Book(items.getJSONObject(i), (pageNumber - 1) * PAGE_SIZE + i + 1));
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    // Returns one volume by its Google id, or null on any failure.
    public static Book loadBook(String id) {
        try {
            return new Book(new JSONObject(get(baseUrl() + "volumes/" + URLEncoder.encode(id, "UTF-8"))), 1);
        } catch (Exception e) {
            return null;
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

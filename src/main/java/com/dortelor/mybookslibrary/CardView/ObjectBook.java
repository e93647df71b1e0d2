/*
 * Holds one book as plain strings, with a getter for every field and a setter for every field
 * except id. The ten-argument constructor fills the core fields. Edition, category, genre,
 * publisher, publishedDate, date, time, list and fragmentNumber stay null until their setters run.
 */
package com.dortelor.mybookslibrary.CardView;

/**
 * One book row of a list, as the adapters and the details dialogs show it. Every field is the
 * text stored in the table; fragmentNumber holds the list number (0 to 5) as text.
 */
public class ObjectBook {

    /**
     * All nineteen fields are strings, so values such as year, price or pages are kept as text and
     * are neither checked nor parsed here.
     */
    private String id, book, authors, language, year, isbn, edition, category, genre, publisher, publishedDate, price, currency, pages, date, time, googleID, list, fragmentNumber;

    /**
     * Leaves every field null for callers to fill through the setters; id stays null this way
     * because it has no setter.
     */
    public ObjectBook() {
    }

    /**
     * The parameter order differs from the field order: price, currency and pages follow isbn, and
     * googleID comes last. Swapping two adjacent String arguments still compiles, so callers must
     * match this order exactly.
     */
    public ObjectBook(String id, String book, String authors, String language, String year, String isbn, String price, String currency, String pages, String googleID) {
        this.id = id;
        this.book = book;
        this.authors = authors;
        this.language = language;
        this.year = year;
        this.isbn = isbn;
        this.price = price;
        this.currency = currency;
        this.pages = pages;
        this.googleID = googleID;
    }

    /**
     * id can be set only through the ten-argument constructor, so an object's id never changes
     * after it is built.
     */
    public String getID() {
        return id;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * The getter and setter spell ISBN in capitals, while the field is isbn.
     */
    public String getISBN() {
        return isbn;
    }

    public void setISBN(String isbn) {
        this.isbn = isbn;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGoogleID() {
        return googleID;
    }

    public void setGoogleID(String googleID) {
        this.googleID = googleID;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    /**
     * The value comes back as text, so a caller comparing it with an int list number must parse it
     * first.
     */
    public String getFragmentNumber() {
        return fragmentNumber;
    }

    public void setFragmentNumber(String fragmentNumber) {
        this.fragmentNumber = fragmentNumber;
    }
}

package com.dortelor.mybookslibrary.GoogleBook;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.dortelor.mybookslibrary.R;
import com.dortelor.mybookslibrary.SearchOnline.Book;
import com.dortelor.mybookslibrary.SearchOnline.SearchManually;

/**
 * Shows one Google Books volume, started with its "id" and the "title" for the toolbar.
 */
public class BookDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));

        final String id = getIntent().getStringExtra("id");
        final Handler handler = new Handler();
        // The volume is fetched off the main thread and shown through the handler.
        new Thread() {
            @Override
            public void run() {
                final Book book = SearchManually.loadBook(id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(book);
                    }
                });
            }
        }.start();
    }

    private void show(Book book) {
        if (isFinishing()) return;
        if (book == null) {
            TextView message = findViewById(R.id.detail_message);
            message.setText(R.string.Unknown_error_occured);
            message.setVisibility(View.VISIBLE);
            return;
        }
        ImageView poster = findViewById(R.id.detail_poster);
        Glide.with(getApplicationContext())
                .load(book.getThumbnail().replace("http://", "https://"))
                .asBitmap()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.err_image)
                .into(poster);
        ((TextView) findViewById(R.id.detail_title)).setText(book.getTitle());
        ((TextView) findViewById(R.id.detail_authors)).setText(book.getAuthors());
        setLine(R.id.detail_publisher, R.string.Publisher, book.getPublisher());
        setLine(R.id.detail_published_date, R.string.Published_Date, book.getPublishedDate());
        setLine(R.id.detail_pages, R.string.Pages, book.getPages());
        setLine(R.id.detail_categories, R.string.Categories, book.getCategories());
        setLine(R.id.detail_language, R.string.Language, book.getLanguage());
        setLine(R.id.detail_rating, R.string.Rating, book.getRating());
        setLine(R.id.detail_isbn, R.string.ISBN, book.getISBN());
        ((TextView) findViewById(R.id.detail_description)).setText(book.getDescription());
    }

    // "Pages: 412"; a field the volume lacks hides its line.
    private void setLine(int viewId, int label, String value) {
        TextView view = findViewById(viewId);
        view.setText(getString(label) + ": " + value);
        view.setVisibility(value.equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Binds Book entries from the list it shares with SearchActivity into cards showing thumbnail,
 * number, title, authors, pages, description, date, language and rating. Tapping a card opens
 * BookDetailActivity with the book's id and title when the device is online, and shows an error
 * dialog otherwise. The options button turns the book's language code into a display name through
 * two index-matched string arrays and passes the book's fields to Add.addBook. The adapter keeps
 * the caller's list itself, not a copy, so the activity's appends and clears appear after it calls
 * notifyDataSetChanged.
 */
package com.dortelor.mybookslibrary.SearchOnline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortelor.mybookslibrary.Add;
import com.dortelor.mybookslibrary.GoogleBook.BookDetailActivity;
import com.dortelor.mybookslibrary.NetworkConnection;
import com.dortelor.mybookslibrary.R;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> {

    private Context context;
    /**
     * The same list object the activity fills; the adapter only reads it.
     */
    private List<Book> searchResults;

    public SearchAdapter(Context context, List<Book> searchResults) {
        this.context = context;
        this.searchResults = searchResults;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        View view = LayoutInflater.from(context).inflate(R.layout.card_search, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        String thumbnail = searchResults.get(position).getThumbnail();
        thumbnail = thumbnail.replace("http://", "https://"); // load thumbnails over https
        // The placeholder shows while the image loads, the error drawable if loading fails, and
        // DiskCacheStrategy.ALL keeps images on disk for rebinding.
        Glide.with(context.getApplicationContext())
                .load(thumbnail)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.err_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.poster);
        holder.bookNumber.setText(String.valueOf(searchResults.get(position).getBookNumber()));
        holder.title.setText(searchResults.get(position).getTitle());
        holder.authors.setText(searchResults.get(position).getAuthors());
        // An empty page count leaves the field blank; otherwise "320" is shown as "pp:320".
        if (searchResults.get(position).getPages().equals(""))
            holder.pages.setText("");
        else
            holder.pages.setText("pp:" + searchResults.get(position).getPages());
        holder.description.setText(searchResults.get(position).getDescription());
        // INVISIBLE keeps the date's space in the layout; VISIBLE is set again below because
        // holders are reused across rows.
        if (searchResults.get(position).getPublishedDate().equals(""))
            holder.publishedDate.setVisibility(View.INVISIBLE);
        else {
            holder.publishedDate.setVisibility(View.VISIBLE);
            holder.publishedDate.setText(searchResults.get(position).getPublishedDate());
        }
        holder.language.setText(searchResults.get(position).getLanguage());
        holder.rating.setText(searchResults.get(position).getRating());

        // The listener is set on every bind, so a reused holder acts on the book it now shows.
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lan = searchResults.get(position).getLanguage();
                String[] all_languages = context.getResources().getStringArray(R.array.array_languages);
                String[] all_language_codes = context.getResources().getStringArray(R.array.array_language_codes);
                // The two arrays are matched by index: when the code at index i equals the book's
                // language, ignoring case, the name at i replaces it. With no match the raw value
                // is passed on.
                for (int i = 0; i < all_language_codes.length; i++) {
                    if (lan.equalsIgnoreCase(all_language_codes[i])) {
                        lan = all_languages[i];
                        break;
                    }
                }

                new Add(context).addBook(
                        searchResults.get(position).getTitle(),
                        searchResults.get(position).getAuthors(),
                        searchResults.get(position).getPublisher(),
                        searchResults.get(position).getPublishedDate(),
                        searchResults.get(position).getDescription(),
                        searchResults.get(position).getISBN(),
                        searchResults.get(position).getPages(),
                        searchResults.get(position).getCategories(),
                        searchResults.get(position).getRating(),
                        searchResults.get(position).getThumbnail(),
                        lan,
                        searchResults.get(position).getID());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it changes as soon as the activity
        // adds or clears items.
        return searchResults.size();
    }

    /**
     * Non-static inner class, so its click handler can read the adapter's context and list.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView bookNumber, title, authors, publishedDate, description, pages, rating, language;
        public ImageView poster;
        public ImageButton options;

        public ResultViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.book_card);
            bookNumber = (TextView) view.findViewById(R.id.book_number);
            options = (ImageButton) view.findViewById(R.id.book_options);
            title = (TextView) view.findViewById(R.id.book_title);
            authors = (TextView) view.findViewById(R.id.book_authors);
            publishedDate = (TextView) view.findViewById(R.id.book_publishedDate);
            description = (TextView) view.findViewById(R.id.book_description);
            pages = (TextView) view.findViewById(R.id.book_pages);
            rating = (TextView) view.findViewById(R.id.book_rating);
            poster = (ImageView) view.findViewById(R.id.book_poster);
            language = (TextView) view.findViewById(R.id.book_language);

            // Set height & width of poster dynamically according to PhoneWidth... poster aspect ratio 0.66
            poster.getLayoutParams().width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.31);
            poster.getLayoutParams().height = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.31 / 0.66);

            // Set once per holder; getAdapterPosition is read at click time, so the row's current
            // book is used.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkConnection.isNetworkConnected(context)) {
                        Intent intent = new Intent(context, BookDetailActivity.class);
                        intent.putExtra("id", searchResults.get(getAdapterPosition()).getID());
                        intent.putExtra("title", searchResults.get(getAdapterPosition()).getTitle());
                        context.startActivity(intent);
                    } else {
                        networkError();
                    }
                }
            });
        }
    }

    // NETWORK ERROR DIALOG
    private void networkError() {
        // The dialog needs an activity context; SearchActivity passes itself when it creates the
        // adapter.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.Network_Error));
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.check_internet_connection));
        alertDialogBuilder.setIcon(R.drawable.ic_error_outline_black_24dp);
        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_ok, null);
        alertDialogBuilder.show();
    }

}

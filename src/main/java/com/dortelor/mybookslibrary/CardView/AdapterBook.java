/*
 * Shows a list of books as cards in a RecyclerView, optionally coloring the part of each field
 * that matches a search query. The adapter reads items from a list it holds by reference, and
 * onCreateViewHolder inflates one card layout for every row. onBindViewHolder fills a card with
 * highlighted spans or plain text, then copies the item's ID, title and Google ID into the holder.
 * A card's click listener later reads those copies, together with the adapter's context,
 * RecyclerView and fragment number, to open that book's operations through Frag_Zoperations.
 */
package com.dortelor.mybookslibrary.CardView;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortelor.mybookslibrary.Fragments.Frag_Zoperations;
import com.dortelor.mybookslibrary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AdapterBook extends RecyclerView.Adapter<AdapterBook.ResultViewHolder> {
    /**
     * Stored by reference in the constructor, not copied, so binding and getItemCount follow
     * whatever the caller's list holds at that time.
     */
    private List<ObjectBook> searchResults;
    private Context context;
    /**
     * Not used for drawing; it is only handed to Frag_Zoperations when a card is clicked.
     */
    private RecyclerView recyclerView;
    /**
     * Passed unchanged to showOptions or showOptions2 on each click.
     */
    private int fragmentNumber;
    /**
     * When true, onBindViewHolder colors search matches; when false it sets plain text.
     */
    private boolean color;
    /**
     * Lowercased in place on the first highlighted bind; later binds lowercase it again with no
     * change.
     */
    private String searchQuery;
    public AdapterBook(Context context, ArrayList<ObjectBook> searchResults, RecyclerView recyclerView, int fragmentNumber, boolean color, String searchQuery) {
        this.fragmentNumber=fragmentNumber;
        this.color=color;
        this.searchQuery=searchQuery;
        this.context = context;
        this.searchResults=searchResults;
        this.recyclerView=recyclerView;
    }
    /**
     * Uses attachToRoot false because the RecyclerView attaches item views itself; viewType is
     * ignored, so every row gets the same card.
     */
    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the card layout file
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_book, parent, false);
        return new ResultViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // Bind the data to the Views in the card layout file
       if (color) {
           // Get the book data
           String book = searchResults.get(position).getBook();
           // Objects.toString turns a null field into "", so indexOf and the span builders below
           // never get null; the title above is used as is and must not be null.
           String authors = Objects.toString(searchResults.get(position).getAuthors(), "");
           String language = Objects.toString(searchResults.get(position).getLanguage(), "");
           String year = Objects.toString(searchResults.get(position).getYear(), "");
           String isbn = Objects.toString(searchResults.get(position).getISBN(), "");
           // Price and currency are joined with no separator, and the search runs on the joined
           // text, so one match can cover the end of one and the start of the other.
           String price = searchResults.get(position).getPrice()+searchResults.get(position).getCurrency();
           String pages=Objects.toString(searchResults.get(position).getPages(), "");

           // Convert the search query and data to lowercase for case-insensitive search
           searchQuery = searchQuery.toLowerCase();

           // Each index comes from the lowercased copy but is applied to the original text. For
           // the title "Java Basics" and the query "VA", the query becomes "va", indexOf returns 2
           // and the end is 4, so "va" is colored. A result of -1 means no match, and only the
           // first match in a field is colored.
           int startIndexB = book.toLowerCase().indexOf(searchQuery);
           int endIndexB = startIndexB + searchQuery.length();
           int startIndexA = authors.toLowerCase().indexOf(searchQuery);
           int endIndexA = startIndexA + searchQuery.length();
           int startIndexL = language.toLowerCase().indexOf(searchQuery);
           int endIndexL = startIndexL + searchQuery.length();
           int startIndexY = year.toLowerCase().indexOf(searchQuery);
           int endIndexY = startIndexY + searchQuery.length();
           int startIndexI = isbn.toLowerCase().indexOf(searchQuery);
           int endIndexI = startIndexI + searchQuery.length();
           int startIndexP = price.toLowerCase().indexOf(searchQuery);
           int endIndexP = startIndexP + searchQuery.length();
           int startIndexSP = pages.toLowerCase().indexOf(searchQuery);
           int endIndexSP = startIndexSP + searchQuery.length();

           // Highlight the text matching the search query in the primary color
           SpannableStringBuilder spannableStringB = new SpannableStringBuilder(book);
           SpannableStringBuilder spannableStringA = new SpannableStringBuilder(authors);
           SpannableStringBuilder spannableStringL = new SpannableStringBuilder(language);
           SpannableStringBuilder spannableStringY = new SpannableStringBuilder(year);
           SpannableStringBuilder spannableStringI = new SpannableStringBuilder(isbn);
           SpannableStringBuilder spannableStringP = new SpannableStringBuilder(price);
           SpannableStringBuilder spannableStringSP = new SpannableStringBuilder(pages);
           // Each field either gets a fresh span or its plain string, so no coloring from an
           // earlier item survives in a recycled view.
           if (startIndexB != -1) {
               spannableStringB.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), startIndexB, endIndexB, 0);
               holder.book.setText(spannableStringB);
           } else {
               holder.book.setText(book);
           }
           if (startIndexA != -1) {
               spannableStringA.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), startIndexA, endIndexA, 0);
               holder.authors.setText(spannableStringA);
           } else {
               holder.authors.setText(authors);
           }
           if (startIndexL != -1) {
               spannableStringL.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), startIndexL, endIndexL, 0);
               holder.language.setText(spannableStringL);
           } else {
               holder.language.setText(language);
           }
           if (startIndexY != -1) {
               spannableStringY.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), startIndexY, endIndexY, 0);
               holder.year.setText(spannableStringY);
           } else {
               holder.year.setText(year);
           }
           if (startIndexI != -1) {
               spannableStringI.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), startIndexI, endIndexI, 0);
               holder.ISBN.setText(spannableStringI);
           } else {
               holder.ISBN.setText(isbn);
           }
           if (startIndexP != -1) {
               spannableStringP.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), startIndexP, endIndexP, 0);
               holder.price.setText(spannableStringP);
           } else {
               holder.price.setText(price);
           }
           if (startIndexSP != -1) {
               spannableStringSP.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), startIndexSP, endIndexSP, 0);
               // The "pp:" prefix is never colored, because the span is placed on the page string
               // before it is appended. An empty page count sets nothing here and is cleared
               // below.
               if (!pages.equals("")) holder.pages.setText(new SpannableStringBuilder("pp:").append(spannableStringSP));
           } else {
               if (!pages.equals("")) holder.pages.setText("pp:"+pages);
           }
           // Clear text left over from a recycled view
           if (pages.equals("")) holder.pages.setText("");

           // An empty year hides the view with INVISIBLE, which keeps its layout space. A
           // non-empty year shows it again, since an earlier item may have hidden this recycled
           // view.
           if (year!=null && !year.isEmpty()) holder.year.setVisibility(View.VISIBLE);
           else holder.year.setVisibility(View.INVISIBLE);

       }
       else {
           // set search results to card view
           holder.book.setText(searchResults.get(position).getBook());
           // Plain mode passes the raw values, without the "" mapping that the highlighted branch
           // applies.
           holder.authors.setText(searchResults.get(position).getAuthors());
           holder.language.setText(searchResults.get(position).getLanguage());
           holder.ISBN.setText(searchResults.get(position).getISBN());
           holder.year.setText(searchResults.get(position).getYear());
           String fullPrice = searchResults.get(position).getPrice()+searchResults.get(position).getCurrency();
           holder.price.setText(fullPrice);
           // getPages is compared directly here, so this branch relies on it not being null.
           if (searchResults.get(position).getPages().equals("")) holder.pages.setText("");
           else holder.pages.setText("pp:"+searchResults.get(position).getPages());

           String year = searchResults.get(position).getYear();

           if (year!=null && !year.isEmpty()) holder.year.setVisibility(View.VISIBLE);
           else holder.year.setVisibility(View.INVISIBLE);
       }

        // Refreshed on every bind because holders are reused for other positions; the click
        // listener reads these fields at click time, so it acts on the book currently shown.
        holder.id = searchResults.get(position).getID();
        holder.selectedBook = searchResults.get(position).getBook();
        holder.googleID = searchResults.get(position).getGoogleID();
    }
    @Override
    public int getItemCount() {
        return searchResults.size();
    }
    /**
     * An inner, non-static class, so the click listener can reach the adapter's context,
     * recyclerView and fragmentNumber.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView book;
        public TextView authors;
        public TextView language;
        public TextView ISBN;
        public TextView year;
        public TextView price;
        public TextView pages;
        public String id;
        public String selectedBook;
        public String googleID;

        /**
         * Looks up the views once per inflated card; the listener set here lasts for the holder's
         * life, while the fields it reads change on each bind.
         */
        public ResultViewHolder(View view) {
            super(view);
            // Get the card view
            cardView = view.findViewById(R.id.card_view_book);

            // Get the text views from the card layout file
            book = view.findViewById(R.id.limits);
            authors = view.findViewById(R.id.authors);
            language = view.findViewById(R.id.language);
            ISBN = view.findViewById(R.id.isbn);
            year =  view.findViewById(R.id.year);
            price =  view.findViewById(R.id.price);
            pages =  view.findViewById(R.id.pages);

            // Show the operations for the current item in the card view
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // show current book operations
                    Frag_Zoperations zoperations = new Frag_Zoperations(context, recyclerView);
                    // A non-null, non-empty Google ID selects showOptions2, which also receives
                    // that ID; otherwise showOptions gets only the local ID and the title.
                    if (googleID!=null && !googleID.equals(""))
                        zoperations.showOptions2(id, selectedBook, googleID, fragmentNumber);
                    else
                        zoperations.showOptions(id, selectedBook, fragmentNumber);
                }
            });
        }
    }
}

/*
 * Binds book search results to cards. In each shown field (title, authors, language, year, ISBN,
 * price with currency, pages), the first case-insensitive occurrence of the query is coloured with
 * the primary colour. Tapping a card creates a new SearchDatabaseOperations with the same
 * RecyclerView and message view. It then opens one of two option flows, chosen by whether the
 * book's googleID is non-empty. The query and scope code given to the constructor are passed on to
 * those flows.
 */
package com.dortelor.mybookslibrary.SearchDatabase;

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

import com.dortelor.mybookslibrary.CardView.ObjectBook;
import com.dortelor.mybookslibrary.R;

import java.util.List;
import java.util.Objects;

public class SearchDatabaseAdapter extends RecyclerView.Adapter<SearchDatabaseAdapter.ResultViewHolder> {

    private List<ObjectBook> searchResults;
    private Context context;
    private TextView messageText;
    private RecyclerView recyclerView;
    private String searchQuery;
    /**
     * Scope code from the activity. It is only passed on to the option flows when a card is
     * tapped.
     */
    private int code = -1;

    public SearchDatabaseAdapter(Context context, List<ObjectBook> searchResults, RecyclerView recyclerView, TextView messageText, String searchQuery,int code) {
        this.searchQuery = searchQuery;
        this.context = context;
        this.searchResults = searchResults;
        this.recyclerView = recyclerView;
        this.messageText = messageText;
        this.code=code;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.card_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, final int position) {
        final String book=searchResults.get(position).getBook();
        // Objects.toString with "" turns null fields into empty strings, so the lowercase and
        // indexOf steps below never see null. book is used without this, so a null title would
        // throw at toLowerCase.
        String authors=Objects.toString(searchResults.get(position).getAuthors(), "");
        String language=Objects.toString(searchResults.get(position).getLanguage(), "");
        String year=Objects.toString(searchResults.get(position).getYear(), "");
        String ISBN=Objects.toString(searchResults.get(position).getISBN(), "");
        // Price and currency are joined into one string and matched as a whole. For example, 12.5
        // followed by EUR is shown and searched as 12.5EUR.
        String price=searchResults.get(position).getPrice()+searchResults.get(position).getCurrency();
        String pages=Objects.toString(searchResults.get(position).getPages(), "");
        final String googleID=searchResults.get(position).getGoogleID();
        int start, end;
        ForegroundColorSpan foregroundColor;

        // The field itself is reassigned, so later binds and the query passed to the option flows
        // are lowercase too.
        searchQuery = searchQuery.toLowerCase(); //for lowercase
        String bookLower=book.toLowerCase(); //for lowercase
        // Lowercase copies are searched, but spans go on the original-case text. indexOf finds
        // only the first match: query "he" in "The Hobbit" gives start 1 and end 3, which colours
        // "he" in "The".
        start = bookLower.indexOf(searchQuery);
        end = start + searchQuery.length();

        String authorsLower=authors.toLowerCase(); //for lowercase
        int authorsStart = authorsLower.indexOf(searchQuery);
        int authorsEnd = authorsStart + searchQuery.length();

        String languageLower=language.toLowerCase(); //for lowercase
        int languageStart = languageLower.indexOf(searchQuery);
        int languageEnd = languageStart + searchQuery.length();

        String yearLower=year.toLowerCase(); //for lowercase
        int yearStart = yearLower.indexOf(searchQuery);
        int yearEnd = yearStart + searchQuery.length();

        String isbnLower=ISBN.toLowerCase(); //for lowercase
        int ISBNStart = isbnLower.indexOf(searchQuery);
        int ISBNEnd = ISBNStart + searchQuery.length();

        String priceLower=price.toLowerCase(); //for lowercase
        int priceStart = priceLower.indexOf(searchQuery);
        int priceEnd = priceStart + searchQuery.length();

        String pagesLower=pages.toLowerCase(); //for lowercase
        int pagesStart = pagesLower.indexOf(searchQuery);
        int pagesEnd = pagesStart + searchQuery.length();


        final SpannableStringBuilder bookSSB=new SpannableStringBuilder(book);
        final SpannableStringBuilder authorsSSB=new SpannableStringBuilder(authors);
        final SpannableStringBuilder languageSSB=new SpannableStringBuilder(language);
        final SpannableStringBuilder yearSSB=new SpannableStringBuilder(year);
        final SpannableStringBuilder ISBNSSB=new SpannableStringBuilder(ISBN);
        final SpannableStringBuilder priceSSB=new SpannableStringBuilder(price);
        final SpannableStringBuilder pagesSSB=new SpannableStringBuilder(pages);

        // A field with a match is shown as its spanned builder with a fresh colour span. A field
        // without a match gets the plain string.
        if(start!=-1) {
            foregroundColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
            bookSSB.setSpan(foregroundColor, start, end, 0);
            holder.book.setText(bookSSB);
        }else{
            holder.book.setText(book);
        }

        if(authorsStart!=-1) {
            foregroundColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
            authorsSSB.setSpan(foregroundColor, authorsStart, authorsEnd, 0);
            holder.authors.setText(authorsSSB);
        }else{
            holder.authors.setText(authors);
        }

        if(languageStart!=-1) {
            foregroundColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
            languageSSB.setSpan(foregroundColor, languageStart, languageEnd, 0);
            holder.language.setText(languageSSB);
        }else{
            holder.language.setText(language);
        }

        if(yearStart!=-1) {
            foregroundColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
            yearSSB.setSpan(foregroundColor, yearStart, yearEnd, 0);
            holder.year.setText(yearSSB);
        }else{
            holder.year.setText(year);
        }

        if(ISBNStart!=-1) {
            foregroundColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
            ISBNSSB.setSpan(foregroundColor, ISBNStart, ISBNEnd, 0);
            holder.ISBN.setText(ISBNSSB);
        }else{
            holder.ISBN.setText(ISBN);
        }

        if(priceStart!=-1) {
            foregroundColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
            priceSSB.setSpan(foregroundColor, priceStart, priceEnd, 0);
            holder.price.setText(priceSSB);
        }else {
            holder.price.setText(price);
        }

        if(pagesStart!=-1) {
            foregroundColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
            pagesSSB.setSpan(foregroundColor, pagesStart, pagesEnd, 0);
            // The match offsets were computed on the bare page count. Appending the spanned text
            // after "pp:" keeps its span at the shifted position. An empty pages value shows
            // nothing rather than a lone prefix.
            holder.pages.setText(new SpannableStringBuilder("pp:").append(pagesSSB));
        }else{
            if(pages.equals("")){
                holder.pages.setText("");
            }else {
                holder.pages.setText("pp:" + pages);
            }
        }

        // year can't be null here because of Objects.toString. INVISIBLE instead of GONE keeps the
        // year's space in the card layout.
        if (year != null && !year.isEmpty()) {
            holder.year.setVisibility(View.VISIBLE);
        } else {
            holder.year.setVisibility(View.INVISIBLE);
        }

        holder.list.setText(searchResults.get(position).getList());
        // A null or empty list name clears the text. Visibility is set to VISIBLE only for a
        // non-empty name; otherwise the recycled view keeps whatever visibility it had.
        String checkList= searchResults.get(position).getList();
        if(checkList==null){
            holder.list.setText("");
        }else if(checkList.equalsIgnoreCase("")){
            holder.list.setText("");
        }else{
            holder.list.setVisibility(View.VISIBLE);
            holder.list.setText(searchResults.get(position).getList());
        }

        final String id= searchResults.get(position).getID();
        // Integer.parseInt throws NumberFormatException if the stored fragment number is null or
        // not numeric, which fails the bind.
        final int fragmentNumber=Integer.parseInt(searchResults.get(position).getFragmentNumber());

        // The listener captures this row's values as finals when it is bound. A later rebind of
        // the recycled holder replaces the listener with one for the new row.
        holder.cardView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                SearchDatabaseOperations operations=new SearchDatabaseOperations(context, recyclerView, messageText);
                // A non-empty googleID sends the tap to showOptions2, which also receives that ID.
                // Otherwise showOptions is called without it.
                if(googleID!=null && !googleID.equals("")) {
                    operations.showOptions2(id, book, googleID, fragmentNumber, searchQuery, code);
                }else{
                    operations.showOptions(id, book, fragmentNumber, searchQuery, code);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    /**
     * Looks up each card's views once, when the holder is created, so binding only sets text and
     * visibility. The title is held in the view with id limits.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView book;
        public TextView authors;
        public TextView language;
        public TextView ISBN;
        public TextView year;
        public TextView fragmentNumber;
        public TextView price;
        public TextView pages;
        public TextView list;

        public ResultViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view_book);
            book = (TextView) view.findViewById(R.id.limits);
            authors = (TextView) view.findViewById(R.id.authors);
            language = (TextView) view.findViewById(R.id.language);
            ISBN = (TextView) view.findViewById(R.id.isbn);
            year = (TextView) view.findViewById(R.id.year);
            price = (TextView) view.findViewById(R.id.price);
            pages = (TextView) view.findViewById(R.id.pages);
            list = (TextView) view.findViewById(R.id.list);
            fragmentNumber = (TextView) view.findViewById(R.id.fragmentNumber);
        }
    }
}

/*
 * Binds a list of ObjectBook records to book cards in a RecyclerView. It fills each card's text
 * fields, hides an empty year, and colours the list label by the book's list number. Tapping a
 * card builds a MyDatabaseOperations around the same recyclerView and messageText. The tap calls
 * showOptions or showOptions2 depending on whether the book has a Google ID, and forwards the sort
 * code unchanged.
 */
package com.dortelor.mybookslibrary.MyDatabase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dortelor.mybookslibrary.CardView.ObjectBook;
import com.dortelor.mybookslibrary.R;

import java.util.List;

public class MyDatabaseAdapter extends RecyclerView.Adapter<MyDatabaseAdapter.ResultViewHolder> {

    private Context context;
    private RecyclerView recyclerView;
    private TextView messageText;

    private List<ObjectBook> searchResults;

    /**
     * Sort code passed in by the caller. It is only read to pass on to the option calls when a
     * card is tapped.
     */
    private int sort;

    /**
     * searchResults is kept as given, and getItemCount and binding read it directly, so its size
     * decides how many cards exist.
     */
    public MyDatabaseAdapter(Context context, List<ObjectBook> searchResults, RecyclerView recyclerView, TextView messageText, int sort) {
        this.context = context;
        this.searchResults = searchResults;
        this.recyclerView = recyclerView;
        this.messageText = messageText;
        this.sort = sort;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the list itself.
        return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.card_book, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder readResultViewHolder, int position) {

        // Values are captured in final locals so the click listener set below acts on the book
        // bound at this position.
        final String id = searchResults.get(position).getID();
        final String book = searchResults.get(position).getBook();
        final String authors = searchResults.get(position).getAuthors();
        final String language = searchResults.get(position).getLanguage();
        final String year = searchResults.get(position).getYear();
        final String isbn = searchResults.get(position).getISBN();
        // Price and currency are joined with no separator between them.
        final String price = searchResults.get(position).getPrice() + searchResults.get(position).getCurrency();
        final String pages = searchResults.get(position).getPages();
        final String googleID = searchResults.get(position).getGoogleID();

        readResultViewHolder.book.setText(searchResults.get(position).getBook());
        readResultViewHolder.authors.setText(authors);
        readResultViewHolder.language.setText(language);
        readResultViewHolder.year.setText(year);
        readResultViewHolder.ISBN.setText(isbn);
        readResultViewHolder.price.setText(price);
        readResultViewHolder.pages.setText(pages);

        // INVISIBLE rather than GONE keeps the year's space in the card, so the layout does not
        // shift when a year is null or empty.
        if (year != null && !year.isEmpty())
            readResultViewHolder.year.setVisibility(View.VISIBLE);
        else
            readResultViewHolder.year.setVisibility(View.INVISIBLE);

        readResultViewHolder.list.setText(searchResults.get(position).getList());
        readResultViewHolder.list.setVisibility(View.VISIBLE);

        // The stored text must parse as a decimal integer, or Integer.parseInt throws
        // NumberFormatException and binding fails. Values outside 0 to 5 leave the label's text
        // colour as it was.
        final int fragmentNumber = Integer.parseInt(searchResults.get(position).getFragmentNumber());

        // Colour of the list label depends on which list the book belongs to
        if (fragmentNumber == 0)
            readResultViewHolder.list.setTextColor(context.getResources().getColor(R.color.colorRed));
        else if (fragmentNumber == 1)
            readResultViewHolder.list.setTextColor(context.getResources().getColor(R.color.colorMagenta));
        else if (fragmentNumber == 2)
            readResultViewHolder.list.setTextColor(context.getResources().getColor(R.color.colorBlue));
        else if (fragmentNumber == 3)
            readResultViewHolder.list.setTextColor(context.getResources().getColor(R.color.colorGreen));
        else if (fragmentNumber == 4)
            readResultViewHolder.list.setTextColor(context.getResources().getColor(R.color.colorCyan));
        else if (fragmentNumber == 5)
            readResultViewHolder.list.setTextColor(context.getResources().getColor(R.color.colorOrange));

        readResultViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                MyDatabaseOperations operations = new MyDatabaseOperations(context, recyclerView, messageText);

                // A null or empty Google ID routes to showOptions. Otherwise showOptions2 is
                // called and also receives the ID.
                if (googleID == null || googleID.equals(""))
                    operations.showOptions(id, book, fragmentNumber, sort);
                else
                    operations.showOptions2(id, book, googleID, fragmentNumber, sort);

            }
        });

    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    /**
     * Looks up the card's child views once per holder, so each bind only sets text, visibility and
     * colour.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView book, authors, language, year, ISBN, price, pages, fragmentNumber, list;

        public ResultViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view_book);

            book = view.findViewById(R.id.limits);

            authors = view.findViewById(R.id.authors);
            language = view.findViewById(R.id.language);
            ISBN = view.findViewById(R.id.isbn);
            year = view.findViewById(R.id.year);
            price = view.findViewById(R.id.price);
            pages = view.findViewById(R.id.pages);
            list = view.findViewById(R.id.list);
            fragmentNumber = view.findViewById(R.id.fragmentNumber);

        }
    }

}

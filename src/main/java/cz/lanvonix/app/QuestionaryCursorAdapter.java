/*
 * Builds each questionnaire row by hand from the cursor, ignoring the empty from/to mappings it is
 * given. It fills in the title, the author and the evaluation end as a localized date and time. It
 * also shows an answered icon for questionnaires with responses that the first account does not
 * own.
 */
package cz.lanvonix.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QuestionaryCursorAdapter extends SimpleCursorAdapter {

	/**
	 * Layout resource that is inflated when there is no recycled view.
	 */
	protected int layout;
	
	public QuestionaryCursorAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.layout = layout;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = convertView;
	    if (v == null) {
	        LayoutInflater vi;
	        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(layout, null);
	    }

        Cursor cursor = (Cursor) getItem(position);
        
	    TextView title = (TextView) v.findViewById(R.id.questionary_title);
	    title.setText(cursor.getString(cursor.getColumnIndex("title")));
	    
	    TextView author = (TextView) v.findViewById(R.id.questionary_author);
	    author.setText(cursor.getString(cursor.getColumnIndex("author")));
	    
	    TextView end = (TextView) v.findViewById(R.id.questionary_estimated_end);
	    // The evaluation column holds seconds; because secunds is a long, the multiply by 1000
	    // into milliseconds cannot overflow int, e.g. 1,700,000,000 s gives 1,700,000,000,000 ms.
	    long secunds = cursor.getInt(cursor.getColumnIndex("evaluation"));
	    long milisecunds = secunds * 1000;
	
	    Date evaluationEnd = new Date(milisecunds);
	    String localizedDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault()).format(evaluationEnd).toUpperCase();
	    
	    // Time uses the default time zone with the hour unpadded and the minutes padded to two
	    // digits, e.g. 9:05 or 14:30.
	    localizedDate += " " + String.valueOf(evaluationEnd.getHours()) + ":" + (evaluationEnd.getMinutes() < 10 ? "0" + evaluationEnd.getMinutes() : evaluationEnd.getMinutes());
	    
	    end.setText(localizedDate);
	    
	    // Stays true unless the owner matches the first account of the configured type; a null
	    // owner or no account keeps it true.
	    boolean ciziDotaznik = true;
	    final AccountManager am = AccountManager.get(mContext);
		Account[] acounts = am.getAccountsByType(mContext.getString(R.string.accountType));
		
		String owner = cursor.getString(cursor.getColumnIndex("owner"));
		if(owner != null && acounts.length > 0 && owner.equals(acounts[0].name)) {
			ciziDotaznik = false;
	    }

		// Both branches set the icon because views are recycled; INVISIBLE keeps the icon's space
		// so rows stay aligned.
		if(cursor.getInt(cursor.getColumnIndex("countOfResponses")) > 0 && ciziDotaznik) {
	    	v.findViewById(R.id.answered_icon).setVisibility(View.VISIBLE);
	    } else {
	    	v.findViewById(R.id.answered_icon).setVisibility(View.INVISIBLE);
	    }
	    
	    return v;
	}

}

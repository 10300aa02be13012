/*
 * Shows a question's options as a drag-sortable list, and the answer is the order the user leaves
 * them in. On first display, any saved results reorder the options through OptionOrderer before
 * the adapter is built over that list. Each drop moves the item within the adapter and saves the
 * new order right away. The result gives each option its 1-based position.
 */
package cz.lanvonix.app.fragment.question;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;
import cz.lanvonix.app.view.widget.DragSortListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class QuestionOrdFragment extends QuestionDetailFragment { 	
	private final String LOG_TAG = "QuestionOrdFragment"; 
	OptionAdapter adapter;

	
	@Override
	protected void addQuestionView(LayoutInflater inflater, ViewGroup v) {
		v = (ViewGroup) inflater.inflate(R.layout.question_ord, v, true);
		DragSortListView list = (DragSortListView) v.findViewById(R.id.options);
		List<OptionPojo> options = otazka.getOptions();
		if (otazka.getResults() != null) {
			try {
				// If the saved results cannot be used for sorting, the error is logged and the
				// list keeps whatever order it has.
				Collections.sort(options, new OptionOrderer(otazka.getResults()));
			} catch (Exception e) {
				Log.e(LOG_TAG, "ERROR", e);
			}
		}
		// The adapter is built over this same options list, so the sorted order is the one shown
		// on screen.
		adapter = new OptionAdapter(getActivity(), options);
		list.setAdapter(adapter);
		list.setDropListener(onDrop);
    }
	
	@Override
	protected boolean isValid(boolean showWarning)  {
		// Any arrangement counts as an answer, so ordering can never be invalid.
		return true;
	}

	@Override
	public List<ResultPojo> getResult() {
		List<ResultPojo> results = new LinkedList<ResultPojo>();
		for (int i = 0; i < adapter.getCount(); i++) {
			OptionPojo option = adapter.getItem(i);
			// The rank is the 1-based list position stored as a string. For example, options [B,
			// A] give B → "1" and A → "2".
			results.add(new ResultPojo(otazka.getId(), option.getOptionId(), String.valueOf(i + 1)));
		}
        return results;
	}
	
    private class OptionAdapter extends ArrayAdapter<OptionPojo> {
      public OptionAdapter(Context context, List<OptionPojo> objects) {
        super(context, R.layout.row_option, objects);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
    	// Recycle existing view if passed as parameter
    	// This will save memory and time on Android
    	// This only works if the base layout for all classes are the same
    	if (rowView == null) {
    		LayoutInflater inflater = getActivity().getLayoutInflater();
    		// The row is inflated with no parent, so it is created without the ListView's layout
    		// params.
    		rowView = inflater.inflate(R.layout.row_option, null);
    	}
        OptionPojo option = getItem(position);
        TextView text = (TextView) rowView.findViewById(R.id.option_text);
    	text.setText(option.getText());
        return rowView;
      }
    }
    
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
			OptionPojo item = adapter.getItem(from);

			// Removing the item and then inserting it at the target index moves it. ArrayAdapter
			// refreshes the list after each of these changes by default.
			adapter.remove(item);
			adapter.insert(item, to);

    		// The whole order is rebuilt and saved after every drop.
    		otazka.setResults(getResult());
    		answerChanged(otazka);
        }
    };
    
    /**
     * Orders options by their saved rank. It finds the result whose key equals the option id as a
     * string and parses its value as an int. For example, with key "3" → "1" and key "7" → "2",
     * option 3 sorts before option 7.
     */
    public class OptionOrderer implements Comparator<OptionPojo> {
    	
    	protected List<ResultPojo> results;

    	public OptionOrderer(List<ResultPojo> results) {
            this.results = results;
    	}

    	@Override
    	public int compare(OptionPojo option1,OptionPojo option2) {
    		Integer val1 = null;
    		Integer val2 = null;
    		for (ResultPojo result: results) {
    			if (result.getKey().equals(String.valueOf(option1.getOptionId()))) {
    				val1 = Integer.parseInt(result.getVal());
    			} else if (result.getKey().equals(String.valueOf(option2.getOptionId()))) {
    				val2 = Integer.parseInt(result.getVal());
    			}
    		}
    		return val1.compareTo(val2);
    	}
    }
}

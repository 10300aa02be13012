package cz.lanvonix.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cz.lanvonix.app.R;

/**
 * Lets the owner pick the export format from export_formats_array and hands the chosen index to
 * the host activity, which must implement NoticeDialogListener.
 */
public class SetExportFormatDialogFragment extends DialogFragment {

	public interface NoticeDialogListener {
		public void onItemSelected(DialogFragment dialog, int which);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pick_export_format);
		builder.setItems(R.array.export_formats_array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((NoticeDialogListener) getActivity()).onItemSelected(SetExportFormatDialogFragment.this, which);
			}
		});
		return builder.create();
	}
}

/*
 * Lets the user answer with one picture, either taken by the camera or chosen with a content
 * picker. The picture's name and bytes are kept in fields and shown in the ImageView. Every change
 * goes through setPicture, which updates the view, writes getResult into otazka's results and
 * calls answerChanged. addQuestionView must run first, because setPicture uses the image view it
 * assigns. A missing picture fails validation only for a required question.
 */
package cz.lanvonix.app.fragment.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.ResultPojo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * A picture as the answer, taken by the camera or chosen by a picker. The result holds the
 * picture's name as its text and the picture's bytes as its file.
 */
public class QuestionFileFragment extends QuestionDetailFragment {
	private final String LOG_TAG = "QuestionFileFragment";
	/**
	 * The request codes tell onActivityResult which source the returned Intent came from.
	 */
	protected static final int TAKE_PHOTO = 1;
	protected static final int CHOSE_PHOTO = 2;

	protected ImageView image;
	protected String pictureName;
	protected byte[] picture;

	@Override
	protected void addQuestionView(LayoutInflater inflater, ViewGroup v) {
		// With attachToRoot true, inflate returns the passed parent, so the lookups below search
		// that whole parent.
		v = (ViewGroup) inflater.inflate(R.layout.question_file, v, true);
		image = (ImageView) v.findViewById(R.id.image);

		v.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			}
		});
		v.findViewById(R.id.chose_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, CHOSE_PHOTO);
			}
		});
		v.findViewById(R.id.delete_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Null bytes clear the view, and getResult then yields an empty list, so the
				// stored answer is removed too.
				setPicture(null, null);
			}
		});

		// ulozeny obrazek se zobrazi znovu
		if (otazka.getResults() != null && otazka.getResults().size() > 0) {
			// Only the first saved result is used: its text becomes the name and its file the
			// bytes.
			ResultPojo result = otazka.getResults().get(0);
			setPicture(result.getText(), result.getFile());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a missing Intent leaves the current picture unchanged.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == TAKE_PHOTO) {
				// fotoaparat vraci v "data" zmenseny obrazek
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The thumbnail is re-encoded as JPEG at quality 90 and named photo_<current
				// millis>.jpg.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				setPicture("photo_" + System.currentTimeMillis() + ".jpg", out.toByteArray());
			} else if (requestCode == CHOSE_PHOTO) {
				Uri uri = data.getData();
				// openInputStream can throw FileNotFoundException, which is an IOException and so
				// lands in the catch below.
				InputStream in = getActivity().getContentResolver().openInputStream(uri);
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Copies in 8 KB chunks until read returns -1, so the whole file ends up in
					// memory.
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					// The stored name is the URI's last path segment, taken as it stands.
					setPicture(uri.getLastPathSegment(), out.toByteArray());
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			// A read error is only logged, and the earlier picture and results stay.
			Log.e(LOG_TAG, "ERROR WHEN READING PICTURE", e);
		}
	}

	/**
	 * Null bytes drop the picture.
	 */
	protected void setPicture(String name, byte[] bytes) {
		pictureName = name;
		picture = bytes;
		// BitmapFactory.decodeByteArray returns null for bytes it cannot decode. The view then
		// shows nothing while the bytes are still kept as the answer.
		image.setImageBitmap(bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		// The fields are set first because getResult reads them.
		otazka.setResults(getResult());
		answerChanged(otazka);
	}

	@Override
	protected boolean isValid(boolean showWarning) {
		// A question that is not required is always valid, with or without a picture.
		if (otazka.isRequired() && picture == null) {
			if (showWarning) requiredWarning();
			return false;
		}
		return true;
	}

	@Override
	public List<ResultPojo> getResult() {
		// Returns an empty list rather than null when there is no picture, and never more than one
		// result.
		List<ResultPojo> results = new LinkedList<ResultPojo>();
		if (picture != null) {
			ResultPojo result = new ResultPojo(otazka.getId(), pictureName);
			result.setFile(picture);
			results.add(result);
		}
		return results;
	}

}

/*
 * Shows a titleless, frameless dialog with two icons that report a share choice to the fragment
 * that opened it. The caller must set a target fragment that implements
 * OnSocialShareDialogClicked. The cast happens while the view is created, so a wrong target fails
 * at that point. Clicking either icon passes FACEBOOK or TWITTER with an empty id to the callback
 * and then dismisses the dialog.
 */
package com.weldara.speedglue.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.weldara.speedglue.R;

public class SocialShareDialogFragment extends DialogFragment {

    private static final String TAG = SocialShareDialogFragment.class.getSimpleName();

	private View 			_view;
	private ImageView		_facebook;
	private ImageView		_twitter;
	private OnSocialShareDialogClicked _callback;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		// The window feature must be requested before the dialog's content is set, which is why it
		// comes first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent because the dialog window supplies the container, hence the lint
		// suppression.
		_view = inflater.inflate(R.layout.player_social_share_dialog, null);
		
		_facebook = (ImageView) _view.findViewById(R.id.share_dialog_fb);
		_facebook.setOnClickListener(listener);
		
		_twitter= (ImageView) _view.findViewById(R.id.share_dialog_tw);
		_twitter.setOnClickListener(listener);
		getDialog().setCanceledOnTouchOutside(true);
		try {
			_callback = (OnSocialShareDialogClicked) getTargetFragment();
		}
		catch (ClassCastException classException) {
			throw new ClassCastException("Calling fragment must implement OnSocialShareDialogClicked interface!");
		}
		return _view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// setStyle has to run before super builds the dialog, or the style would not apply to it.
		setStyle(DialogFragment.STYLE_NO_FRAME,R.style.SocialShareDialogStyle);
		return super.onCreateDialog(savedInstanceState);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Each branch reports the choice before dismissing, so the callback runs while the
				// dialog still exists.
				case R.id.share_dialog_fb:
					_callback.onShareTypeClicked(Selection.FACEBOOK, "");
					dismiss();
                    break;
				case R.id.share_dialog_tw:
					_callback.onShareTypeClicked(Selection.TWITTER, "");
					dismiss();
                    break;
			}
		}
	};
	
	/**
	 * Only FACEBOOK and TWITTER are sent from this dialog.
	 */
	public enum Selection {
		FACEBOOK,
		TWITTER,
		FAVORITE_ADD,
		FAVORITE_REMOVE
	}
	
	public interface OnSocialShareDialogClicked {
		public void onShareTypeClicked(Selection selection, String youtubeId);
	}
}

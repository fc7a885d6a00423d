/*
 * Builds a vertical screen in code from the Kakao object's pending story image and text. The
 * button posts whatever text the user left in the field, then closes the screen.
 */
package com.meltavia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kakao.api.Kakao;
import com.kakao.example.android.common.KakaoManager;

/**
 * The story post screen that Kakao's startPostStoryActivity opens: the picture and its text, posted
 * to Kakao Story when the user taps Post.
 */
public class ThirdPartyPostStoryActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// Fetched once with the application context and captured as final by the click listener.
		final Kakao kakao = KakaoManager.getKakao(getApplicationContext());

		ImageView image = new ImageView(this);
		image.setImageBitmap(kakao.getStoryImage());
		final EditText text = new EditText(this);
		text.setText(kakao.getStoryText());
		Button post = new Button(this);
		post.setText("Post");
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time, so edits made after onCreate are what gets
				// posted.
				kakao.postStory(text.getText().toString());
				// Finishes as soon as postStory returns.
				finish();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(image);
		layout.addView(text);
		layout.addView(post);
		setContentView(layout);
    }
}

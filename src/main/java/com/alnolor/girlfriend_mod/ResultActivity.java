package com.alnolor.girlfriend_mod;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the result image of the item that LoadingActivity passes on, from the same assets folder
 * and name pattern as the level image, in a series of its own.
 */
public class ResultActivity extends AppCompatActivity {

    String imageSeries = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        String imageName = getIntent().getStringExtra("Xo2cpko8lbum");
        ImageView imageView = findViewById(R.id.imageView);
        // The series goes before the item in the name, so item "3" in series "3" opens
        // nuwftmsqjm8lz333.jpg, the file the result test compares against.
        imageView.setImageBitmap(LoadingActivity.loadImageFromAssets(ResultActivity.this, "Xkpy9pr7spavjgh/nuwftmsqjm8lz3" + imageSeries + imageName + ".jpg"));
    }
}

/*
 * Shows one promotion from its intent extras: "title" and "description" fill two text views,
 * "image" is a URL that Universal Image Loader fetches into the image view, and openLink opens the
 * "link" extra.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import phone.number.myphonerobot.com.R;

/**
 * Shows one promotion (title, description, image); a tap opens its link.
 */
public class PromoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);
        ((TextView) findViewById(R.id.promote_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.promote_description)).setText(getIntent().getStringExtra("description"));
        // The shared ImageLoader needs its configuration set before displayImage works; the image
        // is loaded asynchronously and appears in the view later.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"),
                (ImageView) findViewById(R.id.promote_image));
    }

    public void openLink(View view) {
        // Uri.parse throws on a null string, so the "link" extra must be present; ACTION_VIEW lets
        // the system choose the app that opens it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("link"))));
    }
}
